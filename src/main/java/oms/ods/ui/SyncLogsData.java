package oms.ods.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * What one sync run leaves for SyncLogDialog: whether it was aborted, and one item per synced
 * source with the id of its saved log.
 */
public class SyncLogsData {

	public boolean abort;

	public List<Item> items = new ArrayList<Item>();

	public static class Item {
		/** Source name shown as the heading. */
		public String name;
		/** Id of the log row that SyncTables.Logs.getLog reads. */
		public int logId;
		/** Sync partners: 1 suite and phone, 2 suite and Outlook, 4 Outlook and phone. */
		public int selectedType;
	}
}
