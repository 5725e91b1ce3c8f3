/*
 * Runs one SyncML session per test between a DsOperator client and a SyncMLServer over the PC's
 * database. sync() wires them together, and MemoryDatastore plays the phone, working out its
 * changes from what each item held at the last sync. The tests check the outcome in the phone's
 * maps and in the MAP, DEVICES and DEVICE_SYNC_SOURCES tables. Each test uses its own device name,
 * so its mappings and anchors do not mix with the others.
 */
package oms.ods.syncml;

import static oms.ods.syncml.datastore.contacts.ContactsStoreTest.contact;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.note.NoteStructure;
import oms.ods.plugin.outlook.datastore.OutlookSyncItem;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.ods.syncml.datastore.notes.VNotesOperator;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.syncml.datastore.tasks.VTaskOperator;
import oms.ods.syncml.db.SyncTables;
import oms.ods.syncml.db.TestDatabase;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

import org.junit.Test;

/**
 * DsOperator against SyncMLServer over the PC's store, in-process: the client runs on its own
 * thread and every message is handed over through two semaphores, as SyncMLClient does.
 */
public class InProcessSyncTest {

	/**
	 * Shared vCard parser and composer for the contact tests.
	 */
	private static final VCardOperator VCARD = new VCardOperator();

	@Test
	public void twoWaySyncsMoveAddsThenAModifyAndADeleteEachWayAndStoreTheAnchors() throws Exception {
		// Called for its side effect of preparing the test database; the connection itself is
		// fetched again where needed.
		TestDatabase.connection();
		ContactsOperator contacts = ContactsOperator.instance();
		// Two PC contacts and three phone contacts; of each, one is later changed and one removed,
		// and the phone's third is later replaced with text that is not a vCard.
		int serverKept = contacts.add(contact("ServerKept", "100"));
		int serverGone = contacts.add(contact("ServerGone", "101"));
		MemoryDatastore phone = new MemoryDatastore("./contacts", VCARD);
		phone.items.put("1", VCARD.compose(contact("PhoneKept", "200")));
		phone.items.put("2", VCARD.compose(contact("PhoneGone", "201")));
		phone.items.put("3", VCARD.compose(contact("PhoneBroken", "202")));

		// null means the client threw nothing; result 0 is what syncEnd recorded.
		assertNull(sync("two-way", phone, 200));
		assertEquals(0, phone.result);
		assertEquals("PhoneKept", serverContact("two-way", "1").lastName);
		assertEquals("PhoneGone", serverContact("two-way", "2").lastName);
		// The phone's local ids of the PC's contacts, kept to check the second sync's Replace and
		// Delete.
		String keptLuid = phone.find("ServerKept");
		String goneLuid = phone.find("ServerGone");
		assertNotNull(keptLuid);
		assertNotNull(goneLuid);

		phone.items.put("1", VCARD.compose(contact("PhoneKept", "299")));
		phone.items.remove("2");
		// The PC refuses this one: its Replace status must name it, not settle the other Replace.
		phone.items.put("3", "not a vcard".getBytes());
		// The PC side's changes: a new number for one contact and a delete of the other.
		contacts.update(serverKept, contact("ServerKept", "199"));
		contacts.delete(serverGone);

		assertNull(sync("two-way", phone, 200));
		// Anchors matched, so the server ran the two-way sync asked for and not a slow one.
		assertEquals(200, phone.mode);
		assertEquals("299", serverContact("two-way", "1").getPhoneList().get(0).getData());
		assertNull(serverContact("two-way", "2"));
		assertEquals("PhoneBroken", serverContact("two-way", "3").lastName);
		// The refused Replace left the phone's last-synced copy unchanged, so the broken text
		// still counts as unsynced.
		assertFalse(Arrays.equals(phone.items.get("3"), phone.synced.get("3")));
		assertEquals("199", ((ContactStruct) VCARD.parse(phone.items.get(keptLuid))).getPhoneList().get(0).getData());
		assertFalse(phone.items.containsKey(goneLuid));
		// next equals last only when syncEnd(0) ran, and the server stored that same value as the
		// device's anchor.
		assertEquals(phone.next, phone.last);
		assertEquals(Long.toString(phone.next), query(
				"SELECT S.ARCHOR FROM DEVICE_SYNC_SOURCES S, DEVICES D WHERE S.DEVICE_ID=D.ID AND D.DEVICE_NAME=?",
				"two-way"));
	}

