/*
 * Drives the sync dialogs end to end on the running program from OdsWindow.start, against a
 * PhoneServer that serves the files under a temporary folder. One subfolder holds each data type,
 * and tests write phone items there and count files there afterwards. Each test opens a screen
 * with show, runs sync to pick a device and maybe a mode, and then reads and closes the sync log
 * with log. SWT widgets are only read or changed inside display.syncExec or syncCall. Because the
 * phone and its folder last for the whole class, each test writes its items under its own data
 * type's subfolder.
 */
package oms.ods.ui;

import static oms.ods.syncml.datastore.contacts.ContactsStoreTest.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.note.NoteStructure;
import oms.mapi.MapiOperator;
import oms.mapi.OutlookIdSyncKey;
import oms.mapi.OutlookNoteItem;
import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.pdu.parse.PduUtilTest;
import oms.ods.protocol.message.MmXmlHelp;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.protocol.message.SmsStruct;
import oms.ods.protocol.message.SmsXml;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.VEventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.ods.syncml.datastore.tasks.VTaskOperator;
import oms.ods.syncml.db.MessageTables;
import oms.ods.ui.calendar.CalendarPanel;
import oms.ods.ui.calendar.views.EventShow;
import oms.ods.ui.contacts.ContactsPanel;
import oms.ods.ui.messages.MessagePanel;
import oms.ods.ui.notes.NotesPanel;
import oms.ods.ui.tasks.TasksPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

/**
 * Syncs run from the screens' sync buttons through SyncOperationUI: the device dialog, its
 * Advanced mode dialog, the progress window and the sync log, with the phone stand-in (one phone
 * for the class, each test on its own sources) and the Outlook stand-in (set up by the build).
 */
@Category(OdsWindow.class)
public class SyncWindowTest {

	/**
	 * One shared vCard codec: it composes the phone's contact files in the tests and parses them
	 * back in phoneContacts.
	 */
	private static final VCardOperator VCARD = new VCardOperator();

	private static OdsWindow program;

	private static SyncSourceButtons sources;

	private static File phoneFolder;

	private static PhoneServer phone;

	@BeforeClass
	public static void start() throws Exception {
		program = OdsWindow.start();
		// The predicate accepts any SyncSourceButtons, so the first one found holds the screen
		// buttons used by show.
		sources = program.find(SyncSourceButtons.class, buttons -> true);
		phoneFolder = Files.createTempDirectory("phone").toFile();
		// Starts the phone and waits for the connected status, so every test begins with a
		// connected phone.
		connect(true);
	}

	@AfterClass
	public static void stop() throws Exception {
		// connect replaces phone on each reconnect, so this stops whichever server was started
		// last.
		phone.stop();
	}

	/** No dialog left open by a failed test. */
	@After
	public void closeDialogs() throws Exception {
		// Runs on the display thread, since SWT shells may only be touched there; the main shell
		// is kept so the next test can still use the program.
		program.display.syncExec(() -> {
			for (Shell shell : program.display.getShells()) {
				if (shell != program.shell) {
					shell.close();
				}
			}
		});
	}

