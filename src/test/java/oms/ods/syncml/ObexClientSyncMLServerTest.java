/*
 * Checks a two-way contact sync between the PC side, ObexClientSyncMLServer, and a PhoneServer
 * running over a temporary folder. That folder holds the phone's settings file and a contacts
 * directory of vCard files. The test seeds one contact on each side and syncs, then edits both and
 * syncs again. Finally it marks the phone busy through its settings and expects the sync to fail
 * with status 417. Helpers rewrite the settings file, run one sync with a listener that ignores
 * every call, and find a phone item by parsing each vCard in the folder.
 */
package oms.ods.syncml;

import static oms.ods.syncml.datastore.contacts.ContactsStoreTest.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oms.android.vdata.card.ContactStruct;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.syncml.datastore.contacts.VCardOperator;
import oms.ods.syncml.db.TestDatabase;
import oms.ods.syncml.server.exception.SyncServerStatusException;

import org.junit.Test;

import phone.PhoneServer;

/**
 * Syncs of the PC's contacts with the phone stand-in over OBEX, the phone's side run by DsOperator
 * over the phone's folder.
 */
public class ObexClientSyncMLServerTest {

	/**
	 * One shared operator composes the vCard bytes written into the phone's folder and parses
	 * those read back from it.
	 */
	private static final VCardOperator VCARD = new VCardOperator();

	/**
	 * Written into phone.properties as the serial number, and used again to look up the
	 * server-side copy of the phone's item.
	 */
	private static final String SERIAL = "obex-sync";

	@Test
	public void twoWaySyncsCarryAddsThenAChangeEachWayAndABusyPhoneRefuses() throws Exception {
		// Called before the contacts operator is used; the returned connection is not kept.
		TestDatabase.connection();
		File folder = Files.createTempDirectory("phone").toFile();
		// The settings file is written before the phone server starts; an empty extra string
		// leaves only the serial line.
		settings(folder, "");
		new File(folder, "contacts").mkdir();
		File phoneItem = new File(folder, "contacts/a.vcf");
		Files.write(phoneItem.toPath(), VCARD.compose(contact("PhoneOwn", "200")));
		int pcId = ContactsOperator.instance().add(contact("PcOwn", "100"));

		PhoneServer phone = new PhoneServer(folder, 3650);
		// Started before any sync and stopped in the finally block, so a failed assertion does not
		// leave it running.
		phone.start();
		try {
			// After the first sync, the phone's a.vcf must be known under the serial, and PcOwn
			// must exist as a new file in the phone's folder.
			assertEquals(0, sync());
			assertEquals("PhoneOwn", InProcessSyncTest.serverContact(SERIAL, "a.vcf").lastName);
			// The added PC contact's file name is not fixed, so it is found by parsing each file.
			File pcItem = phoneFile(folder, "PcOwn");
			assertNotNull(pcItem);

			// The phone's file now holds 299 and the PC contact 199, so each side has one change
			// to carry to the other.
			Files.write(phoneItem.toPath(), VCARD.compose(contact("PhoneOwn", "299")));
			ContactsOperator.instance().update(pcId, contact("PcOwn", "199"));
			assertEquals(0, sync());
			assertEquals("299", InProcessSyncTest.serverContact(SERIAL, "a.vcf").getPhoneList().get(0).getData());
			// The same file found after the first sync must now hold 199, so the change was
			// written into it.
			assertEquals("199", ((ContactStruct) VCARD.parse(Files.readAllBytes(pcItem.toPath()))).getPhoneList().get(0).getData());

			// busy=true is set while the server is still running; fail() catches a sync that
			// returns instead of throwing.
			settings(folder, "busy=true\n");
			try {
				sync();
				fail();
			} catch (SyncServerStatusException e) {
				assertEquals(417, e.getStatus().getStatus());
			}
		} finally {
			phone.stop();
		}
	}

	/**
	 * Replaces the whole file each call, so an earlier extra setting is dropped unless passed
	 * again; ISO-8859-1 is the encoding of Java properties files.
	 */
	private static void settings(File folder, String more) throws Exception {
		Files.write(new File(folder, "phone.properties").toPath(),
				("serialNumber=" + SERIAL + "\n" + more).getBytes(StandardCharsets.ISO_8859_1));
	}

	private static int sync() throws Exception {
		// Every listener call returns null, so progress notifications are ignored.
		IServerSyncListener listener = (IServerSyncListener) Proxy.newProxyInstance(
				IServerSyncListener.class.getClassLoader(), new Class<?>[] { IServerSyncListener.class },
				(proxy, method, args) -> null);
		// 200 is the SyncML alert code for a two-way sync of the phone's ./contacts; the caller
		// gets the result field of the returned object.
		return new ObexClientSyncMLServer(1, listener).sync("./contacts", 200).result;
	}

	/** The phone's item holding the contact of this last name. */
	private static File phoneFile(File folder, String lastName) throws Exception {
		// Returns the first file whose parsed last name matches, or null when none does.
		for (File file : new File(folder, "contacts").listFiles()) {
			if (lastName.equals(((ContactStruct) VCARD.parse(Files.readAllBytes(file.toPath()))).lastName))
				return file;
		}
		return null;
	}
}
