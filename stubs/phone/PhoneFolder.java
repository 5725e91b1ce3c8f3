/*
 * Part of the phone stand-in: the folder that holds the phone's data, filled by a user or a test.
 *   phone.properties  the phone's settings, read afresh at each use (keys and defaults below)
 *   messages/         queued phone messages: each file one <Message> element, sent in name order
 *                     with the next heartbeat, then deleted
 *   contacts/, ...    the items of each sync path (./contacts), one file per item, named by its id;
 *                     also the components of a backup, their files its entries
 *   files/            the phone's file tree for folder browsing: its root /, e.g. files/sdcard/
 *   music/            the tracks sent from iTunes: music/<playlist>/<file name>
 *   .state/           kept by the stand-in: the state of each sync path after its last sync
 *   firmware/         kept by the stand-in: the supk update packages the program sent, by name
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

class PhoneFolder {
	static final String MANUFACTURER = "manufacturer";
	static final String MODEL = "model";
	static final String SERIAL_NUMBER = "serialNumber";
	static final String SOFTWARE_VERSION = "softwareVersion";
	static final String SOFTWARE_DATE = "softwareDate";
	static final String BUILD_VERSION = "buildVersion";
	/** Free bytes on the SD card; 0 means no card. */
	static final String SDCARD_FREE = "sdcardFree";
	/** true: the phone keeps a contact's name in one field. */
	static final String CONTACTS_NAME_ONE_FIELD = "contactsNameOneField";

	/** true: a sync is answered busy. */
	static final String BUSY = "busy";

	private static final Properties DEFAULTS = new Properties();
	static {
		DEFAULTS.setProperty(MANUFACTURER, "Phone stand-in");
		DEFAULTS.setProperty(MODEL, "Phone");
		DEFAULTS.setProperty(SERIAL_NUMBER, "0123456789");
		DEFAULTS.setProperty(SOFTWARE_VERSION, "1.0");
		DEFAULTS.setProperty(SOFTWARE_DATE, "20090101");
		DEFAULTS.setProperty(BUILD_VERSION, "1.0");
		DEFAULTS.setProperty(SDCARD_FREE, "1073741824");
		DEFAULTS.setProperty(CONTACTS_NAME_ONE_FIELD, "false");
		DEFAULTS.setProperty(BUSY, "false");
	}

	private final File mFolder;

	PhoneFolder(File folder) {
		mFolder = folder;
	}

	String setting(String key) throws IOException {
		Properties settings = new Properties(DEFAULTS);
		File file = new File(mFolder, "phone.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			}
		}
		return settings.getProperty(key);
	}

	File file(String path) {
		return new File(mFolder, path);
	}

	/** The queued messages as one <Messages> document, or nothing when none is queued. */
	synchronized byte[] takeMessages() throws IOException {
		File[] files = new File(mFolder, "messages").listFiles();
		if (files == null || files.length == 0) {
			return new byte[0];
		}
		Arrays.sort(files);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("<Messages>".getBytes(StandardCharsets.UTF_8));
		for (File file : files) {
			out.write(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()
					.getBytes(StandardCharsets.UTF_8));
			file.delete();
		}
		out.write("</Messages>".getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
