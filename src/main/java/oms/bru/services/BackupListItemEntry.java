package oms.bru.services;

/**
 * One entry of a BackupListItem. The description is empty when the list has none.
 */
public class BackupListItemEntry {
	public String name;
	public String id;
	public String description = "";
}
