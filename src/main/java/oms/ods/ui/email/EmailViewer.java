/*
 * Shows email accounts with their folders in a tree, lists the chosen folder's emails in a table
 * read from the database, and drives email deletion, account deletion and a staged sync. Selecting
 * a tree row runs loadData, which resolves the account and folder ids, queries the EMAIL table and
 * hands the resulting array to the table viewer. Table row indices map straight into that array,
 * so selection, double click and delete all index it. Images in the check column follow the table
 * selection, and the header label switches between check-all and check-none images. Deletes run on
 * a worker thread and post their UI refresh back through Display.asyncExec, while sync chains
 * accounts, then folders, then emails, collecting log items in one shared log until a dialog shows
 * them.
 */
package oms.ods.ui.email;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.email.EmailAccountStruct;
import oms.ods.protocol.email.EmailFolderStruct;
import oms.ods.protocol.email.EmailStruct;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.email.account.EmailAccountOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.EmailTables;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncDeviceSelectDialog;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Registered as the selection listener of both the tree and the table, as key and mouse listener
 * of the table, and as toolbar listener of the sync and middle panels, whose numeric action codes
 * arrive through action().
 */
public class EmailViewer implements SelectionListener, ISourceToolBarListener, KeyListener, MouseListener {
	private static final String TAG = "EmailViewer";
	private TableViewer tableViewer;
	// account, folder tree
	private Tree mAccFolTree;
	private DetailsBar mDetailsBar;
	private EmailSyncPanel syncPanel;
	private EmailMiddlePanel middlePanel;

	private CLabel checkLabel;

	/**
	 * Rows of the current table input, in the same order as the table items (newest date first),
	 * so table index i is emailStructs[i]; replaced by every loadData that finds tree items, and
	 * left as it was when the tree is empty.
	 */
	private EmailStruct[] emailStructs;

	// folder list
	private List<EmailFolderStruct> mFolders;
	// account list
	private List<EmailAccountStruct> mAccounts;

	/**
	 * Column indices follow the creation order of the four columns in buildAndLayoutTable.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_SENDER_OR_RECEIVER = 1;
	private static final int COLUMN_CONTENT = 2;
	private static final int COLUMN_DATE = 3;

	/**
	 * Ids of the account and folder whose emails are shown; both start at 0 and are set by
	 * loadData from the tree selection.
	 */
	private int accountId = 0;
	private int mFolderId = 0;

	public int getAccountId() {
		return accountId;
	}

	/**
	 * The call order matters: checkLabel must be set by setHeaderListener before loadData calls
	 * setCheckColumnImage, and the tree must be filled by loadAccountData before loadData reads
	 * it.
	 */
	public EmailViewer(Tree accFolTree, Table listPanel, DetailsBar detailsBar, EmailSyncPanel syncPanel,
			EmailTableHeader header) {
		mDetailsBar = detailsBar;
		mAccFolTree = accFolTree;
		mAccFolTree.addSelectionListener(this);

		this.syncPanel = syncPanel;
		middlePanel = detailsBar.getMiddlePanel();
		this.syncPanel.setListener(this);
		middlePanel.setListener(this);

		tableViewer = buildAndLayoutTable(listPanel);
		attachContentProvider(tableViewer);
		attachLabelProvider(tableViewer);
		listPanel.addSelectionListener(this);
		listPanel.addKeyListener(this);
		listPanel.addMouseListener(this);
		setHeaderListener(header);
		loadAccountData();
		// loadFolderData replaces mFolders for every account it loads, so after loadAccountData
		// the list holds the folders of the last account in the tree. loadData then moves the
		// folder id to the first folder of the account it shows.
		if (mFolders != null && mFolders.size() > 0) {
			mFolderId = mFolders.get(0).id;
		}
		createActions();
		loadData();
		setTableListeners(tableViewer);

		updateToolBarStatus();
	}

