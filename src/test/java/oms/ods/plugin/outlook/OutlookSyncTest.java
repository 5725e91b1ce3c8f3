/*
 * Syncs the PC's contacts, tasks, notes and events with an emptied Outlook through OutlookSync,
 * one path at a time. After each round it reads both sides with items() and compares the sorted
 * descriptions. A second round changes items on each side and checks the changes arrive. A
 * separate test round-trips a contact with extra phone numbers through OutlookContactsComposer,
 * and a third drives a PhoneServer through ObexClientSyncMLServer. Each test runs with the default
 * time zone set to Europe/Berlin, so local() and the Date strings in the descriptions match on
 * both sides.
 */
package oms.ods.plugin.outlook;

import static oms.ods.syncml.datastore.contacts.ContactsStoreTest.contact;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.note.NoteStructure;
import oms.mapi.MapiOperator;
import oms.mapi.OutlookCalendarItem;
import oms.mapi.OutlookContactItem;
import oms.mapi.OutlookIdSyncKey;
import oms.mapi.OutlookNoteItem;
import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsComposer;
import oms.ods.plugin.outlook.server.CalendarOutlookServerPimSync;
import oms.ods.plugin.outlook.server.ContactsOutlookServerPimSync;
import oms.ods.plugin.outlook.server.NotesOutlookServerPimSync;
import oms.ods.plugin.outlook.server.TasksOutlookServerPimSync;
import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.ObexClientSyncMLServer;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.IPimSyncInterface;
import oms.ods.syncml.datastore.calendar.EventInterface;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.syncml.datastore.calendar.VEventOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.ContactsPimSync;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.datastore.notes.NotesInterface;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.ods.syncml.datastore.tasks.TasksInterface;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.syncml.datastore.tasks.VTaskOperator;
import oms.ods.syncml.db.TestDatabase;
import oms.ods.ui.calendar.CalendarUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import phone.PhoneServer;

/**
 * The PC's store, and the phone stand-in through the PC, synced with the Outlook stand-in
 * (ODS_OUTLOOK_STORE, set by the build). The sides are compared through their own sync data, read
 * in the PC's formats; the PC's store is shared with the other tests of the JVM, so every item it
 * holds is compared.
 */
public class OutlookSyncTest {

	/**
	 * One shared vCard parser and composer for building and describing contacts.
	 */
	private static final VCardOperator VCARD = new VCardOperator();

	/**
	 * Set before each test and restored after it, so the JVM's other tests keep their own default
	 * zone.
	 */
	private TimeZone savedZone;

