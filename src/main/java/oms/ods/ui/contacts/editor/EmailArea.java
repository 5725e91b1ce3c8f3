/*
 * Shows a vertical column of email rows under a header with a label and an add button, and tracks
 * the rows in emailLineList, starting with one blank row. A row's remove button calls back remove,
 * and addLine appends a row. Both report to the container through areaSizeChanged and then re-lay
 * out the parent. The editor reads the rows through getEmailList, checkContent and isNullEmail,
 * and fills them in edit mode through addEmailDataList.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.Contacts;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EmailArea extends Composite implements IEditArea {

	/**
	 * Rows in display order. Element 0 is the row made in initialize, which addEmailDataList
	 * reuses for the first stored email.
	 */
	private List<EmailLine> emailLineList;

	private IEditContainer mContainer;

	public EmailArea(IEditContainer container, Composite parent, int style) {
		super(parent, style);
		mContainer = container;
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;
		setLayout(layout);
		initialize();
	}

	/**
	 * The header is created before the first row so it sits on top in the vertical RowLayout.
	 */
	private void initialize() {
		emailLineList = new LinkedList<EmailLine>();
		new EmailTag(this, SWT.NONE);
		EmailLine editRow = new EmailLine(this, this, SWT.NONE);
		emailLineList.add(editRow);
	}

	/**
	 * Rows are appended at the bottom. The container's scroll minimum is refreshed before the
	 * parent lays out, so the new row is reachable.
	 */
	public EmailLine addLine() {
		EmailLine editRow = new EmailLine(this, this, SWT.NONE);
		emailLineList.add(editRow);
		mContainer.areaSizeChanged();
		getParent().layout();
		return editRow;
	}

	@Override
	public void remove(Composite item) {
		item.dispose();
		emailLineList.remove(item);
		mContainer.areaSizeChanged();
		getParent().layout();
	}

	/**
	 * Blank rows pass. Returns false at the first row whose own check fails, leaving that row
	 * focused.
	 */
	public boolean checkContent() {
		for (EmailLine email : emailLineList) {
			if (email.isDisposed()) {
				continue;
			}
			if (!email.checkContent()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when every live row is blank or whitespace-only, and also when no rows remain.
	 */
	public boolean isNullEmail() {
		for (EmailLine email : emailLineList) {
			if (email.isDisposed()) {
				continue;
			}
			if (!email.isNullEmail()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the live list itself, so the caller sees later additions and removals.
	 */
	public List<EmailLine> getEmailList() {
		return emailLineList;
	}

	/**
	 * Reads element 0 before the empty check, so the initial row must still exist. For stored
	 * [Home a, Work b], the first row becomes Home a and a new row Work b. Types other than the
	 * four cases are skipped.
	 */
	public void addEmailDataList(List<ContactMethod> emailsList) {
		boolean isFirst = true;
		EmailLine firstLine = emailLineList.get(0);
		if (emailsList == null || emailsList.size() <= 0) {
			return;
		}
		for (ContactMethod email : emailsList) {
			switch (email.getType()) {
			case Contacts.ContactMethodsColumns.TYPE_HOME:
				if (isFirst) {
					firstLine.setEmailType(Contacts.ContactMethodsColumns.TYPE_HOME);
					firstLine.setContent(email.getData());
					isFirst = false;
				} else {
					EmailLine newLine = addLine();
					newLine
							.setEmailType(Contacts.ContactMethodsColumns.TYPE_HOME);
					newLine.setContent(email.getData());
				}
				break;
			case Contacts.ContactMethodsColumns.TYPE_WORK:
				if (isFirst) {
					firstLine.setEmailType(Contacts.ContactMethodsColumns.TYPE_WORK);
					firstLine.setContent(email.getData());
					isFirst = false;
				} else {
					EmailLine newLine = addLine();
					newLine
							.setEmailType(Contacts.ContactMethodsColumns.TYPE_WORK);
					newLine.setContent(email.getData());
				}
				break;
			case Contacts.ContactMethodsColumns.TYPE_OTHER:
				if (isFirst) {
					firstLine.setEmailType(Contacts.ContactMethodsColumns.TYPE_OTHER);
					firstLine.setContent(email.getData());
					isFirst = false;
				} else {
					EmailLine newLine = addLine();
					newLine
							.setEmailType(Contacts.ContactMethodsColumns.TYPE_OTHER);
					newLine.setContent(email.getData());
				}
				break;
			case Contacts.ContactMethodsColumns.TYPE_CUSTOM:
				if (isFirst) {
					firstLine.setEmailType(Contacts.ContactMethodsColumns.TYPE_CUSTOM);
					firstLine.setContent(email.getData());
					isFirst = false;
				} else {
					EmailLine newLine = addLine();
					newLine
							.setEmailType(Contacts.ContactMethodsColumns.TYPE_CUSTOM);
					newLine.setContent(email.getData());
				}
				break;

			}
		}
	}

	/**
	 * Header row: a label and a button whose click appends a blank row via addLine.
	 */
	class EmailTag extends Composite {

		private Label emailLabel;

		private Button moreButton;

		public EmailTag(Composite parent, int style) {
			super(parent, style);
			initialize();
		}

		private void initialize() {
			GridLayout layout = new GridLayout();
			layout.marginLeft = 22;
			layout.horizontalSpacing = 23;
			layout.numColumns = 2;
			layout.makeColumnsEqualWidth = false;
			setLayout(layout);
			emailLabel = new Label(this, SWT.NONE);
			emailLabel.setText(LanguageManager.CONTACT_EDITOR_EMAIL);
			moreButton = new Button(this, SWT.PUSH);
			moreButton.setImage(Res.image("contact_add_line.png"));
			moreButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					addLine();
				}
			});
		}

	}

}
