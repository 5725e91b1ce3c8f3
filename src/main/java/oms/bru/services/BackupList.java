package oms.bru.services;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's list of what it can back up: one item per component.
 */
public class BackupList {
	public String version;
	public String description;
	public List<BackupListItem> listItem = new ArrayList<BackupListItem>();
}
