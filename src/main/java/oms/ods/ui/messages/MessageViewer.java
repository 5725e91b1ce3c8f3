/*
 * Shows a phone's message folders in an SWT list and the messages of the chosen folder in a
 * four-column table, with a detail panel and delete and sync actions. MessageViewer loads folders
 * and per-folder counts from the database, sorts them by id, and reloads the table when a folder
 * is picked. It keeps a row's check-column image and the table selection in step, in both
 * directions, and mirrors "all selected" in the header label. Delete runs on a worker thread
 * behind a progress dialog. Sync runs in two phases, folders then messages, that share one log
 * object, and ends with a log dialog.
 */
package oms.ods.ui.messages;

import java.sql.SQLException;
import java.util.ArrayList;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.MessageTables;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncDeviceSelectDialog;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Acts as the listener for the folder list, the message table, both tool panels and table keys,
 * and routes each to one shared set of handlers.
 */
public class MessageViewer implements SelectionListener ,ISourceToolBarListener, KeyListener{
	private CLabel checkLabel;
	private List mFolderList;
	private MessagingDetailsComposite messageDetails;
	private MessageActionPanel mActionPanel;
	private MessageMiddlePanel mMiddlePanel;
	private ListViewer folderViewer;
	private TableViewer tableViewer;
	/**
	 * Folders as last loaded, in database order; getMessagePaths walks this list, not the sorted
	 * view.
	 */
	private java.util.List<MsgFolderStruct> mLstFolders;
	/**
	 * Rows of the current folder, each an SmsStruct or MmsStruct. No sorter is set on the table
	 * viewer, so a table row index is also an index into this array.
	 */
	private Object[] mMessageData;
	/**
	 * The same folders as an array, used as input to the list viewer, which shows them sorted by
	 * id.
	 */
	private MsgFolderStruct[] mFolderData;
	
	/**
	 * Id of the folder whose messages are shown; set only through setFolderId so that the table
	 * reloads at once.
	 */
	private int mFolderId;
	/**
	 * Column indices must match the order in which buildAndLayoutTable creates the four columns.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_CONTACT = 1;
	private static final int COLUMN_SUMMARY = 2;
	private static final int COLUMN_DATE = 3;

	private static final String TAG = "MessageViewer";
	
	private void setFolderId(int id){
		mFolderId = id;
		loadMessages();
	}
	
	/**
	 * Steps run in a set order: the folder viewer must exist before loadFolders sets its input,
	 * and the table viewer needs its providers before any folder is loaded. No folder is selected
	 * here, so the table starts empty.
	 */
	MessageViewer(List list,Table table, MessagingDetailsComposite details, 
			MessageActionPanel mAction,MessageMiddlePanel mMidPanel,MessageTableHeader header){
		this.mFolderList = list;
		this.messageDetails = details;
		this.mActionPanel = mAction;
		mActionPanel.setListener(this);
		this.mMiddlePanel = mMidPanel;
		mMiddlePanel.setListener(this);
		
		createFolderViewer();
		mFolderList.addSelectionListener(this);
		tableViewer = buildAndLayoutTable(table);
		setTableListeners(tableViewer);
		attachContentProvider(tableViewer);
		attachLabelProvider(tableViewer);
		table.addKeyListener(this);
		table.addSelectionListener(this);
		setHeaderListener(header);
		loadFolders();
		updateToolBarStatus();
	}

