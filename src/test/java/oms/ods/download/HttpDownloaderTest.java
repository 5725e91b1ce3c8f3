/*
 * Tests HttpDownloader and CustomHttpDownloader against UpdateServer, which serves the files under
 * a temporary offered folder on the port named by update.cfg's serverurl. In the firmware tests, a
 * lookup must find the newer image, its download is cut by stopDownload at the first progress
 * call, then resumed and compared byte for byte. Suite lookups give an empty list when nothing is
 * newer and null when the server is gone. A plain HttpServer that ignores ranges checks that a
 * resume against it rewrites the whole file.
 */
package oms.ods.download;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import oms.ods.OdsUtil;
import oms.ods.download.HttpDownloader.ResultItem;
import oms.ods.download.HttpDownloader.ResultItems;
import oms.ods.syncml.StorePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import updateserver.UpdateServer;

import com.sun.net.httpserver.HttpServer;

public class HttpDownloaderTest {
	private File offered;
	private UpdateServer server;

	/** Starts the update-server stand-in on the port that update.cfg's serverurl names. */
	@Before
	public void startServer() throws Exception {
		File data = Files.createTempDirectory("updates").toFile();
		// Downloads land under the user data path, so each test gets a fresh temporary folder.
		StorePath.setUserDataPath("path=" + data + File.separator);
		offered = new File(data, "offered");
		// The server listens on serverurl's port, so the downloaders reach it without further
		// setup.
		server = new UpdateServer(offered, new URL(OdsUtil.GetUpdateConfig("serverurl")).getPort());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void offer(String path, byte[] content) throws Exception {
		File file = new File(offered, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** Offers model M1's image 1.2 (its content returned) over 1.0. */
	private byte[] offerImages() throws Exception {
		byte[] image = new byte[100000];
		// A seeded Random gives the same 100000 bytes on every run.
		new Random(1).nextBytes(image);
		offer("image/M1/1.0/fw.supk", new byte[10]);
		offer("image/M1/1.2/fw.supk", image);
		return image;
	}

	/** Stops the download after its first block, starts it again and checks the file that arrives. */
	private static File downloadWithCut(final HttpDownloader hd, ResultItems items, byte[] content) throws Exception {
		ResultItem item = items.get(0);
		// The listener stops the download at its first progress call, so the call returns false
		// and leaves a partial file.
		assertFalse(hd.downloadImageItem(items.Vendor, items.Model, items.Version, item, null,
				new HttpDownloader.DownloadListener() {
					public void onWork(long downloadedSize, long totalSize) {
						hd.stopDownload();
					}
				}));
		File file = new File(hd.getDefaultImageName(item));
		// The partial file must be neither empty nor complete for the resume below to be tested.
		assertTrue(file.length() > 0 && file.length() < content.length);
		// The second call has no listener and must complete the partial file.
		assertTrue(hd.downloadImageItem(items.Vendor, items.Model, items.Version, item, null, null));
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		return file;
	}

	@Test
	public void firmwareLookupFindsTheNewerImageAndItsDownloadResumesAfterACut() throws Exception {
		byte[] image = offerImages();
		HttpDownloader hd = new HttpDownloader();
		ResultItems items = hd.GetImageInfo("V", "M1", "1.0");
		assertEquals(1, items.size());
		assertEquals("1.2", items.get(0).version);
		// The image is saved as fw plus its version, so version 1.2 gives fw_1.2.supk in the
		// upgrade path.
		assertEquals(new File(StorePath.getUpgradeFilePath(), "fw_1.2.supk"), downloadWithCut(hd, items, image));
	}

	@Test
	public void dellFirmwareListFindsTheReleaseForThePhoneVersionAndResumes() throws Exception {
		byte[] image = offerImages();
		HttpDownloader hd = new CustomHttpDownloader();
		// With the phone already at 1.2, nothing newer is offered, so the list is empty.
		assertTrue(hd.GetImageInfo("V", "M1", "1.2").isEmpty());
		ResultItems items = hd.GetImageInfo("V", "M1", "1.0");
		assertEquals(1, items.size());
		downloadWithCut(hd, items, image);
	}

	@Test
	public void suiteLookupWithNothingNewerFindsNoneAndWithoutServerFails() throws Exception {
		// Only 0.9 and 1.0 are offered, and neither is above the current 1.0.
		offer("appupgrade/ODS/0.9/setup.exe", new byte[10]);
		offer("appupgrade/ODS/1.0/setup.exe", new byte[10]);
		ResultItems items = new HttpDownloader().GetODSInfo("V", "M", "1.0", "ODS");
		assertNotNull(items);
		assertTrue(items.isEmpty());

		// null, not empty, is what the dialogs show as "network unavailable"
		server.stop();
		assertNull(new HttpDownloader().GetODSInfo("V", "M", "1.0", "ODS"));
	}

	@Test
	public void resumingFromAServerThatIgnoresTheRangeStartsTheFileOver() throws Exception {
		final byte[] image = new byte[10000];
		new Random(2).nextBytes(image);
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		plain.start();
		try {
			File file = new File(StorePath.getUpgradeFilePath(), "fw.supk");
			file.getParentFile().mkdirs();
			// The first 100 bytes already on disk make the resume start at offset 100; this server
			// answers 200 with the whole body, so the file must be rewritten, not appended to.
			Files.write(file.toPath(), Arrays.copyOf(image, 100));
			assertTrue(new CustomHttpDownloader().downloadHttpServerFile(
					"http://127.0.0.1:" + plain.getAddress().getPort() + "/fw.supk", file.getPath(), 100, null));
			assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		} finally {
			plain.stop(0);
		}
	}
}
