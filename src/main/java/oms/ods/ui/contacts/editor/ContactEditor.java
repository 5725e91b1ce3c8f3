/*
 * Runs a modal dialog that creates a new contact or edits a stored one. The createContact and
 * editContact factories set the mode, title and record id, which the dialog reads once it opens.
 * createDialogArea stacks the field areas in a scrolled single column and, in edit mode, fills
 * them from the stored record. On OK, handleOk picks the branch by mode: the fields are validated,
 * getContent builds a ContactStruct from every area, and ContactsOperator adds or updates it. A
 * false result keeps the dialog open. Areas whose lines can be added or removed call
 * areaSizeChanged so the scroll range follows the content.
 */
package oms.ods.ui.contacts.editor;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactStruct.ContactMethod;
import oms.android.vdata.card.ContactStruct.OrganizationData;
import oms.android.vdata.card.ContactStruct.PhoneData;
import oms.android.vdata.card.Contacts;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ContactEditor extends Dialog implements IEditContainer {

	/**
	 * Mode codes held in mState; any other value, such as the 0 set after a failed load, makes
	 * handleOk return false.
	 */
	private static final int STATE_CREATE = 1;
	private static final int STATE_EDIT = 2;

	private Composite compArea;

	private String windowTitle;
	/**
	 * Set only by the static factories before open; createDialogArea and handleOk both branch on
	 * it.
	 */
	private int mState;
	/**
	 * Database id of the contact being edited; it is read only in edit mode.
	 */
	private int mPeopleId;
	// old Contactstruct when state == EDIT
	private ContactStruct oldContact;

	private NameArea nameArea;
	private PhoneArea phoneArea;
	private EmailArea emailArea;
	private IMArea imArea;
	private AddressArea addressArea;
	private PostalArea postalArea;
	private OrganizationArea orgArea;
	private BirthdayArea birthdayArea;
	private NotesArea notesArea;
	private RingtoneArea ringtoneArea;
	private ScrolledComposite sc;

	/**
	 * Protected so callers go through createContact or editContact, which set the mode and title
	 * that open() relies on.
	 */
	protected ContactEditor(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * windowTitle must already be set here, because JFace calls configureShell while it creates
	 * the shell during open().
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
		shell.setFullScreen(false);
	}

	protected Point getInitialSize() {
		return new Point(500, 650);
	}

	protected int getShellStyle() {
		return super.getShellStyle();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID,
				LanguageManager.CONTACT_EDITOR_BUTTON_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				LanguageManager.CONTACT_EDITOR_BUTTON_CANCEL, false);
	}

	/**
	 * If OK fails validation or saving, the early return skips super.buttonPressed, so the dialog
	 * stays open with the user's input. Cancel and other buttons fall through to the default
	 * handling.
	 */
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			if (!handleOk()) {
				return;
			}
			break;
		default:
			break;
		}
		super.buttonPressed(buttonId);
	}

	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout(SWT.VERTICAL));

		// The areas live inside a scrolled composite so a long contact can exceed the fixed
		// 500x650 initial size and scroll vertically.
		sc = new ScrolledComposite(container, SWT.V_SCROLL | SWT.BORDER);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		compArea = new Composite(sc, 0);
		sc.setContent(compArea);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 0;
		compArea.setLayout(layout);
		// Order matters: areas must exist before initContent fills them, and the minimum size is
		// computed after, so rows added for stored data are counted.
		initializeComponents();
		initContent();
		sc.setMinSize(compArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return compArea;
	}

	/**
	 * Creation order sets the top-to-bottom order in the one-column grid. Areas given this can add
	 * or remove rows and report back through areaSizeChanged.
	 */
	private void initializeComponents() {
		nameArea = new NameArea(compArea, 0);
		phoneArea = new PhoneArea(this, compArea, 0);
		emailArea = new EmailArea(this, compArea, 0);
		imArea = new IMArea(this, compArea, 0);
		addressArea = new AddressArea(this, compArea, 0);
		postalArea = new PostalArea(this, compArea, 0);
		orgArea = new OrganizationArea(this, compArea, 0);
		birthdayArea = new BirthdayArea(compArea, 0);
		notesArea = new NotesArea(compArea, 0);
		ringtoneArea = new RingtoneArea(compArea, 0);
	}

	/**
	 * Returns whether the dialog may close; any mode other than create or edit refuses.
	 */
	private boolean handleOk() {
		switch (mState) {
		case STATE_CREATE:
			return commitCreateContact();
		case STATE_EDIT:
			return commitEditContact();
		}
		return false;
	}

	/**
	 * An all-blank form is rejected only when creating. Editing goes straight to checkFields.
	 */
	private boolean commitCreateContact() {

		// null ContactStruct
		if (isNullContact()) {
			warning("CONTACT", "NULL");
			return false;
		}

		if (!checkFields()) {
			return false;
		}

		try {
			// On SQLException the trace is printed and false is returned, so the dialog stays open
			// and nothing is reported to the user.
			ContactsOperator.instance().add(getContent());
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean commitEditContact() {

		if (!checkFields()) {
			return false;
		}
		try {
			ContactStruct contact = getContent();
			ContactsOperator.instance().update(mPeopleId, contact);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Areas are checked in a fixed order and the first failure stops the check, so only one
	 * warning shows at a time. A failing email line also focuses and selects its own text.
	 */
	private boolean checkFields() {
		if (!nameArea.checkContent()) {
			warning(LanguageManager.CONTACT_EDITOR_NAME,
					LanguageManager.CONTACT_EDITOR_NAME_EMPTY);
			return false;
		}

		if (!phoneArea.checkContent()) {
			warning(LanguageManager.CONTACT_EDITOR_PHONE,
					LanguageManager.CONTACT_EDITOR_PHONE_INVALID);
			return false;
		}

		if (!emailArea.checkContent()) {
			warning(LanguageManager.CONTACT_EDITOR_EMAIL,
					LanguageManager.CONTACT_EDITOR_EMAIL_INVALID);
			return false;
		}

		if (!imArea.checkContent()) {
			warning(LanguageManager.CONTACT_EDITOR_IM,
					LanguageManager.CONTACT_EDITOR_IM_INVALID);
			return false;
		}
		return true;
	}

	/**
	 * Builds a fresh ContactStruct from the form on every call. Blank rows are skipped, so a row
	 * with only a type chosen adds nothing.
	 */
	private ContactStruct getContent() {
		ContactStruct contact = new ContactStruct();
		// name
		contact.setName(nameArea.getTextName());
		contact.firstName = nameArea.getFirstName();
		contact.lastName = nameArea.getLastName();

		contact.setBlocked(nameArea.getBlocked());
		// notes
		String notes = notesArea.getTextNotes();
		if (!StringUtil.isNullOrEmpty(notes)) {
			contact.setNotes(notes);
		}
		// birthday
		String birthday = birthdayArea.getTextBirthday();
		// The birthday area may hold its BIRTHDAY_TIP hint text when left empty; that text counts
		// as no birthday.
		if (!StringUtil.isNullOrEmpty(birthday)
				&& !BirthdayArea.BIRTHDAY_TIP.equals(birthday)) {
			contact.setBirthday(birthday);
		}
		// phones
		List<PhoneLine> phoneList = phoneArea.getPhoneList();
		for (PhoneLine phone : phoneList) {
			if (!StringUtil.isNullOrEmpty(phone.getPhoneNumber())) {
				contact.addPhone(phone.getPhoneNumber(), phone.getPhoneType(),
						null);
			}
		}
		// emails
		List<EmailLine> emailList = emailArea.getEmailList();
		for (EmailLine email : emailList) {
			if (!StringUtil.isNullOrEmpty(email.getContent())) {
				contact.addContactmethod(Contacts.KIND_EMAIL, email
						.getContent(), email.getEmailType(), null);
			}
		}
		// im
		List<IMLine> imList = imArea.getIMList();
		for (IMLine im : imList) {
			if (!StringUtil.isNullOrEmpty(im.getContent())) {
				ContactMethod cm = new ContactMethod();
				cm.setData(im.getContent());
				// The IM combo's code is stored as an encoded predefined protocol in the aux data
				// rather than as the method's type.
				cm.setAuxData(Contacts.ContactMethods
						.encodePredefinedImProtocol(im.getIMType()));
				cm.setKind(Contacts.KIND_IM);
				cm.setLabel(null);
				contact.addContactmethod(cm);
			}
		}
		// address
		List<AddressLine> addressList = addressArea.getAddressList();
		for (AddressLine address : addressList) {
			if (!StringUtil.isNullOrEmpty(address.getContent())) {
				contact.addContactmethod(Contacts.KIND_POSTAL, address
						.getContent(), address.getAddressType(), null);
			}
		}
		// postal
		for (PostalLine postal : postalArea.getPostalList()) {
			if (!StringUtil.isNullOrEmpty(postal.getContent())) {
				// Kind 7 is the same code that initContent's case 7 routes back to the postal
				// area, so these rows round-trip through it.
				contact.addContactmethod(7, postal.getContent(), postal.getPostalType(), null);
			}
		}
		// ringtone
		if (!StringUtil.isNullOrEmpty(ringtoneArea.getTextRingtone())) {
			contact.setRingtoneFile(ringtoneArea.getTextRingtone());
		}

		// org
		List<OrganizationLine> orgList = orgArea.getOrganizationList();
		for (OrganizationLine org : orgList) {
			// An organization row is kept when either the company or the job title is filled.
			if (!StringUtil.isNullOrEmpty(org.getCompany())
					|| !StringUtil.isNullOrEmpty(org.getJobTitle())) {
				contact.addOrganizationList(org.getOrganizationType(), null,
						org.getCompany(), org.getJobTitle());
			}
		}

		return contact;
	}

	/**
	 * Only edit mode loads data; in create mode each list area keeps the single blank row it was
	 * built with.
	 */
	private void initContent() {
		if (mState != STATE_EDIT) {
			return;
		}
		try {
			oldContact = ContactsOperator.instance().load(mPeopleId);
			// A missing record leaves the form blank while the dialog still opens in edit mode. The
			// SQLException below leaves the form blank and clears the state, so OK writes nothing.
			if (oldContact == null) {
				return;
			}
			nameArea.setTextName(oldContact.getName());
			nameArea.setFirstName(oldContact.firstName);
			nameArea.setLastName(oldContact.lastName);
			nameArea.setBlocked(oldContact.isBlocked());

			String notes = oldContact.getNotes();
			// Notes and birthday that are only whitespace are not copied into the form.
			if (notes != null && notes.trim().length() != 0) {
				notesArea.setTextNotes(notes);
			}
			String birthday = oldContact.getBirthdayString();
			if (birthday != null && birthday.trim().length() != 0) {
				birthdayArea.setTextBirthday(birthday);
			}
			if (oldContact.getRingtoneFile() != null) {
				ringtoneArea.setTextRingtone(oldContact.getRingtoneFile());
			}
			List<PhoneData> phones = oldContact.getPhoneList();
			phoneArea.addPhoneDataList(phones);
			List<OrganizationData> orgs = oldContact.getOrganizationList();
			orgArea.addOrganizationDataList(orgs);

			List<ContactMethod> contactMethods = oldContact
					.getContactmethodList();
			// Stored contact methods are split by kind into one list per area. A kind matching
			// none of the four cases is not shown in the form.
			if (contactMethods != null && contactMethods.size() > 0) {
				List<ContactMethod> emailsList = new LinkedList<ContactMethod>();
				List<ContactMethod> imsList = new LinkedList<ContactMethod>();
				List<ContactMethod> addresssList = new LinkedList<ContactMethod>();
				List<ContactMethod> postalList = new LinkedList<ContactMethod>();
				for (ContactMethod method : contactMethods) {
					switch (method.getKind()) {
					case Contacts.KIND_EMAIL:
						emailsList.add(method);
						break;
					case Contacts.KIND_IM:
						imsList.add(method);
						break;
					case Contacts.KIND_POSTAL:
						addresssList.add(method);
						break;
					case 7:
						postalList.add(method);
						break;
					}
				}
				emailArea.addEmailDataList(emailsList);
				imArea.addIMDataList(imsList);
				addressArea.addAddressDataList(addresssList);
				postalArea.addPostalDataList(postalList);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			mState = 0;
		}
	}

	/**
	 * Opens a modal warning with one OK button and blocks until it is dismissed.
	 */
	private void warning(String title, String message) {
		MessageDialog dialog = new MessageDialog(compArea.getShell(), title,
				null, message, MessageDialog.WARNING,
				new String[] { LanguageManager.CONTACT_EDITOR_OK }, 0);
		dialog.open();
	}

	/**
	 * Typical use is createContact(shell).open(); the record is written only when OK succeeds.
	 */
	public static ContactEditor createContact(Shell shell) {
		ContactEditor dialog = new ContactEditor(shell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.CONTACT_EDITOR_NEW_CONTACT;
		return dialog;
	}

	/**
	 * The record for peopleID is not loaded here but later, when open() builds the dialog area.
	 */
	public static ContactEditor editContact(Shell shell, int peopleID) {
		ContactEditor dialog = new ContactEditor(shell);
		dialog.mState = STATE_EDIT;
		dialog.windowTitle = LanguageManager.CONTACT_EDITOR_EDIT_CONTACT;
		dialog.mPeopleId = peopleID;
		return dialog;
	}

	/**
	 * Recomputes the scroll minimum from the content's preferred size so added rows can be
	 * scrolled to and removed rows leave no gap.
	 */
	@Override
	public void areaSizeChanged() {
		sc.setMinSize(compArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * whether this contact will be null,if all fields is null or empty then return true else
	 * return false
	 */
	private boolean isNullContact() {
		// Short-circuits as soon as one listed area reports content.
		if (nameArea.isNullName() && phoneArea.isNullPhone()
				&& emailArea.isNullEmail() && imArea.isNullIM()
				&& addressArea.isNullAddress() && orgArea.isNullOrg()
				&& birthdayArea.isNullBirthday() && notesArea.isNullNote()) {
			return true;
		}
		return false;
	}

}