	/**
	 * Clicking the header check label toggles between select-all and select-none, choosing by the
	 * image it shows at that moment.
	 */
	private void setHeaderListener(MessageTableHeader header){
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		
		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				Point mousePoint = new Point(e.x, e.y);
				Rectangle area = checkLabel.getClientArea();
				// Reacts only when the release lands inside the label, so a press that is dragged
				// off it does nothing.
				if(area.contains(mousePoint)){
					if(checkLabel.getImage().equals(checkAll)){
						checkLabel.setImage(checkNone);
						handleSelectNone();
					}else{
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
				}
			}
		});
		
		
	}
	
	/**
	 * Gives every row a fixed height of 24 pixels and makes a click on a row's check image toggle
	 * that row.
	 */
	private void setTableListeners(final TableViewer viewer){
		final Table table = viewer.getTable();
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
		
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				if(event.widget == tableViewer.getTable()){
					Table table = tableViewer.getTable();
					Point pt = new Point(event.x,event.y);
					TableItem tblit = table.getItem(pt);
					if(tblit == null){
						return;
					}
					Image check = Res.image("icon_checked.png");
					Image uncheck = Res.image("icon_uncheck.png");
					
					// Only a click inside a cell's image bounds counts, and only column 0 carries
					// an image, so clicks on text cells fall through to the normal selection
					// handling.
					for (int j = 0; j < table.getColumnCount(); j++) {
						Rectangle rect = tblit.getImageBounds(j);
						if (rect.contains(pt)) {
							int index = table.indexOf(tblit);
							
							switch (j) {
							case COLUMN_CHECK:
								// Images are compared by reference, which holds only if Res.image
								// returns the same Image object for a name each time.
								if(tblit.getImage(0)==check){
									table.deselect(index);
									tblit.setImage(0,uncheck);
								}else{
									tblit.setImage(0, check);
								}
								
								// rebuild the table selection from the checked rows
								TableItem[] tableItems = table.getItems();
								// The indices of every checked row are collected and passed to
								// select. For example, if rows 0 and 2 are checked, select
								// receives [0, 2].
								java.util.List<Integer> selections = new ArrayList<Integer>();
								for (int i = 0; i < tableItems.length; i++) {
									if(tableItems[i].getImage(0) == check){
										selections.add(i);
									}
								}
								int size = selections.size();
								int ses [] = new int[size];
								for (int i = 0; i < ses.length; i++) {
									ses[i] = selections.get(i);
								}
								table.select(ses);
								break;
							default:
								break;
							}
						}
					}
					// Runs after any click on a row, so the header image tracks the new selection
					// count.
					setCheckColumnImage();
					
				}
			}
		});
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof List){
			Image checkNone = Res.image("column_check_none.png");
			checkLabel.setImage(checkNone);
			List folder = (List) e.getSource();
			int index = folder.getSelectionIndex();
			if(index>=0){
				// The list index is resolved through the viewer, which holds the sorted order.
				MsgFolderStruct folderStruct = (MsgFolderStruct) folderViewer.getElementAt(index);
				int folderId = folderStruct.id;
				setFolderId(folderId);
				messageDetails.reloadDetailsPanel();
				tableViewer.getTable().deselectAll();
			}
			
		}else if(e.getSource() instanceof Table){
			Table table = tableViewer.getTable();
			int selectionCount = table.getSelectionCount();
			// An empty selection clears all check images and the detail text through
			// handleSelectNone.
			if(selectionCount<=0){
				handleSelectNone();
				return;
			}
			Image check = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");
			// Every row is unchecked first, so rows that have just left the selection lose their
			// check mark.
			for(TableItem item :table.getItems()){
				item.setImage(0,uncheck);
			}
			if(selectionCount != 1){
				for(TableItem item :table.getSelection()){
					item.setImage(0, check);
				}
				messageDetails.showMultiItems(selectionCount);
			}else{
				int index = table.getSelectionIndex();
				if(index<0){
					
					return;
				}
				table.getItem(index).setImage(0,check);
				try {
					// The list entry holds only the id; the full record is loaded from the
					// database before it is shown. Any entry that is not an SmsStruct is cast to
					// MmsStruct.
					if(mMessageData[index] instanceof SmsStruct){
						SmsStruct sms = (SmsStruct) mMessageData[index];
						showSmsDetails(MessageTables.Sms.load(sms.id, DatabaseOperator.instance().getConn()));
					}else{
						MmsStruct mms = (MmsStruct) mMessageData[index];
						showMmsDetails(MessageTables.Mms.load(mms.id, DatabaseOperator.instance().getConn()));
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			setCheckColumnImage();
		}
		updateToolBarStatus();
	}

	/**
	 * The header shows "check all" only when every row is selected and the table is not empty: 5
	 * of 5 gives check-all, while 4 of 5 or 0 of 0 gives check-none.
	 */
	private void setCheckColumnImage() {
		Table table = tableViewer.getTable();
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		int selectionCount = table.getSelectionCount();
		int itemCount = table.getItemCount();
		if(selectionCount == itemCount && itemCount != 0){
			checkLabel.setImage(checkAll);
		}else{
			checkLabel.setImage(checkNone);
		}
	}
	
	private void attachLabelProvider(TableViewer viewer){
		ITableLabelProvider labelProvider = new ITableLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) { }
			
			@Override
			public void dispose() { }
			
			@Override
			public boolean isLabelProperty(Object element, String property) { return false; }
			
			@Override
			public void removeListener(ILabelProviderListener listener) { }

			// Every row starts with the unchecked icon in column 0; the check state is then kept
			// by the handlers that swap this image.
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				switch (columnIndex) {
				case MessageViewer.COLUMN_CHECK:
					Image uncheck = Res.image("icon_uncheck.png");
					return uncheck;
				default:
					break;
				}
				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof SmsStruct) {
					SmsStruct sms = (SmsStruct) element;
					switch (columnIndex) {
					case MessageViewer.COLUMN_CHECK:
						return null;
					case MessageViewer.COLUMN_CONTACT:
						return sms.address;
					case MessageViewer.COLUMN_SUMMARY:
						return sms.body;
					case MessageViewer.COLUMN_DATE:
						return TextUtils.formatDateTime(sms.sentDate);
					default:
						return LanguageManager.MESSAGING_INVALID_COLUMN+": "+columnIndex;
					}
				}else{
					MmsStruct mms = (MmsStruct) element;
					switch (columnIndex) {
					case MessageViewer.COLUMN_CHECK:
						return null;
					case MessageViewer.COLUMN_CONTACT:
						return mms.from;
					case MessageViewer.COLUMN_SUMMARY:
						return mms.subject;
					case MessageViewer.COLUMN_DATE:
						return TextUtils.formatDateTime(mms.date);
					default:
						return LanguageManager.MESSAGING_INVALID_COLUMN+": "+columnIndex;
					}
				}
			}
		};
		viewer.setLabelProvider(labelProvider);
	}
	
	/**
	 * Reloads the folders, so counts update, and then selects the same list position again.
	 * Because the list is sorted by id, that position refers to the same folder as long as the set
	 * of folders has not changed.
	 */
	void refresh(){
		if(mFolderList != null){
			int selectedIndex = mFolderList.getSelectionIndex();
			loadFolders();
			if(selectedIndex>=0){
				mFolderList.setSelection(selectedIndex);
				MsgFolderStruct folder = (MsgFolderStruct) folderViewer.getElementAt(selectedIndex);
				setFolderId(folder.id);
			}
		}
	}
	
	/**
	 * Builds each folder's display text from a localized name for known type codes, or from its
	 * stored name, plus its message count. For example, type 1 with 12 messages gives the inbox
	 * label followed by " (12)".
	 */
	private void loadFolders(){
		try {
			mLstFolders = MessageTables.Folder.loadAll(DatabaseOperator.instance().getConn());
			//add count to folder list
			for (int i = 0; i < mLstFolders.size(); i++) {
				MsgFolderStruct folder = mLstFolders.get(i);
				int count = MessageTables.Folder.getCountByFolder(folder.id,
						DatabaseOperator.instance().getConn());
				// Type codes 5 and above 7 fall to the default case and use the folder's own name.
				switch (folder.type) {
				case 1:
					folder.listName = LanguageManager.MESSAGING_FOLDER_INBOX + " (" + count + ")";
					break;
				case 2:
					folder.listName = LanguageManager.MESSAGING_FOLDER_OUTBOX + " (" + count + ")";
					break;
				case 3:
					folder.listName = LanguageManager.MESSAGING_FOLDER_SENT + " (" + count + ")";
					break;
				case 4:
					folder.listName = LanguageManager.MESSAGING_FOLDER_DRAFT + " (" + count + ")";
					break;
				case 6:
					folder.listName = LanguageManager.MESSAGING_FOLDER_BLACKLIST + " (" + count + ")";
					break;
				case 7:
					folder.listName = LanguageManager.MESSAGING_FOLDER_SECURITY + " (" + count + ")";
					break;
				default:
					folder.listName = folder.name + " (" + count + ")";
					break;
				}
			}

			// mFolderData backs the list viewer, which shows it in sorted order.
			mFolderData = new MsgFolderStruct[mLstFolders.size()];
			mLstFolders.toArray(mFolderData);
			folderViewer.setInput(mFolderData);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the table contents with the current folder's messages and resets the header image
	 * and the detail panel to match the new rows.
	 */
	private void loadMessages(){
		try {
			mMessageData = MessageTables.Combine.getMessagesByFolderId(mFolderId,
					DatabaseOperator.instance().getConn());
			tableViewer.setInput(mMessageData);
			setCheckColumnImage();
			messageDetails.reloadDetailsPanel();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void createFolderViewer(){
		if(mFolderList!=null){
			folderViewer = (new ListViewer(mFolderList));
			folderViewer.setLabelProvider(new LabelProvider(){
				@Override
				public String getText(Object element) {
					MsgFolderStruct folderStruct = (MsgFolderStruct) element;
					return folderStruct.listName;
				}
				
			});
			
			// Orders folders by ascending id; widgetSelected and refresh depend on this order when
			// they map a list index back to a folder.
			folderViewer.setSorter(new ViewerSorter(){
				@Override
				public int compare(Viewer viewer, Object obj1, Object obj2) {
					MsgFolderStruct folderStruct1 = (MsgFolderStruct) obj1;
					MsgFolderStruct folderStruct2 = (MsgFolderStruct) obj2;
					return folderStruct1.id - folderStruct2.id;
				}
			});
			folderViewer.setContentProvider(new IStructuredContentProvider() {
				@Override
				public Object[] getElements(Object inputElement) {
					return (MsgFolderStruct[]) inputElement;
				}
				
				@Override
				public void dispose() {
				}
				
				@Override
				public void inputChanged(Viewer viewer, Object oldInput,
						Object newInput) {
				}
			});;
			 
		}
	}
	
	/**
	 * Adds the four columns in the order the COLUMN_ constants expect: a centered check column and
	 * then three left-aligned text columns.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer ret = null;
		if (table != null) {
			ret = new TableViewer(table);
			new TableColumn(table, SWT.CENTER);
			new TableColumn(table, SWT.LEFT);
			new TableColumn(table, SWT.LEFT);
			new TableColumn(table, SWT.LEFT);
		}
		return ret;
	}
	
	private void attachContentProvider(TableViewer viewer){
		viewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() { }

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

			@Override
			public Object[] getElements(Object input) {
				return (Object[]) input;
			}
		});
	}
	
	/**
	 * Enables entry 2 of the middle panel when at least one row is selected and disables it when
	 * none is.
	 */
	private void updateToolBarStatus(){
		int items[] = tableViewer.getTable().getSelectionIndices();
		if(items.length == 1){
			mMiddlePanel.enable(2);
		}else  if(items.length == 0){
			mMiddlePanel.disable(2);
		}else{	
			mMiddlePanel.enable(2);
		}
	}
	
	/**
	 * Captures the selected row indices before the dialog opens and deletes only after the user
	 * confirms. The deletes run on a new thread so the progress dialog stays responsive.
	 */
	private void handleDelete(){
		Table table = tableViewer.getTable();
		final int[] items = table.getSelectionIndices();
		Dialog dialog = new Dialog(table.getShell()) {
			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, 0,
						LanguageManager.MESSAGING_DELETE_YES, true);
				createButton(parent, 1,
						LanguageManager.MESSAGING_DELETE_NO, false);
			}
			
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.MESSAGING_DELETE_CONFIRM);
			}
			
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				GridLayout layout = new GridLayout(1, false);
				container.setLayout(layout);
				Label label = new Label(container, 0);
				label.setText(LanguageManager.MESSAGING_DELETE_CONFIRM_TEXT);
				return container;
			}
		};
		
		// Button id 0 is the yes button, and JFace returns the pressed button's id from open().
		if(dialog.open() == 0){
			final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);
			op.createWidgets(table.getShell());  // create UI
			op.open();
			new Thread(new Runnable() {
				public void run() {
					deleteItems(items,op);
				}
			}).start();
		}
	}
	
	/**
	 * Runs off the UI thread and deletes by row index from mMessageData. With 3 items, the
	 * progress moves through 1/3, 2/3 and 3/3.
	 */
	private void deleteItems(int[] items, OperationProgress op){
		int itemCount = items.length;
		op.setMaxProgressBar(itemCount);
		op.worked(0);
		int j = 1;
		try {
			for(int index : items){
				// Cancelling stops before the next delete; the finally block still closes the
				// progress and refreshes the view.
				if (op.isCancel()) {
					return;
				}
				// An entry that is neither SMS nor MMS is skipped, but it still counts toward
				// progress.
				if(mMessageData[index] instanceof SmsStruct){
					SmsStruct sms = (SmsStruct) mMessageData[index];
					MessageTables.Sms.delete(sms.id, DatabaseOperator.instance().getConn());
				}else if(mMessageData[index] instanceof MmsStruct){
					MmsStruct mms = (MmsStruct)mMessageData[index];
					MessageTables.Mms.delete(mms.id, DatabaseOperator.instance().getConn());
				}
				op.sendSyncMsg(LanguageManager.DELETE_OP + " " + j
						+ "/" + itemCount);
				op.worked(j); // Update progress
				j++;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			op.opEnd();
			// Widget updates must run on the UI thread, so refresh and deselect are posted to the
			// display.
			tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					refresh();
					tableViewer.getTable().deselectAll();
					updateToolBarStatus();
				}
			});

		}
	}

	/**
	 * Log entries collected across both sync phases; handleSyncLog clears it after the dialog
	 * closes, so the next sync starts a new log.
	 */
	private SyncLogsData mSyncLog;
	
	/**
	 * Syncs the folder list first. Only if that phase is not aborted does it refresh and go on to
	 * sync each folder's messages, so the message paths are built from the updated folders.
	 */
	private void handleSync(){
		SyncDeviceSelectDialog deviceDlg = new SyncDeviceSelectDialog(tableViewer.getTable().getShell(), 1);
		// Goes on only when the dialog was not cancelled and the mode selection was not cancelled
		// either.
		if (deviceDlg.open() != Dialog.CANCEL || deviceDlg.isSelectModeCancel) {
			if(deviceDlg.isSelectModeCancel){
				return;
			}
			if (mSyncLog == null) {
				mSyncLog = new SyncLogsData();
			}
			final int deviceType = deviceDlg.syncDevice;
			final int syncMode = deviceDlg.syncMode;
			// sync the folder list first, then the messages of each folder
			new SyncOperationUI(1).syncSpecific(
					tableViewer.getTable().getShell(), new String[] {"./msg_folders"},
					new ISyncOperatorListener() {
						@Override
						public void syncEnd(boolean abort, int selectedType,
								java.util.List<SyncEndResult> result) {
							if(abort){
								mSyncLog.abort = abort;
							}
							// Records a single log entry for the folder phase, using the first
							// result's log id.
							if (result.size() > 0) {
								SyncLogsData.Item item = new SyncLogsData.Item();
								item.name = LanguageManager.MESSAGE_FOLDERS;
								item.logId = result.get(0).logId;
								item.selectedType = selectedType;
								mSyncLog.items.add(item);
							}
							if(abort){
								refreshAction();
								
								handleSyncLog();
							}else{
								tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
									@Override
									public void run() {
										refresh();
										handleSyncMessage(deviceType, syncMode);
									}
								});
							}
						}
					}, deviceType, syncMode);
		}
	}
	
	/**
	 * Syncs every folder's SMS and MMS paths in one call, adds one log entry per result, named by
	 * type and folder, and then shows the combined log.
	 */
	private void handleSyncMessage(final int deviceType, final int syncMode){
		if (mSyncLog == null) {
			mSyncLog = new SyncLogsData();
		}
		String[] paths = getMessagePaths();
		new SyncOperationUI(1).syncSpecific(
				tableViewer.getTable().getShell(), paths,
				new ISyncOperatorListener() {
					@Override
					public void syncEnd(boolean abort, int selectedType, java.util.List<SyncEndResult> result) {
						refreshAction();
						if(abort){
							mSyncLog.abort = abort;
						}
						for(SyncEndResult res : result){
							SyncLogsData.Item item = new SyncLogsData.Item();
							item.name = getFolderNameByPath(res.path);
							item.logId = res.logId;
							item.selectedType = selectedType;
							mSyncLog.items.add(item);
						}
						handleSyncLog();
					}
				}, deviceType, syncMode);
	}
	
	/**
	 * Builds a label from a sync path's last two segments. For example, ".../sms/3" gives the
	 * localized SMS name, a tab, and the name of folder 3; any type segment other than "sms" is
	 * labelled MMS.
	 */
	private String getFolderNameByPath(String path){
		String folderName = null;
		int id = 0;
		String messageType = null;
		if(path != null && !path.isEmpty()){
			// path ends with .../<message type>/<folder id>
			String[] strs = path.split("/");
			messageType = strs[strs.length-2];
			if(messageType.equalsIgnoreCase("sms")){
				messageType = LanguageManager.SYNC_DIALOG_SMS;
			}else {
				messageType = LanguageManager.SYNC_DIALOG_MMS;
			}
			String strId = strs[strs.length-1];
			if(strId != null && !strId.isEmpty()){
				id = Integer.parseInt(strId);
			}
			try {
				folderName = MessageTables.Folder.getFolderName(id,DatabaseOperator.instance().getConn());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return messageType+"\t"+folderName;
	}
	
	/**
	 * Posts a refresh to the UI thread, because sync callbacks may run off it.
	 */
	private void refreshAction(){
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {

			public void run() {
				refresh();
				updateToolBarStatus();
			}
		});
	}
	
	private void handleSyncLog(){
		tableViewer.getTable().getDisplay().asyncExec(new Runnable() {
			public void run() {
				SyncLogDialog dialog = new SyncLogDialog(tableViewer.getTable().getShell(), mSyncLog);
				dialog.open();
				mSyncLog = null;
			}
		});
	}
	
	/**
	 * Returns twice as many paths as there are folders, with SMS paths first. For example, 3
	 * folders give SMS paths at 0–2 and MMS paths at 3–5. On a database error it returns null.
	 */
	private String[] getMessagePaths(){
		String[] paths = null;
		try {
			int size = mLstFolders.size();
			// SMS paths first, followed by MMS paths
			paths = new String[size * 2];
			for(int i = 0 ;i<size;i++){
				int id = mLstFolders.get(i).id;
				String smspath = MessageTables.Sms.getClientSyncPath(
						DeviceInfOperator.instance().getDevInfData().getSN(),
						id, DatabaseOperator.instance().getConn());
				String mmsPath = MessageTables.Mms.getClientSyncPath(
						DeviceInfOperator.instance().getDevInfData().getSN(),
						id, DatabaseOperator.instance().getConn());
				paths[i] = smspath;
				paths[i + size] = mmsPath;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		
		return paths;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
	
	private void showSmsDetails(SmsStruct sms){
		messageDetails.showSmsDetails(sms);
	}
	
	private void showMmsDetails(MmsStruct mms){
		messageDetails.showMmsDetails(mms);
	}
	
	/**
	 * Action code 1 starts a sync and code 2 starts a delete; any other code is ignored.
	 */
	@Override
	public void action(int actionType) {
		switch (actionType) {
		case 1:
			handleSync();
			break;
		case 2:
			handleDelete();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks and selects every row, then shows the multi-item summary for the full row count.
	 */
	private void handleSelectAll(){
		Image check = Res.image("icon_checked.png");
		Table table = tableViewer.getTable();
		for(TableItem item : table.getItems()){
			item.setImage(0,check);
		}
		table.selectAll();
		updateToolBarStatus();
		messageDetails.showMultiItems(table.getItemCount());
	}
	
	/**
	 * Unchecks and deselects every row and clears the detail panel.
	 */
	private void handleSelectNone(){
		Image uncheck = Res.image("icon_uncheck.png");
		Table table = tableViewer.getTable();
		for(TableItem item: table.getItems()){
			item.setImage(0,uncheck);
		}
		table.deselectAll();
		updateToolBarStatus();
		messageDetails.clearText();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// The Delete key acts only when at least one row is selected, so it never opens the
		// confirm dialog for an empty selection.
		if(tableViewer.getTable().getSelectionCount()>0){
			switch (e.keyCode) {
			case SWT.DEL:
				handleDelete();
				break;

			default:
				break;
			}
		}
		
	}
}