	/**
	 * set Header Listener
	 * 
	 * @param header
	 */
	private void setHeaderListener(EmailTableHeader header) {
		// The label's current image decides what a click does, so it must start as one of the two
		// header images.
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {

				Point mousePoint = new Point(e.x, e.y);
				Rectangle area = checkLabel.getClientArea();
				// Only a release inside the label's client area counts, so a press that is dragged
				// off the label does nothing.
				if (area.contains(mousePoint)) {
					// Showing check-all means every row is selected, so the click clears
					// everything; any other image selects every row.
					if (checkLabel.getImage().equals(checkAll)) {
						checkLabel.setImage(checkNone);
						handleSelectNone();
					} else {
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
				}
			}
		});

	}

	private void setTableListeners(TableViewer viewer) {
		Table table = viewer.getTable();

		// MeasureItem is sent before a row is drawn; fixing the height here gives every row 24
		// pixels.
		table.addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}

	/**
	 * 加载账户列表
	 * */
	private void loadAccountData() {
		try {
			// Clears the tree and rebuilds it with one row per account, each with its folders as
			// children; the struct stored as item data is what loadData and updateToolBarStatus
			// test with instanceof to tell account rows from folder rows.
			if (mAccFolTree.getItemCount() > 0) {
				mAccFolTree.removeAll();
			}
			mAccounts = EmailTables.Account.loadAll(DatabaseOperator.instance().getConn());
			for (EmailAccountStruct accountStruct : mAccounts) {
				TreeItem accoutTree = new TreeItem(mAccFolTree, SWT.NONE);
				accoutTree.setData(accountStruct);
				accoutTree.setText(accountStruct.username);
				loadFolderData(accoutTree, accountStruct.id);
			}

		} catch (SQLException e) {
			// On a database error the tree keeps whatever rows were added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Load Folder information by account
	 * */
	private void loadFolderData(TreeItem accoutTree, int accountId) {
		try {

			// Old folder rows are dropped so a reload does not show duplicates.
			if (accoutTree.getItemCount() > 0) {
				accoutTree.removeAll();
			}

			// Runs one folder query per account, so loading N accounts costs N folder queries plus
			// one count query per folder.
			mFolders = EmailTables.Folder.loadAllByAccId(accountId, DatabaseOperator.instance().getConn());

			for (EmailFolderStruct folderStruct : mFolders) {
				TreeItem folderTree = new TreeItem(accoutTree, SWT.NONE);
				folderTree.setData(folderStruct);
				setFolderDisplay(folderTree, folderStruct);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * update
	 * the Email Current Folder 's number of Email:
	 * in delete operation
	 * </pre>
	 * 
	 * @throws SQLException
	 */
	private void updateCurrentFolerEmailCount() throws SQLException {
		// Only rewrites the labels of existing folder rows with fresh counts; it neither adds nor
		// removes rows, and it walks every account, not just the current one.
		TreeItem[] items = mAccFolTree.getItems();
		if (items == null || items.length <= 0) {
			return;
		}
		for (TreeItem item : items) {
			if (!(item.getData() instanceof EmailAccountStruct))
				continue;
			TreeItem[] folderItems = item.getItems();
			if (folderItems == null || folderItems.length <= 0)
				continue;
			for (TreeItem folderItem : folderItems) {
				if (!(folderItem.getData() instanceof EmailFolderStruct))
					continue;
				setFolderDisplay(folderItem, (EmailFolderStruct) folderItem.getData());
			}
		}
	}

	/**
	 * <pre>
	 * set Folder Display :
	 * display name with the folder's email count
	 * </pre>
	 * 
	 * @param item
	 * @param foler
	 * @throws SQLException
	 */
	private void setFolderDisplay(TreeItem item, EmailFolderStruct foler) throws SQLException {
		int count = loadEmailCountByFolder(foler.id);
		// The label is the display name plus the live count, e.g. a folder named INBOX holding 12
		// emails shows the localized inbox name followed by " (12)".
		item.setText(getEmailFolderName(foler.name) + " (" + count + ")");
	}

	private String getEmailFolderName(String rawName) {
		// Checks are case-insensitive substring tests applied in this order, so the first match
		// wins: a name such as "Sent Drafts" gets the sent label. A name matching none of them is
		// shown unchanged.
		if (rawName.toUpperCase().contains("INBOX")) {
			return LanguageManager.EMAIL_FOLDER_INBOX;
		}
		if (rawName.toUpperCase().contains("SENT")) {
			return LanguageManager.EMAIL_FOLDER_SENT;
		}
		if (rawName.toUpperCase().contains("DRAFT")) {
			return LanguageManager.EMAIL_FOLDER_DRAFT;
		}
		if (rawName.toUpperCase().contains("OUTBOX")) {
			return LanguageManager.EMAIL_FOLDER_OUTBOX;
		}
		if (rawName.toUpperCase().contains("TRASH")) {
			return LanguageManager.EMAIL_FOLDER_TRASH;
		}
		return rawName;
	}

	/**
	 * 加载 Email 数据
	 * */
	private void loadData() {
		// Details are cleared first because the previously shown email may not be in the new list.
		mDetailsBar.clearText();
		TreeItem selectedTree = null;
		List<EmailStruct> m_lstEmail = new ArrayList<EmailStruct>();
		m_lstEmail.clear();
		try {
			if (mAccFolTree.getItemCount() > 0) {
				if (mAccFolTree.getSelectionCount() > 0) {
					// Only the first selected row is used; with no selection the first tree row,
					// an account, is shown.
					selectedTree = mAccFolTree.getSelection()[0];
				} else {
					selectedTree = mAccFolTree.getItem(0);
				}
				// When an account row is selected, the list shows that account's first folder, or
				// nothing if the account has no folders.
				boolean hasFolder = true;
				if (selectedTree.getData() instanceof EmailAccountStruct) {
					EmailAccountStruct emailAccountStruct = (EmailAccountStruct) selectedTree
							.getData();
					accountId = emailAccountStruct.id;
					hasFolder = selectedTree.getItemCount() > 0;
					if (hasFolder) {
						mFolderId = ((EmailFolderStruct) selectedTree.getItem(0).getData()).id;
					}
				} else {
					EmailFolderStruct emailFolderStruct = (EmailFolderStruct) selectedTree
							.getData();
					mFolderId = emailFolderStruct.id;
					// A folder row's parent is always its account row, as built by loadFolderData.
					EmailAccountStruct emailAccountStruct = (EmailAccountStruct) selectedTree
							.getParentItem().getData();
					accountId = emailAccountStruct.id;
				}
				m_lstEmail = hasFolder ? loadEmailByFolAcc(mFolderId) : new ArrayList<EmailStruct>();
				emailStructs = new EmailStruct[m_lstEmail.size()];
				m_lstEmail.toArray(emailStructs);
				// Setting new input rebuilds every table item, which also resets all check images
				// to unchecked through the label provider.
				tableViewer.setInput(emailStructs);
			} else {
				// With no accounts the table is emptied.
				tableViewer.setInput(null);
			}
			// Recalculated because the item count changed; an empty table always gets the
			// check-none image.
			setCheckColumnImage();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills only id, sender, subject and date, which is all the table needs; showEmailInOutlook
	 * loads the full record by id when the body is needed.
	 */
	public List<EmailStruct> loadEmailByFolAcc(int folder) throws SQLException {
		List<EmailStruct> emailList = new ArrayList<EmailStruct>();
		PreparedStatement stat = DatabaseOperator.instance().getConn().prepareStatement(
				"SELECT ID,SENDER,SUBJECT,DATE FROM EMAIL WHERE FOLDER_ID =? " +
				" ORDER BY DATE DESC");
		stat.setInt(1, folder);
		ResultSet result = stat.executeQuery();
		while (result.next()) {
			EmailStruct email = new EmailStruct();
			// i walks the select-list columns 1 to 4 in order, so the field order here must match
			// the SELECT.
			int i = 1;
			email.id = result.getInt(i++);
			email.from = result.getString(i++);
			email.subject = result.getString(i++);
			email.date = result.getLong(i++);

			emailList.add(email);
		}
		result.close();
		stat.close();

		return emailList;
	}

	/**
	 * 统计文件夹中的邮件数量
	 * 
	 * @param folder
	 * 
	 * @throws SQLException
	 * */
	private int loadEmailCountByFolder(int folder) throws SQLException {
		// The count query returns a single row; count stays 0 if no row comes back.
		int count = 0;
		String sql = "select count(id) from email where folder_id =?";
		PreparedStatement stat = DatabaseOperator.instance().getConn().prepareStatement(sql);
		stat.setInt(1, folder);
		ResultSet result = stat.executeQuery();

		while (result.next()) {
			count = result.getInt(1);
		}

		result.close();
		stat.close();

		return count;
	}

	private void attachLabelProvider(TableViewer viewer) {

		// Every row starts with the unchecked image in the check column; selection and mouse
		// handlers swap images on the TableItems afterwards.
		viewer.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				Image image = null;
				switch (columnIndex) {
				case COLUMN_CHECK:
					image = Res.image("icon_uncheck.png");
					break;
				default:
					break;
				}
				return image;
			}

			public String getColumnText(Object element, int columnIndex) {
				EmailStruct email = (EmailStruct) element;
				if (email != null) {
					switch (columnIndex) {
					case COLUMN_CHECK:
						return null;
					case COLUMN_SENDER_OR_RECEIVER:
						return email.from;
					case COLUMN_CONTENT:
						return email.subject;
					case COLUMN_DATE:
						// The date is kept as a long and formatted only for display.
						return TextUtils.formatDateTime(email.date);
					default:
						// Reached only if more columns are added than the constants cover.
						return LanguageManager.EMAIL_INVALID_COLUMN + ": " + columnIndex;
					}
				} else {
					return null;
				}
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener lpl) {
			}

		});
	}

	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is the EmailStruct array set by loadData.
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
	}

	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer tableViewer = new TableViewer(table);
		// The four columns are created in the order of the COLUMN_ constants; only the check
		// column is centred.
		new TableColumn(table, SWT.CENTER); // check
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		return tableViewer;
	}

	private void updateToolBarStatus() {
		// 5: delete account, 4: delete email
		if (mAccFolTree.getItemCount() > 0 && mAccFolTree.getSelectionCount() > 0) {
			TreeItem treeItem = mAccFolTree.getSelection()[0];
			if (treeItem.getData() instanceof EmailAccountStruct) {
				middlePanel.enable(5);
			} else {
				middlePanel.disable(5);
			}
		} else {
			middlePanel.disable(5);
		}
		// One or many selected rows enable email delete; only an empty selection disables it.
		int[] items = tableViewer.getTable().getSelectionIndices();
		if (items.length == 1) {
			middlePanel.enable(4);
		} else if (items.length == 0) {
			middlePanel.disable(4);
		} else {
			middlePanel.enable(4);
		}
	}

	/**
	 * Action code sent by the toolbar listeners to start a sync; action() also handles 4 and 5.
	 */
	public static final int SYNC_EMAIL = 3;

	private void syncEmail(int syncSource) {
		switch (syncSource) {
		case SYNC_EMAIL:
			syncAllAccount();
			break;

		default:
			break;
		}

	}

	private void syncExecAction() {
		// Posted to the display thread so it can be called from sync callbacks; it rebuilds the
		// tree first so loadData sees the synced accounts.
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				loadAccountData();
				loadData();
			}
			
		});
	}

	private ActionContributionItem deleteItem;
	private DeleteAction deleteAction;
	private ActionContributionItem deleteAccountItem;
	private DeleteAccountAction deleteAccountAction;

	/**
	 * Handle Delete: asks for confirmation, then deletes the selected emails in a background thread
	 */
	private void handleDelete() {
		// The selected indices are captured before the dialog opens, so exactly these rows are
		// deleted even if the selection changes later.
		final int[] items = tableViewer.getTable().getSelectionIndices();
		Dialog dialog = new Dialog(tableViewer.getTable().getShell()) {

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, LanguageManager.EMAIL_DELETE_YES, true);
				createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.EMAIL_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.EMAIL_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				container.setLayout(new GridLayout(1, false));
				Label label = new Label(container, SWT.NONE);
				label.setText(LanguageManager.EMAIL_DELETE_CONFIRM_TEXT);

				return container;
			}

		};
		// OK_ID is 0, so only the confirm button starts the delete.
		if (dialog.open() == 0) {
			final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);

			op.createWidgets(tableViewer.getTable().getShell());
			op.open();
			// The database work runs off the UI thread while the progress dialog stays open.
			new Thread(new Runnable() {

				@Override
				public void run() {
					deleteEmail(items, op);
				}
			}).start();
		}

	}

	private void deleteEmail(int[] items, final OperationProgress op) {
		// The progress maximum is the row count and i counts from 1, so deleting 3 rows reports
		// "1/3", "2/3" and "3/3".
		int n = items.length;
		op.setMaxProgressBar(n);
		op.worked(0);
		try {
			int i = 1;
			Connection conn = DatabaseOperator.instance().getConn();
			for (int index : items) {
				// A cancel stops before the next row; rows already deleted stay deleted, and the
				// finally block still ends the progress and refreshes.
				if (op.isCancel()) {
					return;
				}
				// Indices refer to emailStructs as it was when the rows were selected.
				EmailTables.Email.delete(emailStructs[index].id, conn);
				op.sendSyncMsg(LanguageManager.DELETE_OP + " " + i + "/" + n);
				op.worked(i);
				i++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			op.opEnd();
			// This runs on the worker thread, so all widget updates are posted to the display
			// thread.
			tableViewer.getTable().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						updateCurrentFolerEmailCount();
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						// Counts are refreshed in the tree first, then the list is reloaded and
						// the toolbar state recalculated to match the new rows.
						tableViewer.getTable().setSelection(0);
						loadData();
						updateToolBarStatus();
						mDetailsBar.showEmailDetails(Integer.MAX_VALUE);
					}
				}
			});
		}

	}

	private void handleDeleteAccount() {
		Dialog dialog = new Dialog(tableViewer.getTable().getShell()) {

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, LanguageManager.EMAIL_DELETE_YES, true);
				createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.EMAIL_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.EMAIL_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				container.setLayout(new GridLayout(1, false));
				Label label = new Label(container, SWT.NONE);
				label.setText(LanguageManager.EMAIL_DELETE_CONFIRM_TEXT);

				return container;
			}

		};
		// Uses the same confirmation texts as email delete; 0 is the OK button.
		if (dialog.open() == 0) {

			if (mAccFolTree.getItemCount() > 0 && mAccFolTree.getSelectionCount() > 0) {
				TreeItem treeItem = mAccFolTree.getSelection()[0];
				// Only an account row can be deleted; a selected folder row ends the method.
				if (!(treeItem.getData() instanceof EmailAccountStruct))
					return;
				EmailAccountStruct emailAccountStruct = (EmailAccountStruct) treeItem.getData();
				accountId = emailAccountStruct.id;
				try {
					new EmailAccountOperator(DatabaseOperator.instance().getConn()).delete(accountId);
					loadAccountData();
					// After the reload, mFolders again holds the last account's folders. loadData
					// then shows the first folder of the first account.
					if (mFolders != null && mFolders.size() > 0) {
						mFolderId = mFolders.get(0).id;
					}
					loadData();
					// The details bar is cleared with the same call used after deleting emails,
					// but only when the email it shows has a matching account id.
					EmailStruct currenctEmail = mDetailsBar.getCurrenctEmail();
					if (currenctEmail != null) {
						if (currenctEmail.accountId == accountId) {
							mDetailsBar.showEmailDetails(Integer.MAX_VALUE);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				updateToolBarStatus();
			}
		}
	}

	/*
	 * double click to open the email in the system's mail program
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse
	 * .swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		OdsLog.d(TAG, "double click");
		// Only a double click in the table opens an email; the email is found by its row index in
		// emailStructs.
		if (e.getSource() instanceof Table) {
			int index = tableViewer.getTable().getSelectionIndex();
			EmailStruct email = emailStructs[index];
			showEmailInOutlook(email);
		}
		updateToolBarStatus();
	}

	public void widgetSelected(SelectionEvent e) {
		// A new tree selection resets the header to check-none, since loadData replaces every row.
		if (e.getSource() instanceof Tree) {
			final Image checkNone = Res.image("column_check_none.png");
			checkLabel.setImage(checkNone);
			loadData();
		} else if (e.getSource() instanceof Table) {

			Table table = tableViewer.getTable();
			int selectionCount = table.getSelectionCount();
			// Clicking empty space or deselecting everything clears checks and details.
			if (selectionCount <= 0) {// 无选中项
				handleSelectNone();
				return;
			}
			final Image check = Res.image("icon_checked.png");
			final Image uncheck = Res.image("icon_uncheck.png");
			// All rows are unchecked first and then the selected ones checked, so the check images
			// always match the table selection exactly.
			for (TableItem item : table.getItems())
				item.setImage(COLUMN_CHECK, uncheck);
			if (selectionCount != 1) {// 多选
				for (TableItem item : table.getSelection())
					item.setImage(COLUMN_CHECK, check);
				// Several selected rows show a count instead of one email's details.
				mDetailsBar.showMultiText(selectionCount);// 多选显示
			} else {// single selection
				int index = table.getSelectionIndex();
				if (index < 0)
					return;
				TableItem item = table.getItem(index);
				item.setImage(COLUMN_CHECK, check);
				EmailStruct email = emailStructs[index];
				// A single selected row shows that email's details, looked up by its id.
				mDetailsBar.showEmailDetails(email.id);// 指定显示
			}
			setCheckColumnImage();
		}
		updateToolBarStatus();
	}

	public void mouseDown(MouseEvent event) {
		// Only presses on a row's check image toggle it; presses elsewhere on the row are left to
		// normal selection.
		if (event.widget == tableViewer.getTable()) {
			Table table = tableViewer.getTable();
			Point pt = new Point(event.x, event.y);
			TableItem item = table.getItem(pt);
			if (item == null) {
				return;
			}
			Image check = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");
			// Image bounds are tested for each column, but only a hit in the check column acts.
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getImageBounds(i);
				if (rect.contains(pt)) {
					int itemIndex = table.indexOf(item);
					if (i == COLUMN_CHECK) {
						// Images are compared by reference against the checked image; unchecking
						// also deselects the row.
						if (item.getImage(COLUMN_CHECK) == check) {
							item.setImage(COLUMN_CHECK, uncheck);
							table.deselect(itemIndex);
						} else {
							item.setImage(COLUMN_CHECK, check);
						}

						// The selection is rebuilt from every checked image so that it equals the
						// checked set, e.g. rows 0 and 2 checked select indices {0, 2}.
						TableItem[] items = table.getItems();
						List<Integer> selections = new ArrayList<Integer>();
						for (int j = 0; j < items.length; j++) {
							if (items[j].getImage(COLUMN_CHECK) == check) {
								selections.add(j);
							}
						}

						int size = selections.size();
						int[] ses = new int[size];
						for (int j = 0; j < size; j++) {
							ses[j] = selections.get(j);
						}
						// SWT's select(int[]) adds to the current selection rather than replacing
						// it.
						table.select(ses);
					}
				}
			}
			setCheckColumnImage();
		}
	}

	/**
	 * judge which image to set
	 */
	private void setCheckColumnImage() {
		Table table = tableViewer.getTable();
		Image checkAll = Res.image("column_check_all.png");
		Image checkNone = Res.image("column_check_none.png");
		int selections = table.getSelectionCount();
		int count = table.getItemCount();
		// Check-all only when every row is selected and there is at least one row: 5 of 5 gives
		// check-all, 4 of 5 or 0 of 0 gives check-none.
		if (selections == count && count != 0) {
			checkLabel.setImage(checkAll);
		} else {
			checkLabel.setImage(checkNone);
		}

	}

	/**
	 * handle Show Email In Outlook:
	 * writes the email body to a temporary .eml file and opens it with the associated program
	 */
	private void showEmailInOutlook(EmailStruct em) {

		try {
			// The full record is reloaded because the list query does not fetch the body.
			EmailStruct email = EmailTables.Email.load(em.id, DatabaseOperator.instance().getConn());
			byte[] bytes = email.emailBody;
			try {
				// The ids make the temp name readable; createTempFile adds a unique suffix and the
				// .eml extension.
				File tmpFile = File.createTempFile(em.accountId + "-" + em.folderId + "-" + em.id, ".eml");
				FileOutputStream os = new FileOutputStream(tmpFile);
				os.write(bytes);
				os.close();
				// Looks up the program registered for the eml extension; if none exists the file
				// is written but nothing opens.
				Program prog = Program.findProgram("eml");
				if (prog != null) {
					prog.execute(tmpFile.toString());
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void createActions() {
		deleteAction = new DeleteAction();
		deleteItem = new ActionContributionItem(deleteAction);
		// FORCE_TEXT shows the label text beside the icon on the toolbar.
		deleteItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		deleteAccountAction = new DeleteAccountAction();
		deleteAccountItem = new ActionContributionItem(deleteAccountAction);
		deleteAccountItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
	}

	public Iterable<ActionContributionItem> getToolBarActions() {
		// A new list is built on each call, holding email delete first and account delete second,
		// both created in createActions during construction.
		List<ActionContributionItem> actions = new LinkedList<ActionContributionItem>();
		actions.add(deleteItem);
		actions.add(deleteAccountItem);
		return actions;
	}

	/**
	 * Delete Action
	 * 
	 */
	class DeleteAction extends Action {
		public DeleteAction() {
			super(LanguageManager.EMAIL_DELETE, Res.imageDescriptor("delete_icon.png"));
			setToolTipText(LanguageManager.EMAIL_DELETE_TOOLTIP);
		}

		@Override
		public void run() {
			handleDelete();
		}
	}

	/**
	 * Delete Account Action
	 * 
	 */
	class DeleteAccountAction extends Action {

		public DeleteAccountAction() {
			super(LanguageManager.EMAIL_DELETE_ACCOUNT, Res.imageDescriptor("delete_icon.png"));
			setToolTipText(LanguageManager.EMAIL_DELETE_ACCOUNT_DES);
		}

		@Override
		public void run() {
			handleDeleteAccount();
		}
	}

	@Override
	public void action(int action) {
		// Codes 4 and 5 match the ones passed to middlePanel.enable and disable in
		// updateToolBarStatus.
		switch (action) {
		case SYNC_EMAIL:
			syncEmail(SYNC_EMAIL);
			break;
		case 4:
			handleDelete();
			break;
		case 5:
			handleDeleteAccount();
			break;
		default:
			break;
		}
	}

	private void handleSelectAll() {
		Image check = Res.image("icon_checked.png");
		Table table = tableViewer.getTable();
		for (TableItem each : table.getItems()) {
			// Index 0 is COLUMN_CHECK.
			each.setImage(0, check);
		}
		table.selectAll();
		updateToolBarStatus();
		// The details bar shows the selected count, as for a manual multi-selection.
		mDetailsBar.showMultiText(table.getItemCount());
	}

	private void handleSelectNone() {
		Image uncheck = Res.image("icon_uncheck.png");
		Table table = tableViewer.getTable();
		for (TableItem each : table.getItems()) {
			each.setImage(0, uncheck);
		}
		table.deselectAll();
		updateToolBarStatus();
		// Details are cleared because no email stays selected.
		mDetailsBar.clearText();
	}

	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {
		// The Delete key opens the same confirmation as the toolbar, but only while rows are
		// selected.
		if (tableViewer.getTable().getSelectionCount() > 0) {
			if (e.keyCode == SWT.DEL) {
				handleDelete();
			}
		}
	}

	public void mouseDoubleClick(MouseEvent event) {

	}

	public void mouseUp(MouseEvent event) {

	}

	private SyncLogsData mSyncLog;

	/**
	 * sync all account
	 */
	private void syncAllAccount() {
		// Stage one of three; a result of 1 from the device dialog, or its select-mode cancel
		// flag, ends the sync before anything runs.
		final SyncDeviceSelectDialog deviceDlg = new SyncDeviceSelectDialog(tableViewer.getTable()
				.getShell(), 1);
		if (deviceDlg.open() == 1 || deviceDlg.isSelectModeCancel) return;
		
		// The log is shared by all three stages and is cleared only by handleSyncLog after the log
		// dialog has been shown.
		if (mSyncLog == null) mSyncLog = new SyncLogsData();
		final int deviceType = deviceDlg.syncDevice;
		final int syncMode = deviceDlg.syncMode;
		
		String[] paths = { "./email_account"};
		SyncOperationUI syncOp = new SyncOperationUI(1);
		syncOp.syncSpecific(tableViewer.getTable().getShell(), paths,
				new ISyncOperatorListener() {
					@Override
					public void syncEnd(boolean abort, int selectedType,
							List<SyncEndResult> results) {
						
						if (abort) {
							mSyncLog.abort = abort;
						}
						
						// With no results the chain stops here without showing a log.
						if (results.size() > 0) {
							SyncLogsData.Item item = new SyncLogsData.Item();
							item.name = LanguageManager.EMAIL_ACCOUNT;
							item.logId = results.get(0).logId;
							item.selectedType = selectedType;
							mSyncLog.items.add(item);
							
							// An abort ends the chain: the tree is reloaded and the log shown with
							// what was collected so far.
							if (abort) {
								syncExecAction();
								handleSyncLog();
							} else {
								// The next stage is posted to the display thread because it opens
								// sync UI on the shell.
								tableViewer.getTable().getDisplay()
								.asyncExec(new Runnable() {
									@Override
									public void run() {
										syncAllFolder(deviceType, syncMode);
									}
								});
							}
						}
					}
						
				}, deviceType, syncMode);
	}

	/**
	 * sync all Folder
	 */
	private void syncAllFolder(final int deviceType, final int syncMode) {
		if (mSyncLog == null) mSyncLog = new SyncLogsData();
		String[] paths = (String[]) null;
		try {
			List<EmailAccountStruct> allAccounts = EmailTables.Account.loadAll(DatabaseOperator
					.instance().getConn());

			// Builds one client sync path per account, using the device serial number.
			List<String> folderPathList = new ArrayList<String>();
			for (EmailAccountStruct account : allAccounts) {
				String onePath = EmailTables.Folder.getClientSyncPath(
						DeviceInfOperator.instance().getDevInfData().getSN(),
						account.id, DatabaseOperator.instance().getConn());
				folderPathList.add(onePath);
			}
			paths = folderPathList.toArray(new String[0]);
			SyncOperationUI syncOp = new SyncOperationUI(1);

			syncOp.syncSpecific(tableViewer.getTable().getShell(), paths,
					new ISyncOperatorListener() {
						@Override
						public void syncEnd(boolean abort, int selectedType,
								List<SyncEndResult> results) {
							
							if (abort) {
								mSyncLog.abort = abort;
							}
							
							for (SyncEndResult result : results) {
								SyncLogsData.Item item = new SyncLogsData.Item();
								// Each result becomes a log item named after its account followed
								// by the folder label.
								item.name = getAccountNameByPath(result.path)
										+ "/" + LanguageManager.MSG_FOLDER;
								item.logId = result.logId;
								item.selectedType = selectedType;
								mSyncLog.items.add(item);
							}
							
							if (abort) {
								syncExecAction();
								handleSyncLog();
							} else {
								tableViewer.getTable().getDisplay()
								.asyncExec(new Runnable() {
									@Override
									public void run() {
										syncAllMail(deviceType, syncMode);
									}
								});
							}
						}

					}, deviceType, syncMode);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the account Name by the path
	 * 
	 * @param path
	 * @return account name
	 */
	private String getAccountNameByPath(String path) {
		int accountId = 0;
		String ret = null;
		if (!StringUtil.isNullOrEmpty(path)) {
			// Expects a path ending in "email_folder/<accountId>", e.g. "x/email_folder/7" gives
			// the name of account 7; any other second-to-last segment returns the path unchanged,
			// and a null or empty path returns null.
			String[] strs = path.split("/");
			if (!strs[strs.length - 2].equals("email_folder")) {
				return path;
			}
			String id = strs[strs.length - 1];
			if (!StringUtil.isNullOrEmpty(id))
				accountId = Integer.valueOf(id);
			try {
				ret = EmailTables.Account.getAccountNameById(accountId,
						DatabaseOperator.instance().getConn());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}// end if path
		return ret;
	}

	/**
	 * sync all Mail
	 */
	private void syncAllMail(final int deviceType, final int syncMode) {
		if (mSyncLog == null) mSyncLog = new SyncLogsData();
		String[] paths = (String[]) null;
		try {
			List<EmailAccountStruct> allAccounts = EmailTables.Account.loadAll(DatabaseOperator
					.instance().getConn());
			// Collects the folders of every account so one sync run covers all of them.
			List<EmailFolderStruct> allFolders = new ArrayList<EmailFolderStruct>();
			for (EmailAccountStruct account : allAccounts) {
				allFolders
						.addAll(EmailTables.Folder.loadAllByAccId(account.id,
								DatabaseOperator.instance().getConn()));
			}
			List<String> mailPathList = new ArrayList<String>();
			for (EmailFolderStruct folder : allFolders) {
				String onePath = EmailTables.Email.getClientSyncPath(
						DeviceInfOperator.instance().getDevInfData().getSN(),
						folder.accountId, folder.id, DatabaseOperator
								.instance().getConn());
				// Folders with no sync path are skipped.
				if (onePath != null) {
					mailPathList.add(onePath);
				}
			}
			
			paths = mailPathList.toArray(new String[0]);
			
			SyncOperationUI syncOp = new SyncOperationUI(1);
			
			syncOp.syncSpecific(tableViewer.getTable().getShell(), paths, new ISyncOperatorListener() {
				
				@Override
				public void syncEnd(boolean abort, int selectedType, List<SyncEndResult> results) {
					if (abort) {
						mSyncLog.abort = abort;
					}
					
					for (SyncEndResult result : results) {
						SyncLogsData.Item item = new SyncLogsData.Item();
						item.name = getFolderNameByPath(result.path);
						item.logId = result.logId;
						item.selectedType = selectedType;
						mSyncLog.items.add(item);
					}
					
					// This is the last stage, so the tree is reloaded and the log shown whether or
					// not the sync was aborted.
					syncExecAction();
					handleSyncLog();
				}
				
			}, deviceType, syncMode);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected String getFolderNameByPath(String path) {
		int account = 0;
		int folder = 0;
		String ret = null;
		if (!StringUtil.isNullOrEmpty(path)) {
			// The last two segments are read as account id and folder id, e.g. "x/3/12" gives
			// account 3 and folder 12; a null or empty path leaves both at 0 and still runs the
			// lookups.
			String[] strs = path.split("/");
			String aid = strs[strs.length - 2];
			String fid = strs[strs.length - 1];
			if (StringUtil.isNullOrEmpty(aid)) {
				return path;
			}
			account = Integer.valueOf(aid);
			if (StringUtil.isNullOrEmpty(fid)) {
				return path;
			}
			folder = Integer.valueOf(fid);
		}
		String folderName = null;
		try {
			int type = EmailTables.Folder.getTypeById(account, folder,
					DatabaseOperator.instance().getConn());
			// folder types: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 trash
			switch (type) {
			case 1:
				folderName = LanguageManager.EMAIL_FOLDER_INBOX;
				break;
			case 2:
				folderName = LanguageManager.EMAIL_FOLDER_SENT;
				break;
			case 3:
				folderName = LanguageManager.EMAIL_FOLDER_DRAFT;
				break;
			case 4:
				folderName = LanguageManager.EMAIL_FOLDER_OUTBOX;
				break;
			case 5:
				folderName = LanguageManager.EMAIL_FOLDER_TRASH;
				break;
			// Types outside 1 to 5 use the folder's stored name.
			default:
				folderName = EmailTables.Folder.getFolderNameById(account,
						folder, DatabaseOperator.instance().getConn());
				break;

			}// end switch
			// The result is "account/folder", matching the names used for the folder stage.
			ret = EmailTables.Account.getAccountNameById(account,
					DatabaseOperator.instance().getConn())
					+ "/" + folderName;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * show the sync Log form
	 */
	private void handleSyncLog() {
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				SyncLogDialog dialog = new SyncLogDialog(tableViewer.getTable().getShell(), mSyncLog);
				dialog.open();
				// Cleared after the dialog so the next sync starts a fresh log.
				mSyncLog = null;
			}
		});
	}
}
