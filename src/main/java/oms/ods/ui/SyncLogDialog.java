/*
 * Shows a read-only, scrollable summary of past sync runs. For each item in the supplied
 * SyncLogsData, showOneSource fetches the item's log row through the shared database connection
 * and, unless every counter is zero, appends caption and value pairs to a two-column grid. The
 * isNoChange overloads decide which logs are skipped, and the get...String helpers turn numeric
 * mode, result and pairing-type codes into localized text. When every item is skipped, a single
 * no-change message is shown instead. The isFirstItem flag is reset before the loop and carries
 * state across showOneSource calls, so separators appear only between sources.
 */
package oms.ods.ui;

import java.sql.SQLException;

import oms.ods.language.LanguageManager;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;
import oms.util.DateTime;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SyncLogDialog extends Dialog {
	
	/**
	 * True until the first source with changes is drawn; showOneSource clears it, so a dashed
	 * separator row comes before each later source but not before the first.
	 */
	private boolean isFirstItem;
	/**
	 * Only its items list and each item's logId, name and selectedType are read here.
	 */
	private SyncLogsData mData;
	
	public SyncLogDialog(Shell parentShell, SyncLogsData data) {
		super(parentShell);
		mData = data;
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(LanguageManager.SYNCLOG_TITLE);
	}
	public void loadInformation() {
		
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout(SWT.VERTICAL));
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(container,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Expanding both ways, together with the minimum size set after filling, makes scroll bars
		// appear only when the content is larger than the viewport.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		// Each row is a caption on the left and its value on the right, so labels must always be
		// added in pairs to keep the rows aligned.
		comp.setLayout(new GridLayout(2, false));
		
		Label label;
		try {
			int count = 0;
			// Reset here because showOneSource reads and clears it during the loop.
			isFirstItem = true;
			for (SyncLogsData.Item item : mData.items) {
				// showOneSource returns true only for a log that exists but has nothing to report,
				// so count ends as the number of skipped items; a missing log does not count as
				// skipped and so keeps the no-change message away.
				if (showOneSource(comp, item)) {
					count++;
				}
			}
			// Also true for an empty items list, where 0 equals 0.
			if (count == mData.items.size()) {
				// Blank labels are grid fillers: two fill the first row and one the left cell of
				// the second, so the message lands in the right column.
				label = new Label(comp, SWT.NULL);
				label = new Label(comp, SWT.NULL);
				label = new Label(comp, SWT.NULL);
				label.setText(LanguageManager.SYNCLOG_NO_CHANGE);
				label = new Label(comp, SWT.NULL);
			}
		} catch (SQLException e) {
			// A query failure ends the loop early; rows already added stay and the dialog still
			// opens.
			e.printStackTrace();
		}
		
		scrolledComposite.setContent(comp);
		// The minimum size comes from the filled grid, so this has to run after all labels are
		// added.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		return comp;
	}
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK, false);
	}
	
	/**
	 * Counts which of six counters (three server-side, three client-side) are zero and reports no
	 * change only when all six count; a side the mode does not touch is credited as 3. Trace for
	 * 203: server add and modify can add 2, server delete is not checked, and the client side adds
	 * 3, so the total tops out at 5. Modes 205, 208 and 210 also top out at 5, so logs with those
	 * modes are always drawn.
	 */
	private boolean isNoChange(SyncTables.LogData log) {
		int count = 0;
		if (log.syncMode != 205 && log.syncMode != 210) {
			if (isNoChange(log.serverAdd)) count++;
			if (isNoChange(log.serverModify)) count++;
			if (log.syncMode != 203 && log.syncMode != 208
			        && isNoChange(log.serverDel)) count++;
		} else {
			count = 3;
		}
		if (log.syncMode == 203
		        || log.syncMode == 208) {
			count += 3;
		} else {
			if (isNoChange(log.clientAdd)) count++;
			if (isNoChange(log.clientModify)) count++;
			if (log.syncMode != 205 && log.syncMode != 210
			        && isNoChange(log.clientDel)) count++;
		}
		if (count == 6) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Only exactly zero means unchanged; any other value, negative included, counts as a change.
	 */
	private boolean isNoChange(int change) {
		if (change == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true only when the log exists but has no changes and nothing was drawn; returns
	 * false when the log is missing or when rows were drawn.
	 */
	private boolean showOneSource(Composite comp, SyncLogsData.Item item) throws SQLException {
		// Each call runs its own query; an SQLException propagates to createDialogArea.
		SyncTables.LogData log = SyncTables.Logs.getLog(item.logId, DatabaseOperator.instance().getConn());
		if (log == null) return false;
		if (isNoChange(log))
			return true;
		Label label;
		// Two blank labels make an empty spacer row above each source.
		label = new Label(comp, SWT.NULL);
		label = new Label(comp, SWT.NULL);
		// The dashed row goes between sources, never before the first one drawn.
		if (!isFirstItem) {
			label = new Label(comp, SWT.NULL);
			label.setText("---------------------");
			label = new Label(comp, SWT.NULL);
			label.setText("---------------------");
		} else {
			isFirstItem = false;
		}
		
		label = new Label(comp, SWT.NULL);
		label.setText(LanguageManager.SYNCLOG_SYNC_SOURCE);
		label = new Label(comp, SWT.NULL);
		label.setText(item.name);
		
		label = new Label(comp, SWT.NULL);
		label.setText(LanguageManager.SYNCLOG_START_TIME);
		label = new Label(comp, SWT.NULL);
		label.setText(DateTime.dtToString(log.startTime, "yyyy-MM-dd HH:mm:ss"));
		label = new Label(comp, SWT.NULL);
		label.setText(LanguageManager.SYNCLOG_END_TIME);
		label = new Label(comp, SWT.NULL);
		label.setText(DateTime.dtToString(log.endTime, "yyyy-MM-dd HH:mm:ss"));
		
		label = new Label(comp, SWT.NULL);
		label.setText(LanguageManager.SYNCLOG_SYNC_MODE);
		label = new Label(comp, SWT.NULL);
		label.setText(getSyncModeString(log.syncMode, item));
		
		label = new Label(comp, SWT.NULL);
		label.setText(LanguageManager.SYNCLOG_SYNC_RESULT);
		label = new Label(comp, SWT.NULL);
		label.setText(getResultString(log.result));
		
		// Server-side rows are left out for 205 and 210, the modes that isNoChange treats as not
		// touching the server.
		if (log.syncMode != 205
		        && log.syncMode != 210) {
			//server add
			if (!isNoChange(log.serverAdd)) {
				label = new Label(comp, SWT.NULL);
				label.setText(getServerAdd(item));
				label = new Label(comp, SWT.NULL);
				label.setText(Integer.toString(log.serverAdd));
			}
			//server modify
			if (!isNoChange(log.serverModify)) {
				label = new Label(comp, SWT.NULL);
				label.setText(getServerModify(item));
				label = new Label(comp, SWT.NULL);
				label.setText(Integer.toString(log.serverModify));
			}
			//server delete
			if (log.syncMode == 203
			        || log.syncMode == 208) {
				label = new Label(comp, SWT.NULL);
				label.setText(getServerDelete(item));
				label = new Label(comp, SWT.NULL);
				label.setText(LanguageManager.SYNCLOG_PREVIOUS_DELETE);
			} else {
				if (!isNoChange(log.serverDel)) {
					label = new Label(comp, SWT.NULL);
					label.setText(getServerDelete(item));
					label = new Label(comp, SWT.NULL);
					label.setText(Integer.toString(log.serverDel));
				}
			}
		}
		
		// Mirrors the server block: left out for 203 and 208, while 205 and 210 get the fixed
		// previous-delete text for client delete.
		if (log.syncMode != 203
		        && log.syncMode != 208) {
			//client add
			if (!isNoChange(log.clientAdd)) {
				label = new Label(comp, SWT.NULL);
				label.setText(getClientAdd(item));
				label = new Label(comp, SWT.NULL);
				label.setText(Integer.toString(log.clientAdd));
			}
			//client modify
			if (!isNoChange(log.clientModify)) {
				label = new Label(comp, SWT.NULL);
				label.setText(getClientModify(item));
				label = new Label(comp, SWT.NULL);
				label.setText(Integer.toString(log.clientModify));
			}
			//client delete
			if (log.syncMode == 205
			        || log.syncMode == 210) {
				label = new Label(comp, SWT.NULL);
				label.setText(getClientDelete(item));
				label = new Label(comp, SWT.NULL);
				label.setText(LanguageManager.SYNCLOG_PREVIOUS_DELETE);
			} else {
				if (!isNoChange(log.clientDel)) {
					label = new Label(comp, SWT.NULL);
					label.setText(getClientDelete(item));
					label = new Label(comp, SWT.NULL);
					label.setText(Integer.toString(log.clientDel));
				}
			}
		}
		// Rows were drawn, so this source does not count as skipped.
		return false;
	}
	
	/**
	 * Picks one of three 12-entry tables by selectedType 1, 2 or 4; the tables differ only at
	 * indexes 2 to 5. Example: mode 205 with selectedType 2 gives index 5, the
	 * refresh-Outlook-from-suite text, while 212 or 199 yields the unknown text.
	 */
	private static String getSyncModeString(int mode, SyncLogsData.Item item) {
		
		
		String[] odsWithPhone = {
				LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE,
				LanguageManager.SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER
		};
		String[] odsWithOutlook = {
				LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK,
				LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER
		};
		
		String[] outlookWithPhone = {
				LanguageManager.NORMAL_SYNC,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK,
				LanguageManager.SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE,
				LanguageManager.SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE,
				LanguageManager.SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK,
				LanguageManager.NORMAL_SYNC_BY_SERVER,
				LanguageManager.SLOW_SYNC_BY_SERVER,
				LanguageManager.UPDATER_SERVER_BY_SERVER,
				LanguageManager.RELOAD_SERVER_BY_SERVER,
				LanguageManager.UPDATE_DEVICE_BY_SERVER,
				LanguageManager.RELOAD_DEVICE_BY_SERVER
		};
		
		// sync mode codes start at 200; out-of-range codes fall to the catch below
		try {
			if (item.selectedType == 1) {//suite and phone
				return odsWithPhone[mode - 200];
			} else if (item.selectedType == 2) {//suite and outlook
				return odsWithOutlook[mode - 200];
			} else if (item.selectedType == 4) {//outlook and phone
				return outlookWithPhone[mode - 200];
			} else {
				return LanguageManager.UNKNOWN_SYNC_MODE;
			}

		} catch (ArrayIndexOutOfBoundsException ex) {
			return LanguageManager.UNKNOWN_SYNC_MODE;
		}
	}
	
	/**
	 * Codes 0, 1 and 2 are success, user interrupt and failure; any other value maps to the
	 * unknown text.
	 */
	private static String getResultString(int result) {
		switch (result) {
			case 0:
				return LanguageManager.SUCCESSFULLY;
			case 1:
				return LanguageManager.USER_INTERRUPTED;
			case 2:
				return LanguageManager.FAILED;
			default:
				return LanguageManager.UNKNOWN_SYNC_RESULT;
		}
	}
	
	/**
	 * The server side is labelled as the suite for selectedType 1 and 2, and as Outlook for any
	 * other type; the modify and delete helpers below follow the same rule.
	 */
	private String getServerAdd(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 2) {
			return LanguageManager.SYNCLOG_PCSUITE_ADD;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_ADD;
		}
	}
	
	private String getServerModify(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 2) {
			return LanguageManager.SYNCLOG_PCSUITE_MODIFY;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_MODIFY;
		}
	}
	
	private String getServerDelete(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 2) {
			return LanguageManager.SYNCLOG_PCSUITE_DELETE;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_DELETE;
		}
	}
	
	/**
	 * The client side is labelled as the phone for selectedType 1 and 4, and as Outlook for any
	 * other type; the modify and delete helpers below follow the same rule.
	 */
	private String getClientAdd(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 4) {
			return LanguageManager.SYNCLOG_PHONE_ADD;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_ADD;
		}
	}
	
	private String getClientModify(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 4) {
			return LanguageManager.SYNCLOG_PHONE_MODIFY;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_MODIFY;
		}
		
	}
	
	private String getClientDelete(SyncLogsData.Item item) {
		if (item.selectedType == 1 || item.selectedType == 4) {
			return LanguageManager.SYNCLOG_PHONE_DELETE;
		} else {
			return LanguageManager.SYNCLOG_OUTLOOK_DELETE;
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels; longer logs scroll inside it.
		return new Point(400, 320);
	}
}