	@Test
	public void slowSyncMatchesAContactBothSidesHold() throws Exception {
		TestDatabase.connection();
		int stored = ContactsOperator.instance().add(contact("BothHold", "300"));
		MemoryDatastore phone = new MemoryDatastore("./contacts", VCARD);
		phone.items.put("1", VCARD.compose(contact("BothHold", "300")));

		// Mode 201 clears the phone's sync record, so every item is sent as an add, and the server
		// must pair it with the stored contact.
		assertNull(sync("slow", phone, 201));
		assertEquals(Integer.toString(stored), serverId("slow", "1"));
		assertEquals("1", phone.find("BothHold"));
		// One copy on the phone means the PC's contact was not sent back as a new item.
		assertEquals(1, phone.count("BothHold"));
	}

	/** A task with no PRIORITY, stored with priority 0, pairs with the phone's copy. */
	@Test
	public void slowSyncMatchesATaskWithoutPriorityBothSidesHold() throws Exception {
		TestDatabase.connection();
		VTaskOperator vtask = new VTaskOperator(false);
		byte[] taxes = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\nSUMMARY:File taxes\r\nEND:VTODO\r\nEND:VCALENDAR\r\n"
				.getBytes("UTF-8");
		// The task is stored from the same bytes the phone holds, so both sides start with the
		// same task.
		int stored = TasksOperator.instance().add(vtask.parse(taxes));
		MemoryDatastore phone = new MemoryDatastore("./tasks", vtask);
		phone.items.put("1", taxes);

		assertNull(sync("slow-task", phone, 201));
		assertEquals(Integer.toString(stored), serverId("slow-task", "1"));
		int copies = 0;
		for (byte[] item : phone.items.values())
			copies += "File taxes".equals(((TaskStruct) vtask.parse(item)).getTitle()) ? 1 : 0;
		assertEquals(1, copies);
	}

	@Test
	public void aSyncRefusedAtTheCredentialCheckEndsInDsException() throws Exception {
		TestDatabase.connection();
		MemoryDatastore phone = new MemoryDatastore("./contacts", VCARD);
		phone.items.put("1", VCARD.compose(contact("Refused", "400")));

		// The server URL is a name the server does not accept, so the client's sync throws.
		Exception failure = sync("refused", phone, 200, "no-such-server");
		assertTrue(failure instanceof DsException);
		// syncEnd(2) ran in the client thread's catch, and the anchor stayed at 0 because only
		// result 0 moves it.
		assertEquals(2, phone.result);
		assertEquals(0, phone.last);
	}

	@Test
	public void itemsLargerThanAMessageArriveWholeBothWays() throws Exception {
		TestDatabase.connection();
		VNotesOperator vnote = new VNotesOperator();
		// 9000 and 9500 CJK characters, each body far larger than the other side's content in the
		// other tests.
		String serverBody = body('\u4e2d', 9000);
		String phoneBody = body('\u6587', 9500);
		NotesOperator.instance().add(note(serverBody));
		MemoryDatastore phone = new MemoryDatastore("./notes", vnote);
		phone.items.put("1", vnote.compose(note(phoneBody)));

		assertNull(sync("large", phone, 200));
		// The phone's item "1" maps to a PC note, which must hold the whole phone body.
		NoteStructure stored = (NoteStructure) NotesOperator.instance().load(Integer.parseInt(serverId("large", "1")));
		assertTrue(phoneBody.equals(stored.body));
		boolean found = false;
		for (byte[] item : phone.items.values())
			found |= serverBody.equals(((NoteStructure) vnote.parse(item)).body);
		assertTrue(found);
	}

	/**
	 * Fills the text with one character and puts a space at index 70 and then every 71 characters;
	 * for length 150, at 70 and 141.
	 */
	private static String body(char c, int length) {
		char[] body = new char[length];
		Arrays.fill(body, c);
		for (int i = 70; i < length; i += 71)
			body[i] = ' ';
		return new String(body);
	}

	private static NoteStructure note(String body) {
		NoteStructure note = new NoteStructure();
		note.body = body;
		return note;
	}

	/**
	 * Returns the first column of the first row, or null when there is no row; closing the
	 * statement also closes its ResultSet.
	 */
	private static String query(String sql, String... params) throws Exception {
		PreparedStatement stat = TestDatabase.connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			stat.setString(i + 1, params[i]);
		ResultSet result = stat.executeQuery();
		String value = result.next() ? result.getString(1) : null;
		stat.close();
		return value;
	}

	/** The PC's id that the device's item is mapped to, null when none is. */
	private static String serverId(String device, String clientId) throws Exception {
		return query("SELECT M.SERVER_ITEM_ID FROM MAP M, DEVICE_SYNC_SOURCES S, DEVICES D "
				+ "WHERE M.DEVICE_SYNC_SOURCE_ID=S.ID AND S.DEVICE_ID=D.ID AND D.DEVICE_NAME=? AND M.CLIENT_ITEM_ID=?",
				device, clientId);
	}

