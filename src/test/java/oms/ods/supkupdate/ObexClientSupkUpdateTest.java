/*
 * Puts a random 200000-byte image under an update server's offered folder. It then looks it up and
 * downloads it through HttpDownloader, and sends the file to a PhoneServer with
 * ObexClientSupkUpdate. The downloaded file and the phone's received file must both equal the
 * image.
 */
package oms.ods.supkupdate;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import oms.ods.OdsUtil;
import oms.ods.download.HttpDownloader;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.syncml.StorePath;

import org.junit.Test;

import phone.PhoneServer;
import updateserver.UpdateServer;

public class ObexClientSupkUpdateTest {

	/** The firmware job without its pages: lookup, download, and the file sent to the phone. */
	@Test
	public void offeredImageIsDownloadedWholeAndSentToThePhone() throws Exception {
		File data = Files.createTempDirectory("supk").toFile();
		StorePath.setUserDataPath("path=" + data + File.separator);
		byte[] image = new byte[200000];
		// Seed 2 makes the image the same on every run.
		new Random(2).nextBytes(image);
		// The path holds model M1 and version 1.2, which the lookup for M1 at 1.0 must offer.
		File offered = new File(data, "offered/image/M1/1.2/fw.supk");
		offered.getParentFile().mkdirs();
		Files.write(offered.toPath(), image);
		// The port comes from the configured server URL, so the downloader reaches this server.
		UpdateServer server = new UpdateServer(new File(data, "offered"),
				new URL(OdsUtil.GetUpdateConfig("serverurl")).getPort());
		server.start();
		File folder = new File(data, "phone");
		PhoneServer phone = new PhoneServer(folder, 3650);
		phone.start();
		try {
			HttpDownloader hd = HttpDownloader.createDownloader();
			ResultItems items = hd.GetImageInfo("V", "M1", "1.0");
			assertEquals("1.2", items.get(0).version);
			assertTrue(hd.downloadImageItem(items.Vendor, items.Model, items.Version, items.get(0), null, null));
			String file = hd.getDefaultImageName(items.get(0));
			assertArrayEquals(image, Files.readAllBytes(new File(file).toPath()));

			// The phone stores the image as firmware/fw_<version>.supk.
			assertTrue(new ObexClientSupkUpdate(null).DoUpdate(file, null));
			assertArrayEquals(image, Files.readAllBytes(new File(folder, "firmware/fw_1.2.supk").toPath()));
		} finally {
			phone.stop();
			server.stop();
		}
		// Runs after both servers are stopped, and the update must then report failure.
		assertFalse(new ObexClientSupkUpdate(null).DoUpdate(offered.getPath(), null));
	}
}
