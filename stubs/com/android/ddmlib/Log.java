/*
 * Stand-in for ddmlib's Log (adb): writes the message to the error stream.
 */
package com.android.ddmlib;

public final class Log {
	public static void e(String tag, String message) {
		System.err.println(tag + ": " + message);
	}
}
