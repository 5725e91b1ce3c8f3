package oms.ods.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oms.bru.services.BackupList;
import oms.bru.services.BackupListItem;
import oms.bru.services.BackupStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import phone.PhoneServer;

/**
 * Backup and restore with the phone stand-in, through the client the wizard's pages use.
 */
public class ObexClientBackupTest {

	private final BackupXmlBuilder mBuilder = new BackupXmlBuilder();

	private File mFolder;

	private PhoneServer mPhone;

	private Client mClient;

	/** The client connected as DoBackup connects it. */
	static class Client extends ObexClientBackup {
		Client() {
			super(null);
			assertTrue(connect("127.0.0.1", 3650));
		}

		void close() {
			disconnect();
		}
	}

	@Before
	public void startPhone() throws Exception {
		mFolder = Files.createTempDirectory("phone").toFile();
		write("contacts/1", "card one");
		write("contacts/2", "card two");
		write("notes/7", "a note");
		write("tasks/3", "a task");
		mPhone = new PhoneServer(mFolder, 3650);
		mPhone.start();
		mClient = new Client();
	}

	@After
	public void stopPhone() throws Exception {
		mClient.close();
		mPhone.stop();
	}

	@Test
	public void backupOfTwoComponentsZipsTheirFilesAndTheZipRestores() throws Exception {
		BackupList list = mBuilder.buildBackupList(mClient.getBackupList());
		assertEquals("[contacts [1, 2], tasks [3], notes [7]]", describe(list));
		list.listItem.remove(1);
		assertTrue(mClient.DoBackup(mBuilder.buildBackupListXml(list), null));
		BackupStatus status;
		int polls = 0;
		do {
			status = mBuilder.buildBackupStatus(mClient.GetBackupStatus());
			polls++;
		} while (status.status != 3 && polls < 10);
		assertEquals(3, status.status);
		assertEquals(100, status.totalPercent);
		File zip = new File(Files.createTempDirectory("pc").toFile(), "phone.zip");
		assertTrue(mClient.GetBackupFile(zip.getPath(), (position, length, read) -> {
		}));
		assertEquals("[contacts/, contacts/1, contacts/2, notes/, notes/7]", entries(zip).toString());

		new File(mFolder, "contacts/1").delete();
		write("contacts/2", "changed");
		assertTrue(mClient.DoUploadFile(zip.getPath(), null));
		assertArrayEquals("card one".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(mFolder, "contacts/1").toPath()));
		assertArrayEquals("card two".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(mFolder, "contacts/2").toPath()));
	}

	@Test
	public void cancelledBackupLeavesThePhoneWithNoBackup() throws Exception {
		assertTrue(mClient.DoBackup(mClient.getBackupList(), null));
		assertEquals(2, mBuilder.buildBackupStatus(mClient.GetBackupStatus()).status);
		assertTrue(mClient.CancelBackup());
		assertEquals(0, mBuilder.buildBackupStatus(mClient.GetBackupStatus()).status);
		assertFalse(mClient.GetBackupFile(new File(mFolder, "cancelled.zip").getPath(), null));
	}

	private void write(String name, String content) throws Exception {
		File file = new File(mFolder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String describe(BackupList list) {
		StringBuilder text = new StringBuilder();
		for (BackupListItem item : list.listItem) {
			text.append(text.length() == 0 ? "[" : ", ").append(item.id).append(" [");
			for (int i = 0; i < item.listItemEntry.size(); i++) {
				text.append(i == 0 ? "" : ", ").append(item.listItemEntry.get(i).id);
			}
			text.append("]");
		}
		return text.append("]").toString();
	}

	static Set<String> entries(File zip) throws Exception {
		Set<String> names = new TreeSet<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				names.add(entry.getName());
			}
		}
		return names;
	}
}
