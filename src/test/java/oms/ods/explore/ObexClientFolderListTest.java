package oms.ods.explore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oms.ods.obex.client.BaseObexClientImp;

import org.junit.Test;

import phone.PhoneServer;

/**
 * The phone's file tree through the folder-browsing client, as FileExplorer drives it.
 */
public class ObexClientFolderListTest {

	private final FolderListXmlParser mParser = new FolderListXmlParser();

	private final BaseObexClientImp.WorkListener mListener = (position, length, read) -> {
	};

	@Test
	public void listPullPushAndDeleteChangeThePhoneFolder() throws Exception {
		File phone = phoneFolder();
		File sdcard = new File(phone, "files/sdcard");
		File pushed = pcFile();
		File pc = pushed.getParentFile();

		PhoneServer server = new PhoneServer(phone, 3650);
		server.start();
		ObexClientFolderList client = new ObexClientFolderList();
		try {
			assertTrue(client.connectPhone());
			FileStruct root = new FileStruct(null, "", true);
			assertEquals("[/sdcard/]", list(client, root));
			FileStruct card = root.getChildFiles()[0];
			assertEquals("[/sdcard/a.txt 12, /sdcard/empty/]", list(client, card));
			assertEquals("[]", list(client, card.getChildFiles()[1]));

			assertTrue(client.setPath(card.getPath(), false, false));
			File pulled = new File(pc, "pulled/a.txt");
			assertTrue(client.getFile("a.txt", pulled.getPath(), mListener));
			assertEquals("on the phone", new String(Files.readAllBytes(pulled.toPath()), StandardCharsets.UTF_8));

			assertTrue(client.putFile(pushed.getPath(), mListener));
			assertArrayEquals(Files.readAllBytes(pushed.toPath()), Files.readAllBytes(new File(sdcard, "b.txt").toPath()));

			assertTrue(client.delete("a.txt"));
			assertFalse(new File(sdcard, "a.txt").exists());
			assertEquals("[/sdcard/b.txt 11, /sdcard/empty/]", list(client, card));
		} finally {
			client.disconnectPhone();
			server.stop();
		}
	}

	/** A phone whose card holds a.txt and an empty folder. */
	static File phoneFolder() throws IOException {
		File phone = Files.createTempDirectory("phone").toFile();
		File sdcard = new File(phone, "files/sdcard");
		new File(sdcard, "empty").mkdirs();
		Files.write(new File(sdcard, "a.txt").toPath(), "on the phone".getBytes(StandardCharsets.UTF_8));
		return phone;
	}

	/** b.txt in a new folder of the PC. */
	static File pcFile() throws IOException {
		File file = new File(Files.createTempDirectory("pc").toFile(), "b.txt");
		Files.write(file.toPath(), "from the pc".getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The folder's listing, parsed as FileExplorer parses it: paths, and sizes of files. */
	private String list(ObexClientFolderList client, FileStruct folder) {
		List<String> files = new ArrayList<String>();
		for (FileStruct file : mParser.buildDataFromXml(folder, client.listFolder(folder.getAbsolutePath()))
				.getChildFiles()) {
			files.add(file.getPath() + (file.isDirectory() ? "" : " " + file.length()));
		}
		return files.toString();
	}
}