	/**
	 * Start (two-way) from the contacts screen: the first sync brings the phone's contacts in and
	 * sends the PC's to the phone, the log counting both; the next carries a change each way.
	 */
	@Test
	public void twoWayContactsSyncsBringThePhonesContactsAndCarryChanges() throws Exception {
		// Two contacts exist only on the phone and one only on the PC, so the first sync should
		// add two on the PC and one on the phone.
		phoneItem("contacts/1", VCARD.compose(contact("Phoneone", "100")));
		phoneItem("contacts/2", VCARD.compose(contact("Phonetwo", "200")));
		int pcId = ContactsOperator.instance().add(contact("Pcown", "300"));
		show(sources.mContactsButton, ContactsPanel.class);

		sync(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE, null);
		String log = log();
		// The log text holds "label value" lines, so each check looks for a label followed by a
		// space and its value.
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_SOURCE + " " + LanguageManager.CONTACT));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_RESULT + " " + LanguageManager.SUCCESSFULLY));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PCSUITE_ADD + " 2"));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PHONE_ADD + " 1"));
		// Column 1 of the contacts table, sorted, should now show all three contacts.
		rows(ContactsPanel.class, "[Pcown Ann, Phoneone Ann, Phonetwo Ann]");
		assertEquals("[Pcown 300, Phoneone 100, Phonetwo 200]", phoneContacts().toString());

		// Changes one contact on each side, so the second sync should report one modify on the PC
		// and one on the phone.
		phoneItem("contacts/1", VCARD.compose(contact("Phoneone", "101")));
		ContactsOperator.instance().update(pcId, contact("Pcown", "301"));
		sync(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE, null);
		log = log();
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_MODE + " " + LanguageManager.NORMAL_SYNC));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PCSUITE_MODIFY + " 1"));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PHONE_MODIFY + " 1"));
		assertEquals("[Pcown 301, Phoneone 101, Phonetwo 200]", phoneContacts().toString());
		// Column 2 holds the numbers, which show that the phone's change to 101 reached the PC and
		// the PC's 301 is also listed.
		rows(ContactsPanel.class, 2, "[101, 200, 301]");
	}

	/**
	 * Advanced, then Merge, from the calendar screen: the mode dialog opens on the device dialog
	 * and its Start waits for a mode; the slow sync pairs the event both sides hold, brings the
	 * phone's own in (shown on the screen) and sends the PC's own to the phone.
	 */
	@Test
	public void aSlowCalendarSyncPairsTheSharedEventAndBringsTheRest() throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		// Drops seconds and milliseconds; for example, 12:00:34.567 becomes 12:00:00.000, so times
		// survive the vCalendar round trip unchanged.
		long start = noon.getTimeInMillis() / 60000 * 60000;
		VEventOperator vevent = new VEventOperator();
		phoneItem("event/1", vevent.compose(event("Phonemeeting", start)));
		// Bothmeeting is at start plus one hour on both sides and Pcmeeting at plus two hours only
		// on the PC, so a slow sync should add one event each way and pair the shared one.
		phoneItem("event/2", vevent.compose(event("Bothmeeting", start + 3600000)));
		EventOperator.instance().add(event("Bothmeeting", start + 3600000));
		EventOperator.instance().add(event("Pcmeeting", start + 7200000));
		show(sources.mCalendarButton, CalendarPanel.class);

		sync(LanguageManager.CALENDAR_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE,
				LanguageManager.SyncModeSelectDialog_MERGE_SYNC);
		String log = log();
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_SOURCE + " " + LanguageManager.CALENDAR));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_MODE + " " + LanguageManager.SyncModeSelectDialog_MERGE_SYNC));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PCSUITE_ADD + " 1"));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PHONE_ADD + " 1"));
		// Waits until the calendar screen shows the event that came from the phone.
		program.find(EventShow.class, show -> show.isVisible() && "Phonemeeting".equals(show.getSubject()));
		List<String> titles = new ArrayList<String>();
		for (EventStruct event : EventOperator.instance().loadNormalEvents()) {
			titles.add(event.getTitle());
		}
		titles.sort(null);
		assertEquals("[Bothmeeting, Pcmeeting, Phonemeeting]", titles.toString());
		// Three files mean the shared event was paired and not copied a second time to the phone.
		assertEquals(3, new File(phoneFolder, "event").list().length);
	}

	/**
	 * The messages screen syncs the phone's folders, then each folder's SMS and MMS: the folders
	 * show with their counts, and the log lists each source.
	 */
	@Test
	public void aMessageSyncFillsTheFoldersAndTheirMessages() throws Exception {
		// Folder files are numbered 1 and 2, and the SMS and MMS paths below use that number as
		// their middle segment, which puts the SMS in the inbox and the MMS in the sent folder.
		phoneItem("msg_folders/1", MsgFolderXml.create(msgFolder(MessageTables.Folder.FOLDER_TYPE_INBOX)));
		phoneItem("msg_folders/2", MsgFolderXml.create(msgFolder(MessageTables.Folder.FOLDER_TYPE_SENT)));
		SmsStruct sms = new SmsStruct();
		sms.address = "+8613900000001";
		sms.body = "See you at eight";
		sms.type = 1; // received
		sms.sentDate = sms.revDate = 1300000000000L;
		phoneItem("sms/1/1", SmsXml.compose(sms));
		MmsStruct mms = new MmsStruct();
		mms.from = "+8613800000000";
		mms.subject = "Trip \u65c5\u884c"; // as the PDU says
		mms.date = 1300000050;
		// The MMS body is a PDU built by the PDU parser tests, and the subject set above is
		// expected to match what that PDU carries.
		mms.setPdu(PduUtilTest.pdu(false));
		phoneItem("mms/2/1", MmXmlHelp.create(mms));
		show(sources.mMsgButton, MessagePanel.class);

		sync(LanguageManager.MESSAGING_SYNC_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE, null);
		String log = log();
		// The folders block must appear in this exact order, with newlines between lines: source,
		// merge mode, success and two folders added on the PC.
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_SOURCE + " " + LanguageManager.MESSAGE_FOLDERS + "\n"
				+ LanguageManager.SYNCLOG_SYNC_MODE + " " + LanguageManager.SyncModeSelectDialog_MERGE_SYNC + "\n"
				+ LanguageManager.SYNCLOG_SYNC_RESULT + " " + LanguageManager.SUCCESSFULLY + "\n"
				+ LanguageManager.SYNCLOG_PCSUITE_ADD + " 2"));
		// The SMS and MMS sources are logged as the message type, a tab and then the folder name,
		// one source for each folder that holds messages.
		assertTrue(log, log.contains(LanguageManager.SYNC_DIALOG_SMS + "\t" + LanguageManager.MESSAGING_FOLDER_INBOX));
		assertTrue(log, log.contains(LanguageManager.SYNC_DIALOG_MMS + "\t" + LanguageManager.MESSAGING_FOLDER_SENT));
		org.eclipse.swt.widgets.List folders = program.find(org.eclipse.swt.widgets.List.class,
				list -> list.getParent() instanceof MessagePanel);
		// Each folder name carries its message count in brackets, one message in each here.
		assertEquals(Arrays.asList(LanguageManager.MESSAGING_FOLDER_INBOX + " (1)", LanguageManager.MESSAGING_FOLDER_SENT + " (1)"),
				Arrays.asList(program.display.syncCall(folders::getItems)));
		program.display.syncExec(() -> {
			// Selecting index 1, the sent folder, and firing the selection event by hand, since
			// setSelection alone sends no event.
			folders.setSelection(1);
			folders.notifyListeners(SWT.Selection, new Event());
		});
		// Column 2 of the message table should then list only the MMS subject.
		rows(MessagePanel.class, 2, "[" + mms.subject + "]");
	}

	/**
	 * Cancel in the progress window of a long tasks sync: the window closes, the log says
	 * cancelled; the next sync completes, leaving each task once on each side.
	 */
	@Test
	public void aCancelledSyncEndsCancelledAndTheNextCompletes() throws Exception {
		VTaskOperator vtask = new VTaskOperator(true);
		// Three hundred tasks make the sync last long enough to press Cancel while it is still
		// running.
		for (int i = 0; i < 300; i++) {
			TaskStruct task = new TaskStruct();
			task.setTitle("Task " + i);
			phoneItem("tasks/" + i, vtask.compose(task));
		}
		show(sources.mTasksButton, TasksPanel.class);

		sync(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE, null);
		// The progress window's "added" label appears once items start to flow, and its shell is
		// the window that holds Cancel.
		Label added = program.find(Label.class, label -> label.getText().startsWith(LanguageManager.SyncProgressListener_ADD + " "));
		Shell progress = program.display.syncCall(added::getShell);
		press(progress, LanguageManager.SyncProgressListener_CANCEL);
		String log = log();
		// Waiting for the log first guarantees the cancelled sync has finished before the progress
		// window is checked as disposed.
		assertTrue(program.display.syncCall(progress::isDisposed));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_RESULT + " " + LanguageManager.USER_INTERRUPTED));

		sync(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_PHONE, null);
		log = log();
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_SYNC_RESULT + " " + LanguageManager.SUCCESSFULLY));
		// Waits until the tasks table holds exactly 300 rows, and the phone folder must also hold
		// 300 files, so nothing from the cancelled run was duplicated.
		program.find(Table.class, table -> table.getParent() instanceof TasksPanel && table.getItemCount() == 300);
		assertEquals(300, new File(phoneFolder, "tasks").list().length);
	}

	/**
	 * The phone missing: the dialog offers it disabled, and Start and Advanced, until it connects.
	 * Busy: the busy message. A path with no data store (bookmarks of the phone with Outlook) still
	 * ends the sync and closes its progress window.
	 */
	@Test
	public void aMissingOrBusyPhoneAndAPathWithNoStore() throws Exception {
		// Stops the phone and acknowledges the disconnect message before the device dialog opens.
		connect(false);
		show(sources.mContactsButton, ContactsPanel.class);
		program.click(program.find(ODSButton.class, button -> button.isVisible()
				&& LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP.equals(button.getToolTipText())));
		Button withPhone = program.find(Button.class, button -> LanguageManager.SYNC_PC_WITH_PHONE.equals(button.getText()));
		Shell dialog = program.display.syncCall(withPhone::getShell);
		Button start = program.find(Button.class, button -> button.getShell() == dialog
				&& LanguageManager.SYNC_SELECT_START_SYNC.equals(button.getText()));
		Button advanced = program.find(Button.class, button -> button.getShell() == dialog
				&& LanguageManager.SYNC_SELECT_ADVANCED.equals(button.getText()));
		// With no phone connected, the phone choice and both buttons must be disabled.
		assertFalse(program.display.syncCall(() -> withPhone.isEnabled() || start.isEnabled() || advanced.isEnabled()));
		connect(true);
		// Waits inside the same open dialog until the phone choice becomes enabled by the
		// reconnect.
		program.find(Button.class, button -> button == withPhone && withPhone.isEnabled());
		select(withPhone);
		assertTrue(program.display.syncCall(() -> start.isEnabled() && advanced.isEnabled()));

		// A phone.properties file with busy=true in the phone folder makes the phone answer busy,
		// so pressing Start should show the busy label.
		Files.write(new File(phoneFolder, "phone.properties").toPath(), "busy=true\n".getBytes(StandardCharsets.ISO_8859_1));
		try {
			program.click(start);
			program.find(Label.class, label -> LanguageManager.PHONE_BUSY.equals(label.getText()));
		} finally {
			// Deleting the file in finally keeps the phone from answering busy in later tests,
			// even if the wait fails.
			new File(phoneFolder, "phone.properties").delete();
		}

		// Closes the busy message and the device dialog so that only the main shell remains for
		// the wait below.
		closeDialogs();
		List<Integer> ended = new CopyOnWriteArrayList<Integer>();
		// Calls syncSpecific directly with the single path "./bookmark"; the callback records the
		// size of the result list, and the CopyOnWriteArrayList lets the callback add while the
		// waiting predicate reads.
		program.display.syncExec(() -> new SyncOperationUI(SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK).syncSpecific(program.shell,
				new String[] { "./bookmark" }, (abort, type, results) -> ended.add(results.size()),
				SyncOperationUI.SYNC_TYPE_DEVICE_WITH_OUTLOOK, 200));
		// Waits until the main shell is the only shell left and the callback has run once, meaning
		// the progress window has closed.
		program.find(Shell.class, shell -> shell == program.shell && program.display.getShells().length == 1 && ended.size() == 1);
		// Exactly one end call with an empty result list.
		assertEquals(Arrays.asList(0), ended);
	}

	/**
	 * Outlook is offered (reg answers installed): the notes screen syncs the PC's notes with the
	 * Outlook stand-in, each side getting the other's; then the phone's notes with Outlook.
	 */
	@Test
	public void notesSyncWithOutlookThenThePhoneWithOutlook() throws Exception {
		MapiOperator outlook = new MapiOperator();
		outlook.init();
		outlook.logon();
		// Clears the Outlook folder opened here so that only this test's note is in it.
		outlook.openFolder(2);
		outlook.deleteAll();
		OutlookNoteItem outlookNote = new OutlookNoteItem();
		outlookNote.subject = outlookNote.body = "Outlook note";
		outlook.addNote(outlookNote);
		NoteStructure pcNote = new NoteStructure();
		pcNote.setBody("PC note");
		NotesOperator.instance().add(pcNote);
		NoteStructure phoneNote = new NoteStructure();
		phoneNote.setBody("Phone note");
		phoneItem("notes/1", new VNotesOperator().compose(phoneNote));
		show(sources.mNotesButton, NotesPanel.class);

		sync(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PC_WITH_OUTLOOK, null);
		String log = log();
		// PC with Outlook: the Outlook note is added on the PC, and the PC note is added in
		// Outlook.
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PCSUITE_ADD + " 1"));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_OUTLOOK_ADD + " 1"));
		rows(NotesPanel.class, "[Outlook note, PC note]");
		assertEquals("[Outlook note, PC note]", outlookNotes(outlook).toString());

		sync(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP, LanguageManager.SYNC_PHONE_WITH_OUTLOOK, null);
		log = log();
		// Phone with Outlook: the phone note is added in Outlook, and both Outlook notes are added
		// to the phone, giving three phone files.
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_OUTLOOK_ADD + " 1"));
		assertTrue(log, log.contains(LanguageManager.SYNCLOG_PHONE_ADD + " 2"));
		assertEquals("[Outlook note, PC note, Phone note]", outlookNotes(outlook).toString());
		assertEquals(3, new File(phoneFolder, "notes").list().length);
	}

	/** Starts or stops the phone stand-in and waits for the status; closes the disconnect dialog. */
	private static void connect(boolean connected) throws Exception {
		if (connected) {
			// Restarting builds a new server on the same folder, so items written earlier are
			// still served.
			phone = new PhoneServer(phoneFolder, 3650);
			phone.start();
			// Waits for the status label to read connected before any test continues.
			program.find(CLabel.class, label -> LanguageManager.CONNECTED.equals(label.getText()));
		} else {
			phone.stop();
			Label message = program.find(Label.class,
					label -> LanguageManager.PHONE_DISCONNECTED_MESSAGE.equals(label.getText()));
			// The disconnect message opens once the phone stops, and OK is pressed on its own
			// shell.
			press(program.display.syncCall(message::getShell), LanguageManager.LABEL_OK);
		}
	}

	/**
	 * Writes one phone item; for example, "tasks/5" becomes the file tasks/5 in the phone folder,
	 * with its parent folders created as needed.
	 */
	private static void phoneItem(String path, byte[] data) throws Exception {
		File file = new File(phoneFolder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Opens the source's screen afresh. */
	private static void show(ODSButton source, Class<? extends Control> screen) throws Exception {
		// Clicks some other source first, contacts or else notes, so that clicking the source
		// again rebuilds its screen instead of leaving a stale view.
		program.click(source == sources.mContactsButton ? sources.mNotesButton : sources.mContactsButton);
		program.click(source);
		program.find(screen, Control::isVisible);
	}

	/**
	 * Presses the screen's sync button, chooses the device and presses Start, or Advanced: then
	 * the mode dialog, on the device dialog, keeps open on Start until the mode is chosen.
	 */
	private static void sync(String syncTooltip, String device, String mode) throws Exception {
		program.click(program.find(ODSButton.class,
				button -> button.isVisible() && syncTooltip.equals(button.getToolTipText())));
		// Waits for an enabled radio with the device's text, and its shell is the device dialog.
		Button deviceRadio = program.find(Button.class, button -> device.equals(button.getText()) && button.isEnabled());
		Shell dialog = program.display.syncCall(deviceRadio::getShell);
		select(deviceRadio);
		// With no mode given, Start runs the sync in whatever mode the dialog uses by default.
		if (mode == null) {
			press(dialog, LanguageManager.SYNC_SELECT_START_SYNC);
			return;
		}
		press(dialog, LanguageManager.SYNC_SELECT_ADVANCED);
		Button modeRadio = program.find(Button.class, button -> mode.equals(button.getText()));
		Shell modeDialog = program.display.syncCall(modeRadio::getShell);
		// The mode dialog must open as a child of the device dialog.
		assertEquals(dialog, program.display.syncCall(modeDialog::getParent));
		press(modeDialog, LanguageManager.SYNC_SELECT_START_SYNC);
		// Start with no mode chosen must leave the mode dialog open; only after a mode is chosen
		// does Start begin the sync.
		assertFalse(program.display.syncCall(modeDialog::isDisposed));
		select(modeRadio);
		press(modeDialog, LanguageManager.SYNC_SELECT_START_SYNC);
	}

	/**
	 * Marks the radio and fires its selection event on the display thread, because setSelection
	 * alone does not notify listeners.
	 */
	private static void select(Button radio) {
		program.display.syncExec(() -> {
			radio.setSelection(true);
			radio.notifyListeners(SWT.Selection, new Event());
		});
	}

	/**
	 * Matches the button by its shell as well as its text, since the same button text can appear
	 * in more than one open dialog.
	 */
	private static void press(Shell dialog, String text) throws Exception {
		program.click(program.find(Button.class, button -> button.getShell() == dialog && text.equals(button.getText())));
	}

	/** Waits for the sync log and closes it: its rows but the times, one "label value" line each. */
	private static String log() throws Exception {
		Shell log = program.find(Shell.class, shell -> LanguageManager.SYNCLOG_TITLE.equals(shell.getText()));
		String rows = program.display.syncCall(() -> {
			StringBuilder text = new StringBuilder();
			List<Control> labels = new ArrayList<Control>();
			collectLabels(log, labels);
			// Labels are taken in pairs of name and value, and an unpaired last label is dropped;
			// for example, the labels Source, Contacts, Start time and 10:00 give only "Source
			// Contacts".
			for (int i = 0; i + 1 < labels.size(); i += 2) {
				String label = ((Label) labels.get(i)).getText();
				// Skips empty names and the start and end times, which change on every run.
				if (!label.isEmpty() && !label.equals(LanguageManager.SYNCLOG_START_TIME) && !label.equals(LanguageManager.SYNCLOG_END_TIME)) {
					text.append(label).append(' ').append(((Label) labels.get(i + 1)).getText()).append('\n');
				}
			}
			return text.toString();
		});
		// Closing the log here lets the next sync open a fresh log, which the next wait finds.
		press(log, LanguageManager.LABEL_OK);
		return rows;
	}

	/**
	 * Collects labels depth first in child order, which keeps each name next to its value for the
	 * pairing in log.
	 */
	private static void collectLabels(Composite parent, List<Control> labels) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				labels.add(child);
			} else if (child instanceof Composite) {
				collectLabels((Composite) child, labels);
			}
		}
	}

	/** Waits for the screen's table to list these names or titles (column 1), sorted. */
	private static void rows(Class<? extends Composite> screen, String rows) throws Exception {
		rows(screen, 1, rows);
	}

	private static void rows(Class<? extends Composite> screen, int column, String rows) throws Exception {
		List<String> found = new ArrayList<String>();
		try {
			// The predicate reads the rows each time it is asked and is true once the sorted rows,
			// as a list string such as "[a, b]", equal the expected text.
			program.find(Table.class, table -> {
				if (!screen.isInstance(table.getParent())) {
					return false;
				}
				// Clears the list on each check, so that after a failed wait it holds only the
				// rows seen last.
				found.clear();
				for (TableItem item : table.getItems()) {
					found.add(item.getText(column));
				}
				found.sort(null);
				return rows.equals(found.toString());
			});
		} catch (AssertionError e) {
			// Turns a failed wait into an equality failure that shows the expected rows against
			// those last found.
			assertEquals(rows, found.toString());
		}
	}

	/** The phone's contacts: last name and phone number, sorted. */
	private static List<String> phoneContacts() throws Exception {
		List<String> contacts = new ArrayList<String>();
		for (File file : new File(phoneFolder, "contacts").listFiles()) {
			ContactStruct contact = (ContactStruct) VCARD.parse(Files.readAllBytes(file.toPath()));
			// Each contact is read as its last name and first phone number, so the list compares
			// directly with strings such as "Pcown 300".
			contacts.add(contact.lastName + " " + contact.getPhoneList().get(0).getData());
		}
		contacts.sort(null);
		return contacts;
	}

	private static List<String> outlookNotes(MapiOperator outlook) {
		List<String> notes = new ArrayList<String>();
		for (OutlookIdSyncKey key : outlook.getItems()) {
			// Reads each note's body by its id, and the result is sorted so that it compares
			// independently of item order.
			notes.add(outlook.getNote(key.id).body);
		}
		notes.sort(null);
		return notes;
	}

	private static EventStruct event(String title, long start) {
		EventStruct event = new EventStruct();
		event.setTitle(title);
		event.setDtStart(start);
		// Each event lasts 30 minutes (1800000 ms), stored both as the end time and as a Dur
		// string, in the default time zone.
		event.setDtEnd(start + 1800000);
		event.setAllDay(false);
		event.setTimezone(TimeZone.getDefault().getID());
		event.setDuration(new Dur(new Date(start), new Date(start + 1800000)).toString());
		return event;
	}

	private static MsgFolderStruct msgFolder(int type) {
		MsgFolderStruct folder = new MsgFolderStruct();
		folder.type = type;
		// The name is "F" followed by the type, so two folders of different types get different
		// names.
		folder.name = "F" + type;
		return folder;
	}
}