	@Before
	public void setZone() {
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Describes a contact as its last name and its first phone's number; a contact with no phone
	 * makes get(0) throw.
	 */
	private static String contactOf(byte[] data) {
		ContactStruct contact = (ContactStruct) VCARD.parse(data);
		return contact.lastName + " " + contact.getPhoneList().get(0).getData();
	}

	/** The contact as Outlook holds it. */
	private static OutlookContactItem outlookContact(String lastName, String phone) {
		// Turns the contact into a vCard, then into the Outlook item that OutlookContactsComposer
		// parses from it.
		return (OutlookContactItem) new OutlookContactsComposer(false).parse(VCARD.compose(contact(lastName, phone)));
	}

	/**
	 * Returns null from every call, so it suits listener methods that return void or objects; a
	 * method with a primitive return would fail on unboxing.
	 */
	private static IServerSyncListener listener() {
		return (IServerSyncListener) Proxy.newProxyInstance(IServerSyncListener.class.getClassLoader(),
				new Class<?>[] { IServerSyncListener.class }, (proxy, method, args) -> null);
	}

	private static void sync(String path) {
		// The path doubles as the failure message; 0 is the result taken as success.
		assertEquals(path, 0, new OutlookSync(listener()).sync(path, 200).result);
	}

	/** What one side holds, each item read from its sync data and described, sorted. */
	private static List<String> items(IPimSyncInterface pim, Function<byte[], String> describe) throws Exception {
		List<String> items = new ArrayList<String>();
		// init() comes before reading keys and release() after, and both follow the order the
		// store expects; sorting makes the comparison independent of each side's item order.
		pim.init();
		for (IdSyncKey key : pim.getCurSyncKeys()) {
			items.add(describe.apply(pim.genAddItem(key.id).getContent()));
		}
		pim.release();
		Collections.sort(items);
		return items;
	}

	private static MapiOperator outlook(int folder) {
		// init, logon and openFolder run in this order before the folder is used; in this test
		// folder 1 holds contacts, 2 notes, 3 tasks and 4 events.
		MapiOperator mapi = new MapiOperator();
		mapi.init();
		mapi.logon();
		mapi.openFolder(folder);
		return mapi;
	}

	private static long local(int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds so equal arguments give equal instants; Calendar
		// months start at 0, hence month - 1.
		cal.clear();
		cal.set(year, month - 1, day, hour, minute);
		return cal.getTimeInMillis();
	}

	/**
	 * The event's repeat rule, its end given as the day of the last occurrence: the two sides
	 * write the same end differently (in UTC, or as the local time of that occurrence).
	 */
	private static String repeat(EventStruct event) {
		EventRecurrence rule = event.getRrules()[0];
		long until = CalendarUtils.parseUntilDateString(rule.until, event.getTimezone(), event.getAllDay());
		// Cleared so that rule.toString() leaves the end out and the date is appended in one
		// shared form.
		rule.until = null;
		if (until == 0) {
			return rule.toString();
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(event.getDtStart());
		// For a 09:00 start this is 32400000 ms. If the end parses to 23:59:59 UTC on 30 March
		// 2027, that is 01:59:59 on the 31st in Berlin, and less nine hours gives 2027-03-30. An
		// end written as 09:00 local on the 30th gives 00:00 that day, the same date.
		long timeOfDay = (start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE)) * 60000L;
		return rule + " to " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(until - timeOfDay));
	}

