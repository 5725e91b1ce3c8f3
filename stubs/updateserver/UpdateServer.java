// Stands in for the update server (HTTP) that oms.ods.download.HttpDownloader and
// CustomHttpDownloader (vendor dell) ask for phone images (.supk) and suite installers.
// Settings (system properties): updateserver.port (default 8089, bound on 127.0.0.1) and
// updateserver.folder (default "offered"), the folder of offered files:
//   image/<phone model>/<version>/<file>      phone images
//   appupgrade/<suite name>/<version>/<file>  suite installers
// The newest version folder holding a file is offered; lower version folders (empty ones too)
// name the versions that the Dell lists update from. update.cfg points at it with
// serverurl=http://127.0.0.1:<port>, odsurl=/ods_update.xml, imageurl=/phone_image_update.xml.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class UpdateServer {
	private static final String IMAGE = "image";
	private static final String APP = "appupgrade";
	private static final String FILES = "/files/";

	private final File folder;
	private final HttpServer server;

	public UpdateServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("updateserver.port", 8089);
		File folder = new File(System.getProperty("updateserver.folder", "offered"));
		new UpdateServer(folder, port).start();
		System.out.println("Update server on 127.0.0.1:" + port + ", offering " + folder.getAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<String, String>();
			String rawQuery = exchange.getRequestURI().getQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
			if (path.equals("/")) {
				String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
				sendXml(exchange, "<services_list><service><title>image</title><entry>" + base + IMAGE
						+ "</entry></service><service><title>appupgrade</title><entry>" + base + APP
						+ "</entry></service></services_list>");
			} else if (path.equals("/" + IMAGE) || path.equals("/" + APP)) {
				String kind = path.substring(1);
				if ("DLFILE".equals(query.get("op")))
					sendFile(exchange, kind + "/" + query.get("id"));
				else
					sendXml(exchange, result(kind, query.get(kind.equals(IMAGE) ? "model" : "name"), query.get("version")));
			} else if (path.equals("/phone_image_update.xml")) {
				sendXml(exchange, dellList("PhoneSoftware", IMAGE));
			} else if (path.equals("/ods_update.xml")) {
				sendXml(exchange, dellList("PCSync", APP));
			} else if (path.startsWith(FILES)) {
				sendFile(exchange, path.substring(FILES.length()));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	/** The lookup reply of the default downloader: the newest release if newer than version. */
	private String result(String kind, String key, String version) throws IOException {
		StringBuilder xml = new StringBuilder("<result><status>0</status><itemList>");
		File release = newest(new File(folder, kind + File.separator + key));
		if (release != null && (version == null || compareVersions(release.getName(), version) > 0)) {
			File file = offeredFile(release);
			String name = file.getName();
			if (name.lastIndexOf('.') > 0)
				name = name.substring(0, name.lastIndexOf('.'));
			xml.append("<item><id>").append(escape(key + "/" + release.getName() + "/" + file.getName()))
					.append("</id><name>").append(escape(name))
					.append("</name><version>").append(escape(release.getName()))
					.append("</version><size>").append(file.length())
					.append("</size><md5>").append(md5(file)).append("</md5></item>");
		}
		return xml.append("</itemList></result>").toString();
	}

	/** The list the Dell downloader reads: per model (or suite) its newest release and the versions it updates. */
	private String dellList(String root, String kind) throws IOException {
		StringBuilder xml = new StringBuilder("<" + root + " version=\"1.0\"><Updates>");
		File[] keys = new File(folder, kind).listFiles(File::isDirectory);
		for (File key : keys == null ? new File[0] : keys) {
			File release = newest(key);
			if (release == null)
				continue;
			File file = offeredFile(release);
			xml.append("<Update type=\"").append(kind).append("\" vendor=\"dell\"");
			if (kind.equals(IMAGE))
				xml.append(" model=\"").append(escape(key.getName())).append("\"");
			xml.append("><Releases><Release><Base_Versions>");
			for (File base : key.listFiles(File::isDirectory)) {
				if (compareVersions(base.getName(), release.getName()) < 0)
					xml.append("<v>").append(escape(base.getName())).append("</v>");
			}
			String url = FILES + kind + "/" + key.getName() + "/" + release.getName() + "/" + file.getName();
			try {
				url = new URI(null, null, url, null).getRawPath();
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
			xml.append("</Base_Versions><Update_FILE_URL>").append(escape(url)).append("</Update_FILE_URL>");
			if (kind.equals(IMAGE))
				xml.append("<md5>").append(md5(file)).append("</md5>");
			xml.append("</Release></Releases></Update>");
		}
		return xml.append("</Updates></" + root + ">").toString();
	}

	/** The highest version folder under key that holds a file, or null. */
	private static File newest(File key) {
		File best = null;
		File[] releases = key.listFiles(File::isDirectory);
		for (File release : releases == null ? new File[0] : releases) {
			if (offeredFile(release) != null && (best == null || compareVersions(release.getName(), best.getName()) > 0))
				best = release;
		}
		return best;
	}

	private static File offeredFile(File release) {
		File[] files = release.listFiles(File::isFile);
		if (files == null || files.length == 0)
			return null;
		Arrays.sort(files);
		return files[0];
	}

	/** Compares dot-separated versions, numbers by value and other parts as text. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.min(x.length, y.length); i++) {
			int c = x[i].matches("\\d+") && y[i].matches("\\d+")
					? new BigInteger(x[i]).compareTo(new BigInteger(y[i])) : x[i].compareTo(y[i]);
			if (c != 0)
				return c;
		}
		return x.length - y.length;
	}

	/** Sends an offered file, from the byte that a "Range: bytes=N-" names (206) or whole (200). */
	private void sendFile(HttpExchange exchange, String relative) throws IOException {
		File file = new File(folder, relative);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			start = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')).trim());
			if (start >= length) {
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length - start);
		try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
			in.skip(start);
			in.transferTo(out);
		}
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(File file) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
