/*
 * Loads contacts from the CONTACTS_PEOPLE, CONTACTS_PHONES and CONTACTS_METHODS tables into an
 * array of ContactData and shows them in a four-column SWT table. Column 0 holds a check image
 * that is kept in step with the row selection. Selecting one row fills a styled details pane with
 * the full contact, and selecting several shows a count. Toolbar actions arrive through
 * action(int) and lead to search, create, edit, delete, vCard import and export, and sync. Table
 * row i is always read as mContacts[i], so the array is rebuilt together with the viewer input
 * after each of these actions. Delete and export run on worker threads behind a progress dialog
 * and post their UI refresh back with asyncExec.
 */
package oms.ods.ui.contacts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
import oms.android.vdata.card.VcardOperator;
import oms.ods.OdsUtil;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.ods.ui.contacts.editor.ContactEditor;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Serves as the listener for the table's selection and key events and for both panels' toolbars,
 * so one instance coordinates every contact action on the shared table and details pane.
 */
public class ContactsViewer implements SelectionListener, ISearchProvider,
		ISourceToolBarListener, KeyListener {

	private TableViewer viewer;
	/**
	 * Rows currently shown, in table order; a table selection index is used directly as an index
	 * here, so this array and viewer.setInput must always change together. It is null until the
	 * first successful load.
	 */
	private ContactData[] mContacts;

	/**
	 * While true, loadData re-applies searchPattern after reloading, so a refresh after create,
	 * edit, delete, import or sync keeps the filtered view.
	 */
	private boolean isSearch = false;
	private String searchPattern;

	private StyledText mSearchBar; // search input field.
	private StyledText mContactDetails;// show the details of selected contact.
	/**
	 * Owned here: setTextFont creates a new Font on every call and disposes the one held in this
	 * field.
	 */
	private Font mDetailsFont; // font currently used by the details style range.
	private ContactsTopPanel mTopPanel;
	private ContactsMiddlePanel mMiddlePanel;
	/**
	 * Header image that flips between check-all and check-none; setCheckColumnImage sets it from
	 * the selection count, and a click on it selects all or none.
	 */
	private CLabel checkLabel;

	/**
	 * Created by sync, filled when the sync ends, shown by handleSyncLog and then set back to
	 * null.
	 */
	private SyncLogsData mSyncLog;

	public ContactsViewer(Table listPanel, ContactsTopPanel topPanel,
			ContactsBottomPanel bottomPanel, ContactsTableHeader header) {
		this.mContactDetails = bottomPanel.getDetails();
		this.mSearchBar = topPanel.getSearchText();
		this.viewer = buildAndLayoutTable(listPanel);
		attachContentProvider(viewer);
		attachLabelProvider(viewer);

		listPanel.addSelectionListener(this);
		listPanel.addKeyListener(this);
		this.mTopPanel = topPanel;
		this.mMiddlePanel = bottomPanel.getMiddlePanel();

		this.mTopPanel.setListener(this);
		this.mMiddlePanel.setListener(this);

		// Must run before loadData, because loadData ends with setCheckColumnImage, which
		// dereferences checkLabel; mMiddlePanel is likewise assigned before updateToolBarStatus
		// needs it.
		setHeaderListener(header);
		loadData();
		setTableListeners(viewer);

		// Nothing is selected yet, so this disables the edit, delete and export buttons.
		updateToolBarStatus();
	}

	private void setHeaderListener(ContactsTableHeader header) {
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		// The image currently shown decides the direction: check-all switches to none and
		// deselects every row, anything else switches to all and selects every row.
		checkLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				Point mousePoint = new Point(e.x, e.y);
				Rectangle area = checkLabel.getClientArea();

				// A mouse-up outside the label's client area, such as after pressing inside and
				// dragging out, is ignored.
				if (area.contains(mousePoint)) {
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

	private void setTableListeners(TableViewer tableViewer) {
		final Table table = tableViewer.getTable();

		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				// Fixes every row at 24 pixels high.
				event.height = 24;
			}
		});

		// Lets the check image in column 0 work as a multi-select toggle: a press on that image
		// flips it, then the table selection is rebuilt from the rows that show the checked image.
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.widget == viewer.getTable()) {
					Table table = viewer.getTable();
					Point pt = new Point(event.x, event.y);

					TableItem item = table.getItem(pt);
					if (item == null)
						return;

					Image check = Res.image("icon_checked.png");
					Image uncheck = Res.image("icon_uncheck.png");

					// All columns are tested, but only column 0 acts on a hit.
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rect = item.getImageBounds(i);
						if (rect.contains(pt)) {
							int itemIndex = table.indexOf(item);

							if (i == 0) {
								// Compared by reference with the Image just fetched from Res.
								if (item.getImage(0) == check) {
									// Unchecking also drops the row from the selection at once;
									// checking only sets the image and relies on the rebuild below
									// to select it.
									table.deselect(itemIndex);
									item.setImage(0, uncheck);
								} else {
									item.setImage(0, check);
								}

								// select the rows whose check image is set
								TableItem[] items = table.getItems();
								// Example: rows 0 and 2 already checked and row 3 just checked
								// gives selected = {0, 2, 3}, and Table.select adds these indices
								// to the current selection.
								List<Integer> selections = new ArrayList<Integer>();

								for (int j = 0; j < items.length; j++) {
									if (items[j].getImage(0) == check) {
										selections.add(Integer.valueOf(j));
									}
								}

								int size = selections.size();
								int[] selected = new int[size];

								for (int j = 0; j < size; j++) {
									selected[j] = selections.get(j).intValue();
								}

								table.select(selected);
							}
						}
					}

					// Runs after any press on a row, even outside the check image, so the header
					// icon follows the new selection count.
					setCheckColumnImage();
				}
			}
		});
	}

	/**
	 * Reads every person sorted by name, then one phone query and one email query per person, so n
	 * contacts cost 2n + 1 queries. An SQLException at the first query leaves mContacts and the
	 * viewer unchanged, but the details are still cleared and the header icon reset.
	 */
	private void loadData() {
		Connection conn = DatabaseOperator.instance().getConn();
		int people_id = 0;
		String name = "";
		try {
			PreparedStatement stat = conn
					.prepareStatement("SELECT ID , NAME FROM CONTACTS_PEOPLE ORDER BY NAME");
			ResultSet result = stat.executeQuery();
			// Collected in a list first because the row count is unknown until the result set is
			// read, then copied into a fixed array so that table indices map to it directly.
			List<ContactData> dataStore = new LinkedList<ContactData>();
			while (result.next()) {
				people_id = result.getInt(1);
				name = result.getString(2);
				dataStore.add(new ContactData(people_id, name));
			}
			result.close();
			stat.close();

			int size = dataStore.size();
			this.mContacts = new ContactData[size];
			dataStore.toArray(this.mContacts);

			for (int i = 0; i < mContacts.length; i++) {
				loadDetails(i);
			}
			viewer.setInput(this.mContacts);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The full list is loaded first and then replaced by the search result, so an active
		// filter survives every reload.
		if (isSearch) {
			this.searchForName(this.searchPattern);
		}

		// setInput recreates all rows with unchecked images and no selection, so old details text
		// and the header icon are reset to match.
		clearText();
		setCheckColumnImage();
	}

	/**
	 * The name is already filled by the main query in loadData, so only the phone and email are
	 * fetched here.
	 */
	private void loadDetails(int index) {
		Connection conn = DatabaseOperator.instance().getConn();
		int people_id = mContacts[index].id;
		setPhone(conn, people_id, index);
		setEmail(conn, people_id, index);
	}

	/**
	 * Only searchForName uses this, because its query returns ids alone; the name stays null if no
	 * row matches.
	 */
	private void setName(Connection conn, int people_id, int index) {
		try {
			PreparedStatement stat = conn
					.prepareStatement("SELECT NAME FROM CONTACTS_PEOPLE WHERE ID=?");
			stat.setInt(1, people_id);
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				String NAME = result.getString(1);
				mContacts[index].name = NAME;
			}
			result.close();
			stat.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps only the first matching number, with no ORDER BY, and leaves phone null when the
	 * person has none.
	 */
	private void setPhone(Connection conn, int people_id, int index) {
		try {
			PreparedStatement stat = conn
					.prepareStatement("SELECT NUMBER FROM CONTACTS_PHONES WHERE PERSON="
							+ "?");
			stat.setInt(1, people_id);
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				String phone = result.getString(1);
				mContacts[index].phone = phone;
			}
			result.close();
			stat.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * KIND=1 is the kind that ShowDetailInfo lists as e-mail; only the first match is kept, and
	 * email stays null when there is none.
	 */
	private void setEmail(Connection conn, int people_id, int index) {
		try {
			PreparedStatement stat = conn
					.prepareStatement("SELECT DATA FROM CONTACTS_METHODS WHERE PERSON=?"
							+ " and KIND=1");
			stat.setInt(1, people_id);
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				String email = result.getString(1);
				mContacts[index].email = email;
			}
			result.close();
			stat.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	private void attachLabelProvider(TableViewer viewer) {
		viewer.setLabelProvider(new ITableLabelProvider() {
			/* text and image provider */
			public Image getColumnImage(Object element, int columnIndex) {
				Image image = null;
				if (columnIndex == 0)
					image = Res.image("icon_uncheck.png");
				return image;
			}

			public String getColumnText(Object element, int columnIndex) {
				switch (columnIndex) {
				case 0:
					return null;
				case 1:
					return ((ContactData) element).name;
				case 2:
					return ((ContactData) element).phone;
				case 3:
					return ((ContactData) element).email;
				default:
					// Not reached with the four columns that buildAndLayoutTable creates.
					return "Invalid column: " + columnIndex;
				}
			}

			public void addListener(ILabelProviderListener lpl) {
			}

			public boolean isLabelProperty(Object element, String property) {
				// Returning false means property updates never refresh labels; every change goes
				// through a full setInput instead.
				return false;
			}

			public void dispose() {
			}

			public void removeListener(ILabelProviderListener lpl) {
			}

		});
	}

	/**
	 * Shows check-all only when every row is selected and at least one row exists. With 3 contacts
	 * and 3 selected it shows check-all; with 2 selected, or with an empty table, it shows
	 * check-none.
	 */
	private void setCheckColumnImage() {
		Table table = this.viewer.getTable();

		Image checkAll = Res.image("column_check_all.png");
		Image checkNone = Res.image("column_check_none.png");

		int selections = table.getSelectionCount();
		int count = 0;
		if (mContacts != null)
			count = mContacts.length;

		if (selections == count && count != 0)
			checkLabel.setImage(checkAll);
		else
			checkLabel.setImage(checkNone);
	}

	/**
	 * Row model for the table; phone and email stay null when the person has none, and name stays
	 * null in search results until setName fills it.
	 */
	public static class ContactData {

		int id;
		String name;
		String phone;
		String email;

		ContactData(int id, String name, String phone, String email) {
			this.id = id;
			this.name = name;
			this.phone = phone;
			this.email = email;
		}

		/**
		 * Used by searchForName, which then fills the other fields by array position.
		 */
		ContactData(int id) {
			this.id = id;
		}

		ContactData(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object inputElement) {
				// The input is always the ContactData[] passed to setInput, and the array itself
				// becomes the row list in its own order.
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
	}

	/**
	 * Creates the four columns that the label provider indexes in this order: check image, name,
	 * phone, email.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer tableViewer = new TableViewer(table);

		TableColumn column1 = new TableColumn(table, SWT.CENTER);
		TableColumn column2 = new TableColumn(table, SWT.LEFT);
		TableColumn column3 = new TableColumn(table, SWT.LEFT);
		TableColumn column4 = new TableColumn(table, SWT.LEFT);

		return tableViewer;
	}

	private void handleCreate() {
		ContactEditor editor = ContactEditor.createContact(this.viewer
				.getTable().getShell());
		// Reloads the list once the editor's open call returns, then clears the selection, details
		// and toolbar state.
		editor.open();

		loadData();
		this.viewer.getTable().deselectAll();
		clearText();
		updateToolBarStatus();
	}

	private void handleDelete() {
		// Indices are captured before the dialog opens and refer to mContacts as it is at this
		// moment; final so the worker thread can use them.
		final int[] items = viewer.getTable().getSelectionIndices();
		Dialog dialog = new Dialog(this.viewer.getTable().getShell()) {

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				this.createButton(parent, Dialog.OK,
						LanguageManager.CONTACT_DELETE_YES, true);
				this.createButton(parent, Dialog.CANCEL,
						LanguageManager.CONTACT_DELETE_NO, false);
			}

			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText(LanguageManager.CONTACT_DELETE_CONFIRM);
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				container.setLayout(new GridLayout(1, false));
				Label label = new Label(container, SWT.NONE);
				label.setText(LanguageManager.CONTACT_DELETE_CONFIRM_TEXT);
				return container;
			}

		};
		// OK is returned only for the button created with the Dialog.OK id, the YES text;
		// cancelling or closing the dialog deletes nothing.
		if (dialog.open() == Window.OK) {
			// indicate the operation
			final OperationProgress op = new OperationProgress(
					LanguageManager.DELETE_OP);
			op.createWidgets(this.viewer.getTable().getShell());
			op.open();

			// Deletion runs off the UI thread so that the progress dialog can update and offer
			// cancel.
			new Thread(new Runnable() {
				public void run() {
					deleteItems(items, op);
				}
			}).start();
		}
	}

	/**
	 * Runs on the worker thread. Indices are turned into contact ids before the first delete, so
	 * later steps don't depend on array positions.
	 */
	private void deleteItems(int[] items, OperationProgress op) {
		int n = items.length;
		op.setMaxProgressBar(n);
		op.worked(0);

		// collect the ids of the selected items
		List<Integer> selectedIds = new LinkedList<Integer>();
		for (int index : items) {
			ContactData data = mContacts[index];
			selectedIds.add(Integer.valueOf(data.id));
		}
		try {
			// For 3 rows the progress goes worked(1..3) with the messages 1/3, 2/3 and 3/3 after
			// each delete.
			int progress = 1;
			for (int id : selectedIds) {

				// Cancel stops before the next delete; contacts already deleted stay deleted, and
				// the return still runs the finally block.
				if (op.isCancel())
					return;

				ContactsOperator.instance().delete(id);
				op.sendSyncMsg(LanguageManager.DELETE_OP + " " + progress + "/"
						+ n);

				op.worked(progress);
				++progress;
			}
		} catch (SQLException e) {
			// An SQLException ends the loop; deletions made before it are kept.
			e.printStackTrace();
		} finally {
			// The finally block always closes the progress and schedules the reload, also after
			// cancel or failure.
			op.opEnd();
			// SWT widgets may only be touched on the display thread, so the refresh is posted
			// there instead of run on the worker.
			this.viewer.getTable().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					clearText();
					loadData();
					viewer.getTable().deselectAll();
					updateToolBarStatus();
				}

			});
		}
	}

	private void handleEdit() {
		int[] items = viewer.getTable().getSelectionIndices();
		// Only the first selected row is edited; updateToolBarStatus enables the edit button only
		// for a single selection.
		if (items.length > 0) {
			// getElementAt maps the table index to its ContactData, whose id the editor loads.
			ContactData data = (ContactData) viewer.getElementAt(items[0]);
			ContactEditor editor = ContactEditor.editContact(this.viewer
					.getTable().getShell(), data.id);
			editor.open();
			loadData();
		}
		viewer.getTable().deselectAll();
		clearText();
		updateToolBarStatus();
	}

	private void updateToolBarStatus() {
		int[] items = viewer.getTable().getSelectionIndices();
		// The ids are the same codes that action() uses for edit (5), delete (4) and export (7).
		if (items.length == 1) {
			// enable edit, delete and export
			this.mMiddlePanel.enable(5);
			this.mMiddlePanel.enable(4);
			this.mMiddlePanel.enable(7);
		} else if (items.length == 0) {
			// disable edit, delete and export
			this.mMiddlePanel.disable(5);
			this.mMiddlePanel.disable(4);
			this.mMiddlePanel.disable(7);
		} else {
			// enable delete and export only
			this.mMiddlePanel.disable(5);
			this.mMiddlePanel.enable(4);
			this.mMiddlePanel.enable(7);
		}
	}

	/**
	 * The default selection only refreshes the toolbar; it does not open the editor.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		updateToolBarStatus();
	}

	/**
	 * Rebuilds every check image from the current selection: all rows are cleared, then the
	 * selected ones are checked. One row loads the full contact from the database, several show a
	 * count, and none behaves like select-none.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Table) {
			Table table = viewer.getTable();

			int selectionCount = table.getSelectionCount();
			// An empty selection returns after handleSelectNone, which already updates the
			// toolbar.
			if (selectionCount <= 0) {
				handleSelectNone();
				return;
			}

			Image check = Res.image("icon_checked.png");
			Image uncheck = Res.image("icon_uncheck.png");

			for (TableItem item : table.getItems()) {
				item.setImage(0, uncheck);
			}

			if (selectionCount != 1) { // multi-selection
				for (TableItem item : table.getSelection()) {
					item.setImage(0, check);
				}

				showMultiItems(selectionCount);
			} else {
				int index = table.getSelectionIndex();
				// getSelectionIndex gives -1 when nothing is selected; in that case the method
				// returns without touching the toolbar.
				if (index < 0)
					return;

				table.getItem(index).setImage(0, check);
				showSingleItem(index);
			}

			setCheckColumnImage();
		}

		updateToolBarStatus();
	}

	private void showSingleItem(int index) {
		ContactData data = (ContactData) viewer.getElementAt(index);

		try {
			// Loads the full record by id; an SQLException leaves the details pane as it was.
			ContactStruct contact = ContactsOperator.instance().load(data.id);
			ShowDetailInfo(contact);

		} catch (SQLException e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * Rebuilds the details text from scratch: the name line, then one "Label: value" line for each
	 * non-empty phone, contact method, organization, birthday, ringtone and note, and finally the
	 * enlarged font over all of it. A contact with only a name shows just that line.
	 */
	private void ShowDetailInfo(ContactStruct contact) {
		clearText();
		if (contact == null)
			return;

		if (!StringUtil.isNullOrEmpty(contact.getName())) {
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_NAME + ": "
					+ contact.getName());
		}
		// When the contact is not blocked, " \n" ends the name line; otherwise
		// CONTACT_DETAIL_BLOCKED is appended in its place.
		mContactDetails.append((contact.isBlocked()) ? LanguageManager.CONTACT_DETAIL_BLOCKED
				: " \n");

		// Show phone items
		String homePhone = "";
		// Each local holds one entry's value only for the empty test; a second phone of the same
		// type overwrites it and gets its own line.
		String workPhone = "";
		String mobile = "";
		String workFax = "";
		String homeFax = "";
		String pagger = "";
		String otherPhone = "";
		String customPhone = "";

		List<ContactStruct.PhoneData> phones = contact.getPhoneList();
		if (phones != null && phones.size() > 0) {
			for (ContactStruct.PhoneData phone : phones) {
				// The type code picks the label; every code from 0 to 7 is handled and any other
				// code adds no line.
				switch (phone.getType()) {
				case 1:
					homePhone = phone.getData();
					if (!StringUtil.isNullOrEmpty(homePhone))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_HOME_PHONE
										+ ": " + homePhone + "\n");
					break;
				case 2:
					mobile = phone.getData();
					if (!StringUtil.isNullOrEmpty(mobile))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_MOBILE_PHONE
										+ ": " + mobile + "\n");
					break;
				case 3:
					workPhone = phone.getData();
					if (!StringUtil.isNullOrEmpty(workPhone))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_WORK_PHONE
										+ ": " + workPhone + "\n");
					break;
				case 5:
					homeFax = phone.getData();
					if (!StringUtil.isNullOrEmpty(homeFax))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_HOME_FAX
										+ ": " + homeFax + "\n");
					break;
				case 4:
					workFax = phone.getData();
					if (!StringUtil.isNullOrEmpty(workFax))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_WORK_FAX
										+ ": " + workFax + "\n");
					break;
				case 6:
					pagger = phone.getData();
					if (!StringUtil.isNullOrEmpty(pagger))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_PAGGER
										+ ": " + pagger + "\n");
					break;
				case 7:
					otherPhone = phone.getData();
					if (!StringUtil.isNullOrEmpty(otherPhone))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_OTHER_PHONE
										+ ": " + otherPhone + "\n");
					break;
				case 0:
					customPhone = phone.getData();

					if (!StringUtil.isNullOrEmpty(customPhone))
						mContactDetails
								.append(LanguageManager.CONTACT_EDITOR_CUSTOM_PHONE
										+ ": " + customPhone + "\n");
					break;
				}
			}

		}

		// Show contactmethod items
		String homeEmail = "";
		// Same pattern as the phones: each value is kept only for the empty test of its own entry.
		String workEmail = "";
		String otherEmail = "";
		String customEmail = "";
		String aim = "";
		String msn = "";
		String yahoo = "";
		String skype = "";
		String qq = "";
		String gtalk = "";
		String icq = "";
		String jabber = "";
		String fection = "";
		String homeAddress = "";
		String workAddress = "";
		String otherAddress = "";
		String homePostal = "";
		String workPostal = "";
		String otherPostal = "";

		List<ContactStruct.ContactMethod> contactMethods = contact.getContactmethodList();
		if (contactMethods != null && contactMethods.size() > 0) {

			for (ContactStruct.ContactMethod contactMethod : contactMethods) {

				// kind picks the group, as the case comments name them (e-mail, address, instant
				// messaging, postal code), and type picks the label inside it; any unmatched kind
				// or type is skipped.
				int kind = contactMethod.getKind();
				int type = contactMethod.getType();
				switch (kind) {
				case 1: // e-mail
					switch (type) {
					case 1:
						homeEmail = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(homeEmail))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_HOME_EMAIL
											+ ": " + homeEmail + "\n");
						break;
					case 2:
						workEmail = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(workEmail))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_WORK_EMAIL
											+ ": " + workEmail + "\n");
						break;
					case 3:
						otherEmail = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(otherEmail))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_OTHER_EMAIL
											+ ": " + otherEmail + "\n");
						break;
					case 0:
						customEmail = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(customEmail))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_CUSTOM_EMAIL
											+ ": " + customEmail + "\n");
						break;
					}
					break;
				case 2: // address
					switch (type) {
					case 1:

						homeAddress = contactMethod.getData();
						// The address is converted by AddressDisplayUtil before the empty test, so
						// the test applies to the display form.
						homeAddress = AddressDisplayUtil
								.getDisplayString(homeAddress);

						if (!StringUtil.isNullOrEmpty(homeAddress))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_HOME_ADDRESS
											+ ": " + homeAddress + "\n");
						break;
					case 2:
						workAddress = contactMethod.getData();
						workAddress = AddressDisplayUtil
								.getDisplayString(workAddress);
						if (!StringUtil.isNullOrEmpty(workAddress))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_WORK_ADDRESS
											+ ": " + workAddress + "\n");
						break;
					case 3:
						otherAddress = contactMethod.getData();
						otherAddress = AddressDisplayUtil
								.getDisplayString(otherAddress);
						if (!StringUtil.isNullOrEmpty(otherAddress))
							mContactDetails
									.append(LanguageManager.CONTACT_EDITOR_OTHER_ADDRESS
											+ ": " + otherAddress + "\n");
						break;
					}
					break;
				case 3: // instant messaging
					// The protocol comes from the aux data; a non-Number result skips the entry,
					// and protocol values outside 0 to 8 add nothing.
					Object protocolObj = Contacts.ContactMethods
							.decodeImProtocol(contactMethod.getAuxData());
					if (protocolObj != null && protocolObj instanceof Number) {
						int protocol = ((Number) protocolObj).intValue();

						switch (protocol) {
						case 0:
							aim = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(aim))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_AIM
												+ ": " + aim + "\n");
							break;
						case 1:
							msn = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(msn))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_MSN
												+ ": " + msn + "\n");
							break;
						case 2:
							yahoo = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(yahoo))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_YAHOO
												+ ": " + yahoo + "\n");
							break;
						case 3:
							skype = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(skype))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_SKYPE
												+ ": " + skype + "\n");
							break;
						case 4:
							qq = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(qq))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_QQ
												+ ": " + qq + "\n");
							break;
						case 5:
							gtalk = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(gtalk))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_GTALK
												+ ": " + gtalk + "\n");
							break;
						case 6:
							icq = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(icq))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_ICQ
												+ ": " + icq + "\n");
							break;
						case 7:
							jabber = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(jabber))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_JABBER
												+ ": " + jabber + "\n");
							break;
						case 8:
							fection = contactMethod.getData();
							if (!StringUtil.isNullOrEmpty(fection))
								mContactDetails
										.append(LanguageManager.CONTACT_EDITOR_FETION
												+ ": " + fection + "\n");
							break;
						}
					}
					break;
				case 7: // postal code
					switch (type) {
					case 1:
						homePostal = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(homePostal))
							mContactDetails
									.append(LanguageManager.CONTACT_METHOD_HOME_POSTAL
											+ ": " + homePostal + "\n");
						break;
					case 2:
						workPostal = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(workPostal))
							mContactDetails
									.append(LanguageManager.CONTACT_METHOD_WORK_POSTAL
											+ ": " + workPostal + "\n");
						break;
					case 3:
						otherPostal = contactMethod.getData();
						if (!StringUtil.isNullOrEmpty(otherPostal))
							mContactDetails
									.append(LanguageManager.CONTACT_METHOD_OTHER_POSTAL
											+ ": " + otherPostal + "\n");
						break;
					}
					break;
				}

			}
		}

		// Show organization items
		String company = "";
		String title = "";
		List<ContactStruct.OrganizationData> orgs = contact.getOrganizationList();
		if (orgs != null && orgs.size() > 0) {
			for (ContactStruct.OrganizationData org : orgs) {
				// Every organization starts with a blank line, even when both its company and
				// title are empty.
				mContactDetails.append("\n");
				company = org.getCompany();
				title = org.getTitle();

				if (!StringUtil.isNullOrEmpty(company))
					mContactDetails.append(LanguageManager.CONTACT_EDITOR_COMPANY
							+ ": " + company + "\n");
				if (!StringUtil.isNullOrEmpty(title))
					mContactDetails.append(LanguageManager.CONTACT_EDITOR_TITLE
							+ ": " + title + "\n");
			}
		}

		// Show the birthday of the contact
		if (!StringUtil.isNullOrEmpty(contact.getBirthdayString()))
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_BIRTHDAY
					+ ": " + contact.getBirthdayString() + "\n");

		// Birthday, ringtone and notes each add one line only when non-empty, in this fixed order
		// after the organizations.
		if (!StringUtil.isNullOrEmpty(contact.getRingtoneFile()))
			mContactDetails.append(LanguageManager.CONTACT_RINGTONE
					+ ": " + contact.getRingtoneFile() + "\n");

		// Show notes of the contact
		if (!StringUtil.isNullOrEmpty(contact.getNotes()))
			mContactDetails.append(LanguageManager.CONTACT_EDITOR_NOTE
					+ ": " + contact.getNotes() + "\n");

		// Must run last, because the style range covers the text length at the moment of the call.
		setTextFont(); // Set the font

	}

	/**
	 * Derives a font at 5/4 of the widget font's height with integer division (height 8 gives 10,
	 * 9 gives 11) and applies it to the whole current text as one style range.
	 */
	private void setTextFont() {
		// Only the first FontData entry of the widget font is used.
		FontData data = mContactDetails.getFont().getFontData()[0];
		Font font = new Font(mContactDetails.getDisplay(), data.getName(), data
				.getHeight() * 5 / 4, data.getStyle());

		StyleRange[] styles = new StyleRange[1];
		styles[0] = new StyleRange();
		styles[0].font = font;
		styles[0].fontStyle = SWT.NORMAL;

		int[] ranges = { 0, mContactDetails.getText().length() };
		mContactDetails.setStyleRanges(ranges, styles);
		// The previous font is disposed only after the new range has replaced it.
		if (mDetailsFont != null && mDetailsFont != font)
			mDetailsFont.dispose();
		mDetailsFont = font;

	}

	private void clearText() {
		mContactDetails.setText("");
	}

	private void showMultiItems(int count) {
		// Example: 3 rows gives "3 " followed by CONTACT_MULTI_SELECTION_DESC, which is then
		// enlarged like the single-contact view.
		mContactDetails.setText(count + " "
				+ LanguageManager.CONTACT_MULTI_SELECTION_DESC);

		setTextFont();
	}

	// Contact import class
	class ContactImporter {

		private FileDialog fileDialog;
		private String[] fileList;
		/**
		 * Keyed by file name, so the report lists files in HashMap order rather than selection
		 * order.
		 */
		private Map<String, Boolean> resultSet;

		public ContactImporter() {
			this.fileDialog = new FileDialog(viewer.getTable().getShell(),
					SWT.MULTI);
			// Filter names and extensions are parallel arrays: the vCard entry matches *.vcf and
			// the all-files entry matches *.*.
			this.fileDialog.setFilterNames(new String[] {
					LanguageManager.CONTACT_VCARD_FILE,
					LanguageManager.CONTACT_ALL_FILE });

			this.fileDialog.setFilterExtensions(new String[] { "*.vcf", "*.*" });
			this.resultSet = new HashMap<String, Boolean>();
		}

		/**
		 * Runs fully on the UI thread: each chosen file is read whole, parsed into contacts, and
		 * every contact is added to the database. The result for each file is recorded, then the
		 * list reloads and a summary dialog opens.
		 */
		public void open() {
			// A null result means the dialog was cancelled; nothing is imported or reloaded.
			if (this.fileDialog.open() == null) {
				return;
			}
			this.fileList = this.fileDialog.getFileNames();
			// getFileNames gives names relative to the filter path, so the directory is joined
			// back here.
			String path = this.fileDialog.getFilterPath() + File.separator;

			for (int i = 0; i < this.fileList.length; i++) {
				FileInputStream fstream;
				try {
					fstream = new FileInputStream(path + this.fileList[i]);
					int size = fstream.available();
					byte[] buffer = new byte[size];
					fstream.read(buffer);
					fstream.close();
					List<ContactStruct> contacts = VcardOperator.parseList(
							buffer, 3);
					// A file that parses to no contacts counts as failed.
					if (contacts == null || contacts.size() == 0) {
						this.resultSet.put(fileList[i], false);
					} else {
						for (ContactStruct contact : contacts) {
							// An SQLException on one contact marks the whole file failed, although
							// contacts added before it stay in the database.
							ContactsOperator.instance().add(contact);
						}

						this.resultSet.put(fileList[i], true);
					}

				} catch (IOException ex) {
					ex.printStackTrace();
					this.resultSet.put(fileList[i], false);
				} catch (SQLException ex) {
					ex.printStackTrace();
					this.resultSet.put(fileList[i], false);
				}
			}

			// refresh the UI
			viewer.getTable().deselectAll();
			// Reloading also re-applies an active search, so imported contacts outside the filter
			// stay hidden.
			loadData();
			this.reportResult();
		}

		private void reportResult() {
			// Builds the header "total N item(s), S item(s)" plus the done text, followed by one
			// succeeded or failed line per file. Example: 3 files with 2 succeeded gives
			// CONTACT_TOTALCOUNT " 3 " CONTACT_ITEMS ", 2 " CONTACT_ITEMS; a count of exactly 1
			// uses CONTACT_ITEM instead.
			StringBuilder sb = new StringBuilder();

			int count = this.resultSet.size();
			int succeed = 0;

			Iterator<Map.Entry<String, Boolean>> iter = this.resultSet
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Boolean> entry = iter.next();
				boolean b = entry.getValue().booleanValue();

				if (b) {
					++succeed;
					sb.append(LanguageManager.CONTACT_SUCCEED);
					sb.append("-->" + entry.getKey() + "\n");
				} else {
					sb.append(LanguageManager.CONTACT_FAILED);
					sb.append("-->" + entry.getKey() + "\n");
				}
			}

			StringBuilder totalBuilder = new StringBuilder();
			totalBuilder.append(LanguageManager.CONTACT_TOTALCOUNT);
			totalBuilder.append(" " + count + " ");
			if (count == 1)
				totalBuilder.append(LanguageManager.CONTACT_ITEM);
			else
				totalBuilder.append(LanguageManager.CONTACT_ITEMS);

			totalBuilder.append(", " + succeed + " ");
			if (succeed == 1)
				totalBuilder.append(LanguageManager.CONTACT_ITEM);
			else
				totalBuilder.append(LanguageManager.CONTACT_ITEMS);

			totalBuilder.append(LanguageManager.CONTACT_IMPORT_DONE);
			ContactResultDialog dialog = new ContactResultDialog(
					viewer.getTable().getShell(), totalBuilder.toString()
							+ sb.toString(),
					LanguageManager.CONTACT_IMPORT_RESULT);
			dialog.open();
		}
	}

	// Export class
	class ContactExporter {

		/**
		 * Indices into mContacts as it was when open ran; the worker thread reads them later.
		 */
		int[] items; // select items to be exported
		private Map<String, Boolean> resultSet;

		public ContactExporter() {
			this.resultSet = new HashMap<String, Boolean>();
		}

		/**
		 * Captures the selected indices, asks for a target directory, then writes each selected
		 * contact to its own .vcf file on a worker thread and reports the results on the UI
		 * thread.
		 */
		public void open() {

			this.items = viewer.getTable().getSelectionIndices();

			// With an empty selection nothing opens; any other length reaches handleMultiple.
			if (this.items.length == 0)
				return;
			if (this.items.length > 0) {
				handleMultiple();
			}
		}

		private void handleMultiple() {
			final DirectoryDialog dirDialog = new DirectoryDialog(viewer
					.getTable().getShell());
			dirDialog.setMessage(LanguageManager.CONTACT_CHOOSE_DIR);

			// null means the directory dialog was cancelled, and no export starts.
			final String saveTarget = dirDialog.open();
			if (saveTarget == null)
				return;
			final OperationProgress op = new OperationProgress(
					LanguageManager.CONTACT_EXPORT_OP);
			op.createWidgets(viewer.getTable().getShell());
			op.open();

			// The export runs off the UI thread so that the progress dialog can update and offer
			// cancel.
			new Thread(new Runnable() {
				public void run() {
					export(saveTarget, op);
				}
			}).start();
		}

		private void export(String saveTarget, OperationProgress op) {

			int count = items.length;
			op.setMaxProgressBar(count);
			op.worked(0);

			for (int i = 0; i < count; ++i) {
				// Cancel stops the loop; the items left are neither written nor listed, while the
				// report still shows those already handled.
				if (op.isCancel())
					break;

				int index = items[i];
				ContactData data = mContacts[index];

				String folderName = saveTarget + File.separator;

				// The name is made legal for a file name, and a collision gets a numeric suffix:
				// if Alice.vcf exists it tries Alice1.vcf, then Alice2.vcf, until a free name is
				// found.
				String fileName = folderName
						+ this.legalizeFileName(data.name) + ".vcf";

				// check file existence.
				for (int ext = 0; new File(fileName).exists(); ++ext) {
					fileName = fileName.replace(fileName, folderName
							+ this.legalizeFileName(data.name) + (ext + 1)
							+ ".vcf");
				}

				try {
					// Reloads the full record by id and composes the vCard bytes with the ASCII
					// code page from OdsUtil.
					ContactStruct contact = ContactsOperator.instance().load(
							data.id);
					VCardOperator vOperator = new VCardOperator(OdsUtil
							.getAsciiCodepage());
					byte[] buffer = vOperator.compose(contact);

					FileOutputStream fstream = new FileOutputStream(fileName);
					fstream.write(buffer);
					fstream.close();
					// Keyed by full path; progress advances only on success, while a failed item
					// still counts in the total shown.
					this.resultSet.put(fileName, true);

					op.sendSyncMsg(LanguageManager.CONTACT_EXPORT_OP + " "
							+ (i + 1) + "/" + count);
					op.worked(i + 1);
				} catch (IOException ex) {
					this.resultSet.put(fileName, false);
					ex.printStackTrace();
				} catch (SQLException ex) {
					this.resultSet.put(fileName, false);
					ex.printStackTrace();
				}
			}
			// The progress closes before the report is posted; the report and the header icon must
			// be updated on the display thread.
			op.opEnd();
			viewer.getTable().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					setCheckColumnImage();
					reportResult();
				}

			});
		}

		private String legalizeFileName(String name) {
			// A null name becomes "_"; each of the nine listed characters becomes "_", so "A/B:C"
			// becomes "A_B_C".
			if (name == null)
				return "_";

			return name.replace("/", "_").replace("\\", "_").replace(":", "_")
					.replace("*", "_").replace("?", "_").replace("\"", "_")
					.replace("<", "_").replace(">", "_").replace("|", "_");
		}

		/**
		 * Same summary format as the importer's report, but with export texts and full file paths
		 * as keys.
		 */
		private void reportResult() {
			StringBuilder sb = new StringBuilder();

			int count = this.resultSet.size();
			int succeed = 0;

			Iterator<Map.Entry<String, Boolean>> iter = this.resultSet
					.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Boolean> entry = iter.next();
				boolean b = entry.getValue().booleanValue();

				if (b) {
					++succeed;
					sb.append(LanguageManager.CONTACT_SUCCEED);
					sb.append("-->" + entry.getKey() + "\n");
				} else {
					sb.append(LanguageManager.CONTACT_FAILED);
					sb.append("-->" + entry.getKey() + "\n");
				}
			}

			StringBuilder totalBuilder = new StringBuilder();
			totalBuilder.append(LanguageManager.CONTACT_TOTALCOUNT);
			totalBuilder.append(" " + count + " ");
			if (count == 1)
				totalBuilder.append(LanguageManager.CONTACT_ITEM);
			else
				totalBuilder.append(LanguageManager.CONTACT_ITEMS);

			totalBuilder.append(", " + succeed + " ");
			if (succeed == 1)
				totalBuilder.append(LanguageManager.CONTACT_ITEM);
			else
				totalBuilder.append(LanguageManager.CONTACT_ITEMS);

			totalBuilder.append(LanguageManager.CONTACT_EXPORT_DONE);
			ContactResultDialog dialog = new ContactResultDialog(
					viewer.getTable().getShell(), totalBuilder.toString()
							+ sb.toString(),
					LanguageManager.CONTACT_EXPORT_RESULT);
			dialog.open();
		}
	}

	public void search(String searchStr) {
		// Blank or whitespace-only input clears an active search and is otherwise ignored; any
		// other input is stored so that later reloads re-apply it.
		if (searchStr == null || searchStr.trim().length() == 0) {
			if (this.isSearch)
				showAll();
			return;
		}

		this.searchPattern = searchStr;
		this.isSearch = true;
		searchForName(this.searchPattern);
	}

	public void showAll() {
		// The flag is cleared before loadData so that the reload does not filter again.
		this.isSearch = false;

		// Any Exception or Error from clearing the search field is printed and ignored, so the
		// list still reloads.
		try {
			mSearchBar.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (java.lang.Error err) {
			err.printStackTrace();
		}

		this.viewer.getTable().deselectAll();
		loadData();
	}

	private void searchForName(String pattern) {
		Connection conn = DatabaseOperator.instance().getConn();
		int people_id = 0;
		String name = "";
		try {
			// Matches the name case-insensitively, since both the column and the pattern are
			// uppercased, or the phone number as typed; UNION drops duplicate ids, so a contact
			// matching both appears once. Rows come back in database order, not sorted by name.
			PreparedStatement stat = conn
					.prepareStatement("SELECT ID FROM CONTACTS_PEOPLE"
							+ " WHERE (UCASE(NAME)" + " LIKE ?)"
							+ " UNION SELECT PERSON FROM CONTACTS_PHONES"
							+ " WHERE (NUMBER LIKE ?)");
			// Example: pattern "ann" binds %ANN% against the uppercased name and %ann% against the
			// number.
			stat.setString(1, "%" + pattern.toUpperCase() + "%");
			stat.setString(2, "%" + pattern + "%");
			ResultSet result = stat.executeQuery();
			List<ContactData> dataStore = new LinkedList<ContactData>();
			while (result.next()) {
				people_id = result.getInt(1);
				dataStore.add(new ContactData(people_id));
			}
			result.close();
			stat.close();

			int size = dataStore.size();
			mContacts = new ContactData[size];
			dataStore.toArray(mContacts);

			// The query returns ids only, so each row costs three more queries to fill its name,
			// phone and email.
			for (int i = 0; i < mContacts.length; i++) {
				setName(conn, mContacts[i].id, i);
				setPhone(conn, mContacts[i].id, i);
				setEmail(conn, mContacts[i].id, i);
			}

			viewer.setInput(this.mContacts);
			// Unlike loadData, the header icon is set here before the details are cleared.
			setCheckColumnImage();
			clearText();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void handleSyncLog() {

		SyncLogDialog dialog = new SyncLogDialog(this.viewer.getTable()
				.getShell(), this.mSyncLog);
		dialog.open();
		// The log is cleared after the dialog closes, so each sync's log is shown once through
		// this field.
		this.mSyncLog = null;
	}

	private void sync() {
		// A new log is created for each sync and filled in by the end callback below.
		this.mSyncLog = new SyncLogsData();

		SyncOperationUI syncOperation = new SyncOperationUI(7);

		syncOperation.sync(this.viewer.getTable().getShell(),
				new String[] { "./contacts" },
				new ISyncOperatorListener() {

					public void syncEnd(final boolean abort,
							final int selectedType,
							final List<SyncEndResult> results) {
						// The UI work is posted with asyncExec, which is needed when syncEnd is
						// called off the display thread.
						viewer.getTable().getDisplay().asyncExec(new Runnable() {
							public void run() {
								viewer.getTable().deselectAll();
								loadData();

								if (abort) // abort the operation
									mSyncLog.abort = abort;

								// Only the first result's log id is recorded, under the contacts
								// name.
								if (results.size() > 0) {
									SyncLogsData.Item item = new SyncLogsData.Item();
									item.name = LanguageManager.CONTACT;
									item.logId = results.get(0).logId;
									item.selectedType = selectedType;
									mSyncLog.items.add(item);
								}

								// Shows the log and then clears mSyncLog.
								ContactsViewer.this.handleSyncLog();
							}
						});
					}
				});
	}

	public void action(int action) {
		// Codes come from the top and middle panels; codes that are not listed, such as 2, are
		// ignored.
		switch (action) {
		case 3: // search
			search(this.mSearchBar.getText());
			break;
		case 9: // show all
			showAll();
			break;
		case 6: // new
			handleCreate();
			break;
		case 5: // edit
			handleEdit();
			break;
		case 4: // delete
			handleDelete();
			break;
		case 8: // import
			(new ContactImporter()).open();
			break;
		case 7: // export
			(new ContactExporter()).open();
			break;
		case 1: // sync
			this.sync();
			break;
		case 10: // sync log
			this.handleSyncLog();
			break;
		default:
			break;
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Key code 127 with at least one selected row opens the same confirm-and-delete flow as
		// the delete button.
		if (viewer.getTable().getSelectionCount() > 0 && e.keyCode == 127) {
			this.handleDelete();
		}

	}

	/**
	 * Checks and selects every row, then shows the row count; on an empty table that count is 0.
	 */
	private void handleSelectAll() {
		Image check = Res.image("icon_checked.png");
		Table table = viewer.getTable();

		for (TableItem item : table.getItems()) {
			item.setImage(0, check);
		}

		table.selectAll();
		updateToolBarStatus();
		showMultiItems(table.getItemCount());
	}

	/**
	 * Unchecks and deselects every row, then disables the edit, delete and export buttons and
	 * empties the details pane.
	 */
	private void handleSelectNone() {
		Image uncheck = Res.image("icon_uncheck.png");
		Table table = viewer.getTable();

		for (TableItem item : table.getItems()) {
			item.setImage(0, uncheck);
		}

		table.deselectAll();
		updateToolBarStatus();

		clearText();
	}

}
