package oms.ods.syncml.datastore.contacts;

import static oms.ods.syncml.datastore.ServerChanges.changes;
import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import oms.android.vdata.card.ContactStruct;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.datastore.ServerChanges;
import oms.ods.syncml.datastore.SlowSyncAddResult;
import oms.ods.syncml.db.TestDatabase;

public class ContactsStoreTest {

	/** Wired as ContactsPimSync wires it for a sync that is not with a phone. */
	private static GeneralPimSync pimSync(Connection conn) {
		return new GeneralPimSync(conn, "CONTACTS_SYNC_KEY", ContactsOperator.instance(), new VCardOperator(),
				"text/x-vcard") {
		};
	}

	@Test
	public void contactsAreStoredAndTheirChangesListedSinceTheLastSync() throws Exception {
		Connection conn = TestDatabase.connection();
		ContactsOperator contacts = ContactsOperator.instance();
		GeneralPimSync pim = pimSync(conn);
		ServerChanges.sync(pim, conn, 301);

		int kept = contacts.add(contact("Kept", "1"));
		int changed = contacts.add(contact("Changed", "2"));
		int deleted = contacts.add(contact("Deleted", "3"));
		assertEquals(changes("Add " + kept, "Add " + changed, "Add " + deleted), ServerChanges.sync(pim, conn, 301));

		ContactStruct update = contacts.load(changed);
		assertEquals("Changed", update.lastName);
		assertEquals("2", update.getPhoneList().get(0).getData());
		update.getPhoneList().get(0).setData("22");
		contacts.update(changed, update);
		contacts.delete(deleted);
		int added = contacts.add(contact("Added", "4"));
		assertEquals("22", contacts.load(changed).getPhoneList().get(0).getData());
		assertNull(contacts.load(deleted));
		assertEquals(changes("Delete c" + deleted, "Replace c" + changed, "Add " + added),
				ServerChanges.sync(pim, conn, 301));
	}

	@Test
	public void slowSyncFindsTheSameContactAlreadyStored() throws Exception {
		Connection conn = TestDatabase.connection();
		GeneralPimSync pim = pimSync(conn);
		int stored = ContactsOperator.instance().add(contact("Same", "555"));
		byte[] vcard = new VCardOperator().compose(contact("Same", "555"));

		SlowSyncAddResult same = pim.slowSyncAdd(vcard, 302);
		assertEquals(2, same.action);
		assertEquals(Integer.toString(stored), same.id);

		SlowSyncAddResult other = pim.slowSyncAdd(new VCardOperator().compose(contact("Same", "556")), 302);
		assertEquals(0, other.action);
		assertNotEquals(Integer.toString(stored), other.id);
	}

	private static ContactStruct contact(String lastName, String phone) {
		ContactStruct contact = new ContactStruct();
		contact.lastName = lastName;
		contact.firstName = "Ann";
		contact.addPhone(phone, 2, null);
		return contact;
	}
}