	@Test
	public void pcItemsGoToAnEmptyOutlookAndChangesComeBackBothWays() throws Exception {
		Connection conn = TestDatabase.connection();
		for (int folder = 1; folder <= 4; folder++) {
			// Empties all four Outlook folders so that afterwards Outlook holds only what the
			// syncs bring.
			outlook(folder).deleteAll();
		}
		Function<byte[], String> contactOf = OutlookSyncTest::contactOf;
		VTaskOperator vtask = new VTaskOperator(true);
		Function<byte[], String> taskOf = data -> {
			TaskStruct task = (TaskStruct) vtask.parse(data);
			// Date.toString depends on the default zone, which setZone fixed.
			return task.getTitle() + " " + new Date(task.getDueEnd());
		};
		VNotesOperator vnote = new VNotesOperator();
		Function<byte[], String> noteOf = data -> ((NoteStructure) vnote.parse(data)).getBody();
		VEventOperator vevent = new VEventOperator();
		Function<byte[], String> eventOf = data -> {
			EventStruct event = (EventStruct) vevent.parse(data);
			return event.getTitle() + " " + new Date(event.getDtStart()) + " " + new Date(event.getDtEnd())
					+ (event.getRrules() == null ? "" : " " + repeat(event));
		};

		// The ids returned are kept so the same contact and note can be updated in the second
		// round.
		int contact = ContactsOperator.instance().add(contact("Outlooker", "123"));
		TaskStruct task = new TaskStruct();
		task.setTitle("Report");
		task.setDueStart(local(2024, 5, 1, 9, 0));
		task.setDueEnd(local(2024, 5, 3, 17, 0));
		TasksOperator.instance().add(task);
		NoteStructure note = new NoteStructure();
		note.setBody("Milk");
		int noteId = NotesOperator.instance().add(note);
		// 2 March 2027 is a Tuesday, so the weekly Tuesday rule gives occurrences on 2, 9, 16, 23
		// and 30 March, each 30 minutes (1800000 ms) long.
		long start = local(2027, 3, 2, 9, 0);
		EventStruct event = new EventStruct();
		event.setTitle("Retro");
		event.setDtStart(start);
		event.setDtEnd(start + 1800000);
		event.setAllDay(false);
		event.setTimezone("Europe/Berlin");
		event.setDuration(new Dur(new Date(start), new Date(start + 1800000)).toString());
		event.setRrules(EventRecurrencOperator.getEventRecurrence("FREQ=WEEKLY;BYDAY=TU;UNTIL=20270330T235959Z"));
		EventOperator.instance().add(event);

		sync("./contacts");
		sync("./tasks");
		sync("./notes");
		sync("./event");
		// Each side is read through its own sync data; the PC side must hold the new item and
		// equal the Outlook side as a whole.
		List<String> contacts = items(ContactsPimSync.pimSync(false, conn), contactOf);
		assertTrue(contacts.contains("Outlooker 123"));
		assertEquals(contacts, items(ContactsOutlookServerPimSync.pimSync(false, conn), contactOf));
		List<String> tasks = items(new TasksInterface(conn), taskOf);
		assertTrue(tasks.contains("Report " + new Date(local(2024, 5, 3, 17, 0))));
		assertEquals(tasks, items(TasksOutlookServerPimSync.pimSync(conn), taskOf));
		List<String> notes = items(new NotesInterface(conn), noteOf);
		assertTrue(notes.contains("Milk"));
		assertEquals(notes, items(NotesOutlookServerPimSync.pimSync(conn), noteOf));
		// Events are compared only between the two sides, with no check for a single item.
		List<String> events = items(new EventInterface(conn), eventOf);
		assertEquals(events, items(CalendarOutlookServerPimSync.pimSync(conn), eventOf));

		// a change on each side: the PC's contact and note, Outlook's task and event, one new item
		// made in Outlook
		ContactsOperator.instance().update(contact, contact("Outlooker", "124"));
		// The PC changes the contact and the note, while Outlook changes the task and the event
		// and adds a contact and a note.
		note.setBody("Milk and bread");
		NotesOperator.instance().update(noteId, note);
		MapiOperator outlookContacts = outlook(1);
		outlookContacts.addContact(outlookContact("Madeinoutlook", "555"));
		MapiOperator outlookTasks = outlook(3);
		// Every Outlook task is scanned, and only the one with subject Report gets its due time
		// moved to 4 May 12:00.
		for (OutlookIdSyncKey key : outlookTasks.getItems()) {
			OutlookTaskItem item = outlookTasks.getTask(key.id);
			if ("Report".equals(item.Subject)) {
				item.setDueTime(local(2024, 5, 4, 12, 0));
				outlookTasks.updateTask(item);
			}
		}
		MapiOperator outlookEvents = outlook(4);
		for (OutlookIdSyncKey key : outlookEvents.getItems()) {
			OutlookCalendarItem item = outlookEvents.getCalendar(key.id);
			if ("Retro".equals(item.getSubject())) {
				item.setSubject("Team retro");
				outlookEvents.updateCalendar(item);
			}
		}
		MapiOperator outlookNotes = outlook(2);
		// noteOf compares bodies only; the subject is set as well.
		OutlookNoteItem madeNote = new OutlookNoteItem();
		madeNote.subject = "Call Bob";
		madeNote.body = "Call Bob";
		outlookNotes.addNote(madeNote);

		sync("./contacts");
		sync("./tasks");
		sync("./notes");
		sync("./event");
		contacts = items(ContactsPimSync.pimSync(false, conn), contactOf);
		assertTrue(contacts.contains("Outlooker 124"));
		assertTrue(contacts.contains("Madeinoutlook 555"));
		assertEquals(contacts, items(ContactsOutlookServerPimSync.pimSync(false, conn), contactOf));
		tasks = items(new TasksInterface(conn), taskOf);
		assertTrue(tasks.contains("Report " + new Date(local(2024, 5, 4, 12, 0))));
		assertEquals(tasks, items(TasksOutlookServerPimSync.pimSync(conn), taskOf));
		notes = items(new NotesInterface(conn), noteOf);
		assertTrue(notes.contains("Milk and bread"));
		assertTrue(notes.contains("Call Bob"));
		assertEquals(notes, items(NotesOutlookServerPimSync.pimSync(conn), noteOf));
		events = items(new EventInterface(conn), eventOf);
		// startsWith because each description continues with the times and the repeat rule; the
		// whole list is the failure message.
		assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("Team retro")));
		assertEquals(events, items(CalendarOutlookServerPimSync.pimSync(conn), eventOf));
	}

	/** Two home and two work numbers go to Outlook's second slots and come back from them. */
	@Test
	public void secondHomeAndWorkNumbersComeBackFromOutlook() {
		// The expected list shows the helper's own number coming back with type 2, beside the
		// added pairs of type 1 and type 3.
		ContactStruct contact = contact("Twophones", "100");
		contact.addPhone("201", 1, null);
		contact.addPhone("202", 1, null);
		contact.addPhone("301", 3, null);
		contact.addPhone("302", 3, null);
		OutlookContactsComposer composer = new OutlookContactsComposer(false);
		// Round trip vCard, Outlook item, Outlook's vCard and parsed contact; the numbers are
		// sorted as "type:number" so slot order does not matter.
		ContactStruct back = (ContactStruct) VCARD.parse(composer.compose(composer.parse(VCARD.compose(contact))));
		List<String> numbers = new ArrayList<String>();
		for (ContactStruct.PhoneData phone : back.getPhoneList()) {
			numbers.add(phone.getType() + ":" + phone.getData());
		}
		Collections.sort(numbers);
		assertEquals("[1:201, 1:202, 2:100, 3:301, 3:302]", numbers.toString());
	}

	/** The phone stand-in's contacts synced with Outlook through the PC. */
	@Test
	public void thePhoneSyncsWithOutlookThroughThePc() throws Exception {
		Connection conn = TestDatabase.connection();
		// A fresh folder per run holds the phone's properties and its contacts, one vCard file per
		// item.
		File folder = Files.createTempDirectory("phone").toFile();
		Files.write(new File(folder, "phone.properties").toPath(), "serialNumber=outlook-phone\n".getBytes());
		File phoneContacts = new File(folder, "contacts");
		phoneContacts.mkdir();
		File phoneItem = new File(phoneContacts, "a.vcf");
		Files.write(phoneItem.toPath(), VCARD.compose(contact("Phonemade", "700")));
		MapiOperator outlookContacts = outlook(1);
		outlookContacts.deleteAll();
		// Kept so its mobile number can be changed in Outlook before the second sync.
		OutlookContactItem made = outlookContact("Outlookmade", "800");
		outlookContacts.addContact(made);
		// one both hold already: the first (slow) sync pairs them instead of doubling it
		Files.write(new File(phoneContacts, "b.vcf").toPath(), VCARD.compose(contact("Bothhave", "900")));
		outlookContacts.addContact(outlookContact("Bothhave", "900"));

		PhoneServer phone = new PhoneServer(folder, 3650);
		phone.start();
		try {
			// The first sync must end with result 0, after which Outlook's contacts must equal the
			// phone's files one for one.
			assertEquals(0, new ObexClientSyncMLServer(2, listener()).sync("./contacts", 200).result);
			List<String> contacts = items(ContactsOutlookServerPimSync.pimSync(false, conn), OutlookSyncTest::contactOf);
			assertTrue(contacts.contains("Phonemade 700"));
			// Exactly one copy shows that the slow sync paired the item both sides held instead of
			// adding it twice.
			assertEquals(1, Collections.frequency(contacts, "Bothhave 900"));
			assertEquals(contacts, phoneItems(phoneContacts));

			// One change on each side: the phone's file and Outlook's item get new numbers.
			Files.write(phoneItem.toPath(), VCARD.compose(contact("Phonemade", "701")));
			made.MobileTelephoneNumber = "801";
			outlookContacts.updateContact(made);
			assertEquals(0, new ObexClientSyncMLServer(2, listener()).sync("./contacts", 200).result);
			contacts = items(ContactsOutlookServerPimSync.pimSync(false, conn), OutlookSyncTest::contactOf);
			assertTrue(contacts.contains("Phonemade 701"));
			assertTrue(contacts.contains("Outlookmade 801"));
			assertEquals(contacts, phoneItems(phoneContacts));
		} finally {
			// Stopped in finally so a failed assertion still frees the phone server.
			phone.stop();
		}
	}

	/**
	 * Describes every file in the folder the same way items() does, sorted, so the two lists can
	 * be compared.
	 */
	private static List<String> phoneItems(File folder) throws Exception {
		List<String> items = new ArrayList<String>();
		for (File file : folder.listFiles()) {
			items.add(contactOf(Files.readAllBytes(file.toPath())));
		}
		Collections.sort(items);
		return items;
	}
}