	/**
	 * null when the phone's id has no mapping, as after a delete.
	 */
	static ContactStruct serverContact(String device, String clientId) throws Exception {
		String serverId = serverId(device, clientId);
		return serverId == null ? null : ContactsOperator.instance().load(Integer.parseInt(serverId));
	}

	/**
	 * User 1's uuid serves as the server URL that the server accepts.
	 */
	private static Exception sync(String device, MemoryDatastore phone, int mode) throws Exception {
		return sync(device, phone, mode, SyncTables.User.getUuid(1, TestDatabase.connection()));
	}

	/**
	 * One sync of the device's datastore against a new SyncMLServer; returns what the client
	 * threw, null when it ended normally.
	 */
	private static Exception sync(String device, MemoryDatastore phone, int mode, String serverUrl) throws Exception {
		// requestSm signals a request or the client's end to the server loop, and responseSm
		// signals the reply back; a semaphore's release happens before the matching acquire, which
		// makes the shared message slot visible across threads.
		Semaphore requestSm = new Semaphore(0);
		Semaphore responseSm = new Semaphore(0);
		// Single slots so the lambdas and the anonymous class can share mutable values across the
		// two threads.
		byte[][] message = new byte[1][];
		Exception[] failure = new Exception[1];
		ITransportAgent transport = new ITransportAgent() {
			public IResponse post(IRequest request) {
				message[0] = request.getBody();
				requestSm.release();
				responseSm.acquireUninterruptibly();
				// By now the server loop has replaced message[0] with the response bytes.
				return new SyncResponse(new ByteArrayInputStream(message[0]));
			}

			public void shutDown() {
			}
		};
		IDeviceInfo deviceInfo = () -> device;
		IProfile profile = (IProfile) Proxy.newProxyInstance(IProfile.class.getClassLoader(),
				new Class<?>[] { IProfile.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getServerUrl" -> serverUrl;
				case "getUserName", "getPassword" -> "a";
				case "getTransport" -> transport;
				case "getDeviceInfo" -> deviceInfo;
				case "isCanceled" -> false;
				default -> null;
				});

		phone.setSyncMode(mode);
		// A new anchor each sync, one past the last one stored on success.
		phone.next = phone.last + 1;
		Thread client = new Thread(() -> {
			try {
				new DsOperator(profile, 0).sync(phone);
				// syncEnd(0) only after sync returns; any exception is kept for the caller and
				// recorded as result 2.
				phone.syncEnd(0);
			} catch (Exception e) {
				failure[0] = e;
				phone.syncEnd(2);
			}
			// A null message after the release tells the server loop the client has finished.
			message[0] = null;
			requestSm.release();
		});
		client.start();

		IServerSyncListener listener = (IServerSyncListener) Proxy.newProxyInstance(
				IServerSyncListener.class.getClassLoader(), new Class<?>[] { IServerSyncListener.class },
				(proxy, method, args) -> null);
		SyncMLServer server = new SyncMLServer(1, listener);
		// The server handles one request per pass and stops when it reports finished or the client
		// has ended.
		while (!server.isFinished()) {
			requestSm.acquire();
			if (message[0] == null)
				break;
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			server.handleRequest(new ByteArrayInputStream(message[0]), response);
			message[0] = response.toByteArray();
			responseSm.release();
		}
		// Joined first so the client's result and anchor are final before the server ends its
		// side.
		client.join();
		server.syncEnd();
		return failure[0];
	}

	/**
	 * The device's store: items by local id, and the content each had at the last sync.
	 */
	private static class MemoryDatastore implements IDatastore {
		/**
		 * A TreeMap so ids are visited in string order, which sets the order of the adds and of
		 * find().
		 */
		final Map<String, byte[]> items = new TreeMap<String, byte[]>();
		/**
		 * The content of each item as of the last sync; prepareSync compares against it to find
		 * changes.
		 */
		final Map<String, byte[]> synced = new HashMap<String, byte[]>();
		final List<ISyncClientItem> changes = new LinkedList<ISyncClientItem>();
		/**
		 * Items sent and waiting for their status, keyed by source URI.
		 */
		final Map<String, ISyncClientItem> sent = new HashMap<String, ISyncClientItem>();
		/**
		 * Mappings for items the server added, passed to the client and emptied by delMap().
		 */
		final List<TagMapItem> maps = new ArrayList<TagMapItem>();
		final String serverUri;
		final IVDataOperator format;
		int mode;
		long last;
		long next;
		/**
		 * -1 until syncEnd records a result.
		 */
		int result = -1;
		/**
		 * New local ids start at 101, clear of the test's own ids; as strings "101" sorts between
		 * "1" and "2".
		 */
		int newId = 100;

