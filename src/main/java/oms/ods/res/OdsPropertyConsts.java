/*
 * Holds the path of the user's properties file and the key strings read from it. Loading the class
 * makes sure that file exists: when the user copy is missing, a copy shipped under the
 * application's path is copied into the user data directory. The copy runs once, in the static
 * initializer, before any field here can be read. If the shipped copy is also absent, the user
 * file stays absent.
 */
package oms.ods.res;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.ods.OdsUtil;
import oms.ods.syncml.StorePath;

public class OdsPropertyConsts {

	/**
	 * Static initializers run in textual order, so this path is set before the static block below
	 * uses it.
	 */
	public static String OdsPropertiesName = StorePath.getUserDataPath()
			+ "ods.properties";

	static {

		File file = new File(OdsPropertiesName);
		if (!file.exists()) {

			File fdellPro = new File(OdsUtil.getOdsPath() + "ods.properties");
			if (fdellPro.exists()) {
				// Parent directories are created so the output stream can open the destination;
				// getParentFile is null for a bare file name.
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				int byteread = 0;
				InputStream inStream = null;
				FileOutputStream fs = null;
				try {
					inStream = new FileInputStream(fdellPro);
					fs = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes
					// writes of 1024, 1024 and 452 bytes.
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
					inStream.close();
					fs.close();
				} catch (FileNotFoundException e) {
					Log.e(OdsPropertyConsts.class.getName(), e);
				} catch (IOException e) {
					Log.e(OdsPropertyConsts.class.getName(), e);
				} finally {
					// Closing here also releases both streams when a read or write fails midway.
					closeQuietly(inStream);
					closeQuietly(fs);
				}
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(OdsPropertyConsts.class.getName(), "Close failed", e);
		}
	}

	// check for update policy.
	public static final String AutoUpdate = "default.AutoUpdate";

	// Proxy type and settings
	public static final String ProxyType = "default.ProxyType";
	public static final String ProxyHost = "default.ProxyHost";
	public static final String ProxyPort = "default.ProxyPort";

	// Language setting
	public static final String LANGUAGE = "default.Language";
	/**
	 * Values stored under the LANGUAGE key.
	 */
	public static final String ENGLISH = "en";// English;
	public static final String CHINESE = "zh";// Simplified Chinese;
	public static final String FRENCH = "fr";// French;
	public static final String PORTUGUESE = "pt";// Portuguese; European
													// languages

	public static final String SPANISH = "sp";// Spanish; European languages
}
