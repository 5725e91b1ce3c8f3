/*
 * Queries an update server over HTTP for image and application package listings, parses the XML
 * replies into ResultItems, and downloads a chosen item to disk, resuming from a partial file
 * where it can. Construction through createDownloader sets up an optional proxy first. It then
 * fetches a service list whose "image" and "appupgrade" entries replace the default endpoint URLs
 * used by GetImageInfo, GetODSInfo and the two download methods. Every connection goes through
 * openHttpConnection, which applies the proxy stored in mProxy. A running download reads the
 * volatile mInterrupted flag, which stopDownload sets from another thread.
 */
package oms.ods.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Properties;

import oms.ods.OdsUtil;
import oms.ods.explore.FileMonitor;
import oms.ods.res.OdsPropertyConsts;
import oms.ods.syncml.StorePath;

import org.eclipse.jface.preference.PreferenceStore;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpDownloader {
	/**
	 * Items parsed from one listing reply, plus the query parameters copied onto the list by
	 * GetImageInfo or GetODSInfo; name is set only by GetODSInfo.
	 */
	public class ResultItems extends ArrayList<ResultItem> {
		private static final long serialVersionUID = 1L;
		public String Vendor;
		public String Model;
		public String Version;
		public String name;
	}

	/**
	 * One item element of a listing reply; getResultItems fills each field from the child tag of
	 * the matching name, and size becomes 0 when that tag is not a decimal number.
	 */
	public class ResultItem {
		public String id;
		public String name;
		public String chName;
		public String version;
		public String date;
		public int size;
		public String descrription;
		public String chDescrription;
		public String MD5;
	}

	protected static final String XmlEncoding = "UTF-8";
	public final String TAG = "HttpDownloader";
	/**
	 * Default endpoints, used unless the constructor finds a configured or listed replacement.
	 */
	private String cServerUrl = "http://www.update-server.example/phone/services";
	private String cServerImageUrl = "http://www.update-server.example/user/software/service.action";
	private String cServerAppUrl = "http://www.update-server.example/user/software/appservice.action";

	/**
	 * Maps each service title to its entry URL, as read from the service list by GetServiceList.
	 */
	private HashMap<String, String> mUrlMap = new HashMap<String, String>();
	/**
	 * Appended verbatim to the query of the two listing requests but not to download requests; the
	 * constructor makes it "" when no "append" setting exists.
	 */
	private String cAppendParam;

	/**
	 * Expects a services_list root whose service elements each hold title then entry, in that
	 * order; any other layout makes require throw, which is logged, and services read before the
	 * error stay in mUrlMap. A non-OK reply yields null and leaves the map empty.
	 */
	private void GetServiceList() {
		KXmlParser parser = new KXmlParser();
		try {
			String xml = connectHttpServer(cServerUrl, "");
			if (null == xml)
				return;

			parser.setInput(new ByteArrayInputStream(xml.getBytes()),
					XmlEncoding);

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "services_list");
			parser.nextTag();
			// After the last service, nextTag lands on the closing services_list tag, which ends
			// the loop.
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "service");

				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "title");
				String title = parser.nextText();
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "entry");
				String entry = parser.nextText();
				parser.nextTag();
				mUrlMap.put(title, entry);
				parser.require(XmlPullParser.END_TAG, null, "service");
				parser.nextTag();
			}
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Picks CustomHttpDownloader when the configured vendor equals its sVendor, otherwise this
	 * base class.
	 */
	static public HttpDownloader createDownloader() {
		String product = OdsUtil.GetUpdateConfig("vendor");
		if (CustomHttpDownloader.sVendor.equals(product))
			return new CustomHttpDownloader();
		return new HttpDownloader();
	}

	protected HttpDownloader() {
		// Must run before GetServiceList, because that request already goes through
		// openHttpConnection and mProxy.
		initHttpProxy();
		String serverUrl = OdsUtil.GetUpdateConfig("serverurl");
		if (null != serverUrl)
			cServerUrl = serverUrl;
		GetServiceList();
		if (null != mUrlMap.get("image"))
			cServerImageUrl = mUrlMap.get("image");
		if (null != mUrlMap.get("appupgrade"))
			cServerAppUrl = mUrlMap.get("appupgrade");
		cAppendParam = OdsUtil.GetUpdateConfig("append");
		if (cAppendParam == null)
			cAppendParam = "";
	}

	/**
	 * Reads proxy settings from the ODS properties file; if loading fails, mProxy keeps its
	 * default of null and connections go direct. ProxyType 1 reads the Windows Internet Settings
	 * through reg query, 2 takes host and port from the preferences, and anything else clears the
	 * proxy.
	 */
	private void initHttpProxy() {
		PreferenceStore ps = new PreferenceStore(
				OdsPropertyConsts.OdsPropertiesName);

		IOException exception = null;
		try {
			ps.load();
		} catch (IOException e) {
			exception = e;
		}
		if (null != exception) {
			Log.e(TAG, exception);
			return;
		}

		int proxytype = ps.getInt("default.ProxyType");
		if (1 == proxytype) {
			try {
				String QueryEnableCmd = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v ProxyEnable";
				Runtime runtime = Runtime.getRuntime();
				Process process = runtime.exec(QueryEnableCmd);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					Log.d(TAG, line);
					if (line.indexOf("ProxyEnable") != -1) {
						// reg prints name, type and value separated by spaces or tabs, so the
						// value is the token after the last of either, e.g. "ProxyEnable REG_DWORD
						// 0x1" gives "0x1", which is parsed as 1 after the prefix is cut.
						int idx = Math.max(line.lastIndexOf('	'), line.lastIndexOf(' '));
						String value = line.substring(idx + 1);
						if (value.startsWith("0x")) {
							value = value.substring(2);
						}
						int v = Integer.parseInt(value);
						// A disabled proxy returns before ProxyServer is queried, so mProxy stays
						// null.
						if (v == 0) // no proxy
							return;
					}
				}
				
				QueryEnableCmd = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings\" /v ProxyServer";
				process = runtime.exec(QueryEnableCmd);
				bufferedReader = new BufferedReader(
						new InputStreamReader(process.getInputStream()));
				line = null;
				while ((line = bufferedReader.readLine()) != null) {
					Log.d(TAG, line);
					if (line.indexOf("ProxyServer") != -1) {
						int idx = Math.max(line.lastIndexOf('	'), line.lastIndexOf(' '));
						String value = line.substring(idx + 1);
						String[] params = value.split(":");
						// Only a value with exactly one colon sets a proxy, e.g. "host:8080" gives
						// host "host" and port 8080; a value with no colon, or with several, is
						// ignored.
						if (2 == params.length) {
							String host = params[0];
							String port = params[1];
							SocketAddress proxyAddress = new InetSocketAddress(
									host, Integer.parseInt(port));
							mProxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
						}
					}
				}
				
			} catch (Exception ex) {
				String err = ex.toString();
				Log.e(TAG, err);
				return;
			}
		} else if (2 == proxytype) {
			String host = ps.getString("default.ProxyHost");
			String port = ps.getString("default.ProxyPort");
			// A port that is not a decimal number throws NumberFormatException here, and this
			// branch does not catch it.
			SocketAddress proxyAddress = new InetSocketAddress(host,
					Integer.parseInt(port));
			mProxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
		} else {
			mProxy = null;
		}

	}

	/**
	 * Returns an empty list when the server answers other than 200 or 202. It returns null when
	 * getResultItems gives null (bad status or parse error), because the field assignments then
	 * throw into the catch.
	 */
	public ResultItems GetImageInfo(String vendor, String model, String version) {
		try {
			String req = String.format("?op=%s&vendor=%s&model=%s&version=%s",
					"UPGRADE", vendor, model, version);
			String xml = connectHttpServer(cServerImageUrl, req+cAppendParam);
			ResultItems items = new ResultItems();
			if (null != xml) {
				items = this.getResultItems(xml);
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
			}
			return items;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	public ResultItems GetODSInfo(String vendor, String model, String version,
			String name) {
		try {
			String req = String.format("?op=%s&vendor=%s&model=%s&name=%s",
					"UPGRADE", vendor, model, name);
			// Version is optional for application queries and is added only when non-empty.
			if (null != version && !version.isEmpty()) {
				req += String.format("&version=%s", version);
			}
			String xml = connectHttpServer(cServerAppUrl, req+cAppendParam);
			ResultItems items = new ResultItems();
			if (null != xml) {
				items = this.getResultItems(xml);
				items.Vendor = vendor;
				items.Model = model;
				items.Version = version;
				items.name = name;
			}
			return items;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return null;
	}

	/**
	 * Status 416 lets downloadFileFromServer treat a resume request that starts at or past the end
	 * of the file as already complete.
	 */
	public final int HTTP_Request_Range_Not_Satisfialbe = 416;
	protected final String mUpgradeFilePath = StorePath.getUpgradeFilePath();

	/**
	 * Builds name_version.supk with spaces turned into underscores and appends it directly to
	 * mUpgradeFilePath; e.g. name "Sys Img" and version "1.2" give "Sys_Img_1.2.supk".
	 */
	public String getDefaultImageName(ResultItem item) {
		String str = mUpgradeFilePath
				+ checkFileName((item.name + "_" + item.version + ".supk").replace(' ', '_'));
		return str;
	}

	public String getDefaultODSName(ResultItem item) {
		String str = mUpgradeFilePath
				+ checkFileName((item.name + "_" + item.version + ".exe").replace(' ', '_'));
		return str;
	}

	/**
	 * Rejects names containing '/', '\\' or the platform separator, so the result is a single file
	 * name inside mUpgradeFilePath; the download methods catch the IllegalArgumentException and
	 * return false.
	 */
	private static String checkFileName(String name) {
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.indexOf(File.separatorChar) >= 0) {
			throw new IllegalArgumentException("Invalid file name: " + name);
		}
		return name;
	}

	/**
	 * If the target file already holds at least item.size bytes, a matching MD5 returns true with
	 * no network use, and a mismatch deletes the file and starts from 0. A shorter file is resumed
	 * from its length, e.g. size 1000 with 400 on disk requests bytes from 400. Any exception
	 * returns false.
	 */
	public boolean downloadODSItem(String vendor, String model, String version,
			String name, ResultItem item, String fileName, DownloadListener dl) {
		try {
			if (null == fileName || fileName.isEmpty())
				fileName = getDefaultODSName(item);
			long start = 0;
			String req = String.format("?op=%s&id=%s&vendor=%s&model=%s&version=%s",
					"DLFILE", item.id, vendor, model, version);
			File f = new File(fileName);
			if (f.exists()) {
				long len = f.length();
				if (len >= item.size) {
					String md5 = FileMonitor.getMD5(f);
					if (md5.equalsIgnoreCase(item.MD5))
						return true;
					else
						f.delete();
				} else {
					start = len;
				}
			}
			return downloadFileFromServer(cServerAppUrl, req, fileName,
					start, item.size, dl);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}

	/**
	 * Same resume and MD5 logic as downloadODSItem, but against the image endpoint with a .supk
	 * default name.
	 */
	public boolean downloadImageItem(String vendor, String model,
			String version, ResultItem item, String fileName, DownloadListener dl) {
		try {
			if (null == fileName || fileName.isEmpty())
				fileName = getDefaultImageName(item);
			long start = 0;
			File f = new File(fileName);
			if (f.exists()) {
				long len = f.length();
				if (len >= item.size) {
					String md5 = FileMonitor.getMD5(f);
					if (md5.equalsIgnoreCase(item.MD5))
						return true;
					else
						f.delete();
				} else {
					start = len;
				}
			}

			String req = String.format("?op=%s&id=%s&vendor=%s&model=%s&version=%s",
					"DLFILE", item.id, vendor, model, version);

			return downloadFileFromServer(cServerImageUrl, req, fileName,
					start, item.size, dl);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return false;
	}

	/**
	 * Expects a result root whose children may come in any order. A status other than "0" returns
	 * null at once, so items already parsed from an earlier itemList are dropped. Unknown children
	 * are skipped with nextText, which only works for text-only elements. A reply without an
	 * itemList gives an empty list.
	 */
	protected ResultItems getResultItems(String xml) {
		ResultItems itemList = new ResultItems();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(xml.getBytes()),
					XmlEncoding);

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");

			parser.nextTag();
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				if (parser.getName().equals("status")) {
					boolean status = parser.nextText().equals("0");
					if (!status)
						return null;
				} else if (parser.getName().equals("itemList")) {
					parser.nextTag();
					while (parser.getEventType() != XmlPullParser.END_TAG) {
						parser.require(XmlPullParser.START_TAG, null, "item");
						ResultItem item = new ResultItem();
						parser.nextTag();
						String name = parser.getName();
						// Each nextText leaves the parser on the field's end tag, so nextTag moves
						// to the next field or to the item end tag, whose name "item" ends the
						// loop.
						while (!name.equals("item")) {
							if (name.equals("id"))
								item.id = parser.nextText();
							else if (name.equals("name"))
								item.name = parser.nextText();
							else if (name.equals("chName"))
								item.chName = parser.nextText();
							else if (name.equals("version"))
								item.version = parser.nextText();
							else if (name.equals("date"))
								item.date = parser.nextText();
							else if (name.equals("size")) {
								// A size of 0 makes the length check in the download methods pass
								// for any existing file, so that file is judged by its MD5 alone.
								try {
									item.size = Integer.parseInt(parser
											.nextText());
								} catch (NumberFormatException nfe) {
									item.size = 0;
								}
							} else if (name.equals("description"))
								item.descrription = parser.nextText();
							else if (name.equalsIgnoreCase("md5")) {
								item.MD5 = parser.nextText();
							} else {
								parser.nextText();
							}

							parser.nextTag();
							name = parser.getName();
						}
						itemList.add(item);
						parser.nextTag();
					}
				} else {
					parser.nextText();
				}
				parser.nextTag();
			}
			return itemList;
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
		return null;
	}

	/**
	 * Requires status to be the first child of result and is true only for the text "0"; a parse
	 * or I/O error gives false.
	 */
	private boolean getResultStatus(String xml) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(xml.getBytes()),
					XmlEncoding);

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "result");

			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "status");
			boolean status = parser.nextText().equals("0");
			return status;
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);

		}
		return false;
	}

	/**
	 * Applied to both the connect and the read timeout, in milliseconds.
	 */
	protected final int cTimeout = 10000;
	protected int BUFFER_SIZE = 4096;
	private Proxy mProxy;

	/**
	 * Without mProxy, openConnection uses the JVM's default proxy selection, which reads the
	 * system properties set by setProxy and resetProxy.
	 */
	protected HttpURLConnection openHttpConnection(URL site)
			throws IOException {
		if (null == this.mProxy) {
			return (HttpURLConnection) site.openConnection();
		} else {
			return (HttpURLConnection) site.openConnection(mProxy);
		}
	}

	/**
	 * Sends two GETs without reading their bodies. It returns 1 when a plain request succeeds
	 * (200, 202 or 206) and a ranged one gets 206, 0 when only the plain request succeeds, and -1
	 * when the plain request fails.
	 */
	protected int isPartialFileTransferSupport(String url)
			throws MalformedURLException, IOException, ProtocolException {

		HttpURLConnection con = null;
		URL site = null;
		boolean successNonPartial;
		boolean successPartial;

		site = new URL(url);

		try {
			con = openHttpConnection(site);
			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Accept",
					"image/gif,image/x-xbitmap,application/msword,*/*");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.connect();

			successNonPartial = (con.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED
					|| con.getResponseCode() == HttpURLConnection.HTTP_OK || con
					.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
			con.disconnect();

			con = openHttpConnection(site);

			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Accept",
					"image/gif,image/x-xbitmap,application/msword,*/*");
			con.setRequestProperty("Connection", "Keep-Alive");
			// Asks for everything from the second byte; only a 206 reply shows that the server
			// honours ranges.
			String range = "bytes=1-";
			con.setRequestProperty("RANGE", range);
			con.connect();

			successPartial = (con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
			con.disconnect();

			if (successNonPartial) {
				if (successPartial) {
					Log.d(TAG, "Http partial transport supported.");
					return 1;
				} else {
					Log.d(TAG, "Http partial transport unsupported.");
					return 0;
				}
			} else {
				Log.d(TAG, "Http connect failed.");
			}
		} finally {
			if (null != con) {
				con.disconnect();
			}
		}
		return -1;
	}

	public interface DownloadListener extends EventListener {
		public void onWork(long downloadedSize, long totalSize);
	}

	/**
	 * Reset at the start of each downloadFileFromServer call, so a stopDownload issued before a
	 * download starts has no effect on it; volatile so the read loop sees writes from other
	 * threads.
	 */
	protected volatile boolean mInterrupted;

	private boolean downloadFileFromServer(String serverURL, String req,
			String fileName, long start, int totalSize, DownloadListener dl)
			throws MalformedURLException, IOException, ProtocolException,
			Exception {

		String connStr = null;
		mInterrupted = false;
		byte[] buf = new byte[BUFFER_SIZE];
		RandomAccessFile fos = null;
		HttpURLConnection con = null;
		BufferedInputStream bis = null;
		try {
			// Only spaces are escaped; other characters in the query values are sent as given.
			connStr = serverURL + req.replace(" ", "%20");
			int ret = isPartialFileTransferSupport(connStr);

			File theFile = new File(fileName);
			if (null != theFile.getParentFile()) {
				theFile.getParentFile().mkdirs();
			}

			// A failed probe throws, which the calling download method turns into false. Without
			// range support, any partial file is deleted and the download restarts from 0, since
			// the server would send the whole body again.
			if (ret < 0) {
				throw new Exception("Http connect failed.");
			} else if (ret == 0) {
				start = 0;
				if (theFile.exists())
					theFile.delete();
			}

			URL site = new URL(connStr);

			con = openHttpConnection(site);

			// Counts bytes already on disk, so the progress reports and the final size check cover
			// the whole file.
			long dl_size = start;

			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);
			con.setReadTimeout(cTimeout);
			con.setDoOutput(true);
			con.setDoInput(true);
			if (start > 0) {
				String range = "bytes=" + start + "-";
				con.setRequestProperty("RANGE", range);
			}
			con.setRequestProperty("Accept",
					"image/gif,image/x-xbitmap,application/msword,*/*");
			con.setRequestProperty("Connection", "Keep-Alive");

			con.connect();
			// The "rw" mode keeps existing bytes, which the seek below relies on when resuming.
			if ((con.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
					|| (con.getResponseCode() == HttpURLConnection.HTTP_OK)
					|| (con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
				// mode 'rw' opens the file, creating it if it does not exist
				fos = new RandomAccessFile(fileName, "rw");
			} else if (HTTP_Request_Range_Not_Satisfialbe == con
					.getResponseCode() && start > 0) {
				// No MD5 check is made here; a later call to a download method verifies the hash
				// once the file length reaches item.size.
				return true;
			} else {
				String msg = con.getResponseMessage();
				throw new Exception(msg);
			}
			if (start > 0)
				fos.seek(start);
			bis = new BufferedInputStream(con.getInputStream());
			int readSize = 0;
			// The flag is checked before each read, so an interrupt takes effect after at most one
			// buffer.
			while (!mInterrupted && (readSize = bis.read(buf, 0, BUFFER_SIZE)) > 0) {
				fos.write(buf, 0, readSize);
				dl_size += readSize;
				if (null != dl)
					dl.onWork(dl_size, totalSize);
			}
			// Succeeds only when the total byte count equals totalSize exactly, e.g. resuming at
			// 400 and reading 600 of 1000 returns true. A stopped or short transfer leaves the
			// partial file for the next call to resume.
			return dl_size == totalSize;
		} finally {
			if (null != bis)
				bis.close();
			if (null != fos)
				fos.close();
			if (null != con)
				con.disconnect();
		}
	}

	/**
	 * Returns the body for status 200 or 202 and null for any other status. Lines are joined
	 * without their line breaks before being handed to the XML parsers.
	 */
	private String connectHttpServer(String serverURL, String req)
			throws MalformedURLException, IOException, ProtocolException {
		URL site = new URL(serverURL + req.replace(" ", "%20"));
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			con = openHttpConnection(site);
			con.setRequestMethod("GET");
			con.setConnectTimeout(cTimeout);// ConnnectionTimeOut
			con.setReadTimeout(cTimeout);// Read Timeout
			con.connect();
			if ((con.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED)
					|| (con.getResponseCode() == HttpURLConnection.HTTP_OK)) {
				in = con.getInputStream();
			} else {
				Log.e(TAG, "Bad response code:" + con.getResponseCode());
				return null;
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(in));
			StringBuffer result = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			reader.close();
			Log.d(TAG, result.toString());
			return result.toString();
		} finally {
			if (null != in)
				in.close();
			if (null != con)
				con.disconnect();
		}
	}

	/**
	 * The active download leaves its loop after the current read and returns false unless its byte
	 * count already equals the expected size.
	 */
	public void stopDownload() {
		mInterrupted = true;
	}

	/**
	 * Sets JVM-wide proxy properties that only affect connections opened while mProxy is null.
	 */
	public void setProxy(String proxyHost, String proxyPort) {
		Log.d(TAG,"set proxy!!!!");
		Properties systemSettings = System.getProperties();
		System.setProperty("http.proxySet","true");
		systemSettings.put("http.proxyHost", proxyHost);
		systemSettings.put("http.proxyPort", proxyPort);
		System.setProperties(systemSettings);
	}

	/**
	 * Removes the host and port set by setProxy, so later direct connections use no system proxy.
	 */
	public void resetProxy() {
		Properties systemSettings = System.getProperties();
		systemSettings.setProperty("http.proxySet","false");
		systemSettings.remove("http.proxyHost");
		systemSettings.remove("http.proxyPort");
		System.setProperties(systemSettings);
	}
}
