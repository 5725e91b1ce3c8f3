package oms.bru.services;

/**
 * Progress of a backup or restore as the phone reports it: a status code, the total percentage,
 * the component being worked on and its percentage.
 */
public class BackupStatus {
	public int status;
	public int totalPercent;
	public String curComponentId;
	public int curComponentPercent;
}
