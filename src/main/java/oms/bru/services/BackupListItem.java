package oms.bru.services;

import java.util.ArrayList;
import java.util.List;

/**
 * One component of a BackupList with its entries. The description is empty when the list has
 * none.
 */
public class BackupListItem {
	public String name;
	public String id;
	public String description = "";
	public List<BackupListItemEntry> listItemEntry = new ArrayList<BackupListItemEntry>();
}
