/*
 * Checks the contact store on the database that TestDatabase shares across the test JVM. The first
 * test gives ServerChanges a factory that builds a contact from a last name, then loads the
 * changed and deleted records it reports. The second test stores a contact directly and offers
 * vCards of it to slow sync, once matching and once not.
 */
package oms.ods.syncml.datastore.contacts;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import oms.android.vdata.card.ContactStruct;
import oms.ods.syncml.datastore.GeneralPimSync;
import oms.ods.syncml.datastore.ServerChanges;
import oms.ods.syncml.datastore.SlowSyncAddResult;
import oms.ods.syncml.db.TestDatabase;

public class ContactsStoreTest {

	private static GeneralPimSync pimSync(Connection conn) {
		return ContactsPimSync.pimSync(false, conn);
	}

	@Test
	public void contactsAreStoredAndTheirChangesListedSinceTheLastSync() throws Exception {
		Connection conn = TestDatabase.connection();
		ContactsOperator contacts = ContactsOperator.instance();
		// The factory always sets phone 2, so the changed record below is checked for both its
		// last name and that phone.
		int[] changedAndDeleted = ServerChanges.checkChangesSinceLastSync(contacts, pimSync(conn), conn, 301,
				lastName -> contact(lastName, "2"));
		ContactStruct changed = contacts.load(changedAndDeleted[0]);
		assertEquals("changed", changed.lastName);
		assertEquals("2", changed.getPhoneList().get(0).getData());
		assertNull(contacts.load(changedAndDeleted[1]));
	}

	@Test
	public void slowSyncFindsTheSameContactAlreadyStored() throws Exception {
		Connection conn = TestDatabase.connection();
		GeneralPimSync pim = pimSync(conn);
		int stored = ContactsOperator.instance().add(contact("Same", "555"));

		// Same last name and phone as the stored contact: the expected result is action 2 carrying
		// the stored id, so no second record is made.
		SlowSyncAddResult same = pim.slowSyncAdd(new VCardOperator().compose(contact("Same", "555")), 302);
		assertEquals(2, same.action);
		assertEquals(Integer.toString(stored), same.id);

		// Only the phone differs, 556 against 555, so no match is expected: action 0 and an id
		// other than the stored one.
		SlowSyncAddResult other = pim.slowSyncAdd(new VCardOperator().compose(contact("Same", "556")), 302);
		assertEquals(0, other.action);
		assertNotEquals(Integer.toString(stored), other.id);
	}

	/**
	 * Every contact gets the first name Ann, so two contacts built here differ only in last name
	 * and phone.
	 */
	public static ContactStruct contact(String lastName, String phone) {
		ContactStruct contact = new ContactStruct();
		contact.lastName = lastName;
		contact.firstName = "Ann";
		contact.addPhone(phone, 2, null);
		return contact;
	}
}
