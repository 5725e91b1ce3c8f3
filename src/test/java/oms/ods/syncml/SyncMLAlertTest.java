/*
 * Builds a server alert with SyncMLAlert.buildAlert and reads it back with parseAlert. The tests
 * check that the version digits, server id, each sync's path and type, and the vendor survive the
 * trip, including a null vendor.
 */
package oms.ods.syncml;

import static org.junit.Assert.*;

import org.junit.Test;

public class SyncMLAlertTest {

	@Test
	public void builtAlertParsesBackToServerIdPathsAndModes() {
		// Two items with different types and paths, so both the order of the parsed Syncs and each
		// type can be checked.
		SyncMLAlert.SyncItem[] items = {
				new SyncMLAlert.SyncItem(206, 1, "./contacts"),
				new SyncMLAlert.SyncItem(210, 1, "./sms/inbox") };
		SyncMLAlert.AlertInfo info = new SyncMLAlert.AlertInfo(1.1, 0, 0, 1,
				"server-uuid", items, "sampleserver", "", "nonce");

		SyncMLAlert.AlertInfo parsed = SyncMLAlert.parseAlert(SyncMLAlert.buildAlert(info));

		assertArrayEquals(info.digit, parsed.digit);
		assertEquals("server-uuid", parsed.Server_ID);
		// Expected to match the two items built above.
		assertEquals(2, parsed.getNum());
		assertEquals("./contacts", parsed.Syncs[0].Server_URI);
		assertEquals(206, parsed.Syncs[0].getType());
		assertEquals("./sms/inbox", parsed.Syncs[1].Server_URI);
		assertEquals(210, parsed.Syncs[1].getType());
		assertEquals("sampleserver", parsed.Vendor);
	}

	/** An alert without vendor data, which the vendor part may be, is built and parsed back. */
	@Test
	public void alertWithoutVendorDataIsBuilt() {
		SyncMLAlert.SyncItem[] items = { new SyncMLAlert.SyncItem(206, 1, "./contacts") };
		SyncMLAlert.AlertInfo info = new SyncMLAlert.AlertInfo(1.1, 0, 0, 1,
				"server-uuid", items, null, "", "nonce");

		SyncMLAlert.AlertInfo parsed = SyncMLAlert.parseAlert(SyncMLAlert.buildAlert(info));

		assertEquals("./contacts", parsed.Syncs[0].Server_URI);
		// A null vendor must come back as null, not as an empty string.
		assertNull(parsed.Vendor);
	}
}