		MemoryDatastore(String serverUri, IVDataOperator format) {
			this.serverUri = serverUri;
			this.format = format;
		}

		/** The local id of the first contact with this last name. */
		String find(String lastName) {
			for (Map.Entry<String, byte[]> item : items.entrySet()) {
				if (lastName.equals(((ContactStruct) format.parse(item.getValue())).lastName))
					return item.getKey();
			}
			return null;
		}

		int count(String lastName) {
			int count = 0;
			for (byte[] item : items.values())
				count += lastName.equals(((ContactStruct) format.parse(item)).lastName) ? 1 : 0;
			return count;
		}

		public int getSyncMode() {
			return mode;
		}

		public void setSyncMode(int mode) {
			this.mode = mode;
		}

		public long getLastAnchor() {
			return last;
		}

		public long getNextAnchor() {
			return next;
		}

		public void updateLastAnchor(long anchor) {
			last = anchor;
		}

		public String getName() {
			return "phone";
		}

		public String getServerUri() {
			return serverUri;
		}

		public int getNoc() {
			return changes.size();
		}

		public void prepareSync(TagDevInf serverInf) {
			// Modes 201, 203 and 205 forget the sync record, so every item counts as an add; 205
			// also empties the store, and 204 and 205 send nothing.
			if (mode == 201 || mode == 203 || mode == 205)
				synced.clear();
			if (mode == 205)
				items.clear();
			if (mode == 204 || mode == 205)
				return;
			// Deletes, then replaces, then adds, as GeneralDatastore lists them.
			for (String id : synced.keySet()) {
				if (!items.containsKey(id))
					changes.add(new OutlookSyncItem(id, null, null, ISyncClientItem.CMD_DELETE, null, 0));
			}
			for (String id : synced.keySet()) {
				if (items.containsKey(id) && !Arrays.equals(items.get(id), synced.get(id)))
					changes.add(new OutlookSyncItem(id, null, null, ISyncClientItem.CMD_REPLACE, items.get(id), 0));
			}
			for (String id : items.keySet()) {
				if (!synced.containsKey(id))
					changes.add(new OutlookSyncItem(id, null, null, ISyncClientItem.CMD_ADD, items.get(id), 0));
			}
		}

		public ISyncClientItem getNextSyncItem() {
			// First in, first out, in the order prepareSync queued.
			return changes.isEmpty() ? null : changes.remove(0);
		}

		public void putSentItem(ISyncClientItem item) {
			sent.put(item.getSrcLocUri(), item);
		}

		public void handleSyncingItemStatus(TagStatus status) {
			// A status with no source references applies to every sent item, read from a copy
			// because entries are removed while looping.
			for (String id : status.getSrcRef().isEmpty() ? new ArrayList<String>(sent.keySet()) : status.getSrcRef()) {
				ISyncClientItem item = sent.get(id);
				// The command must match, so a status for one command never settles an item sent
				// with another.
				if (item == null || !ISyncClientItem.CMD_STRING[item.getCmd()].equals(status.getCmd()))
					continue;
				sent.remove(id);
				// A failed item leaves sent but keeps its old synced copy, so it counts as changed
				// again next time.
				if (!status.isSuccess())
					continue;
				if (item.getCmd() == ISyncClientItem.CMD_DELETE)
					synced.remove(id);
				else
					synced.put(id, item.getContent());
			}
		}

		public int addItem(TagItem item) {
			// Recorded in both maps, so the server's item is not sent back as a phone change next
			// time, and mapped from the server's source URI to the new local id.
			String id = Integer.toString(++newId);
			byte[] data = ((TagDataBinary) item.getData()).data();
			items.put(id, data);
			synced.put(id, data);
			maps.add(new TagMapItem(new TagTarget(item.getSrcLocUri(), null), new TagSource(id, null)));
			return 201;
		}

		public int replaceItem(TagItem item) {
			String id = item.getTarLocUri();
			// A target the phone does not hold gets 404 and changes nothing.
			if (!items.containsKey(id))
				return 404;
			byte[] data = ((TagDataBinary) item.getData()).data();
			items.put(id, data);
			synced.put(id, data);
			return 200;
		}

		public int deleteItem(TagItem item) {
			synced.remove(item.getTarLocUri());
			// 404 when the item was already gone.
			return items.remove(item.getTarLocUri()) == null ? 404 : 200;
		}

		public List<TagMapItem> mappings() {
			return maps;
		}

		public void delMap() {
			maps.clear();
		}

		public void syncEnd(int result) {
			this.result = result;
			// The last anchor moves only on success, so after a failed sync the old anchor is sent
			// again.
			if (result == 0)
				last = next;
		}
	}
}
