/*
 * Converts line endings between CRLF and LF, returning null or empty input unchanged.
 */
package oms.ods.syncml.datastore;

import android.text.TextUtils;

public class NormalizeString {
	public static String toLinux(String in) {
		if (TextUtils.isEmpty(in))
			return in;
		return in.replaceAll("\r\n", "\n");
	}
	
	public static String toWindows(String in) {
		if (TextUtils.isEmpty(in))
			return in;
		return in.replaceAll("\n", "\r\n");
	}
}
