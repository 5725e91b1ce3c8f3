/*
 * Checks that a backup started on the phone and then cancelled leaves no backup file to fetch. The
 * test uses an ObexClientBackup subclass connected to a PhoneServer on port 3650 and reads the
 * backup status through BackupXmlBuilder.
 */
package oms.ods.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import phone.PhoneServer;

/**
 * A cancelled backup, through the client the wizard's working page uses.
 */
public class ObexClientBackupTest {

	private final BackupXmlBuilder mBuilder = new BackupXmlBuilder();

	/** The client connected as DoBackup connects it. */
	static class Client extends ObexClientBackup {
		Client() {
			// The constructor connects at once and fails the test when connect returns false.
			super(null);
			assertTrue(connect("127.0.0.1", 3650));
		}

		void close() {
			disconnect();
		}
	}

	@Test
	public void cancelledBackupLeavesThePhoneWithNoBackup() throws Exception {
		File folder = Files.createTempDirectory("phone").toFile();
		new File(folder, "contacts").mkdir();
		Files.write(new File(folder, "contacts/1").toPath(), new byte[] { 1 });
		PhoneServer phone = new PhoneServer(folder, 3650);
		phone.start();
		Client client = new Client();
		try {
			assertTrue(client.DoBackup(client.getBackupList(), null));
			// The status is compared as a number: 2 while the backup is under way, and 0 after the
			// cancel.
			assertEquals(2, mBuilder.buildBackupStatus(client.GetBackupStatus()).status);
			assertTrue(client.CancelBackup());
			assertEquals(0, mBuilder.buildBackupStatus(client.GetBackupStatus()).status);
			// GetBackupFile returns false because the cancelled backup left nothing to download.
			assertFalse(client.GetBackupFile(new File(folder, "cancelled.zip").getPath(), null));
		} finally {
			// The client disconnects before the server stops.
			client.close();
			phone.stop();
		}
	}
}
