/*
 * Forwards each log call at five levels to the matching OdsLog method with the same tag. Overloads
 * that take an Exception first flatten it into one multi-line string, optionally led by the
 * message, so the logger only ever receives a tag and a text.
 */
package android.util;

import oms.ods.OdsLog;

public class Log {

	public static void d(String tag, String msg) {
		OdsLog.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		OdsLog.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		OdsLog.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		OdsLog.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		OdsLog.w(tag, msg);
	}

	/**
	 * Writes e.toString() and then one line per stack frame, each ending in a newline; a cause
	 * chained to e is not walked, only e's own frames.
	 */
	private static String getExceptionDetail(Exception e) {
		StringBuilder sb = new StringBuilder();
		sb.append(e.toString() + "\n");

		for (StackTraceElement item : e.getStackTrace()) {
			sb.append(item.toString() + "\n");
		}

		return sb.toString();
	}

	/**
	 * Puts msg on its own first line, so for msg "fail" and an exception with two frames the
	 * result has four lines.
	 */
	private static String getExceptionDetail(String msg, Exception e) {
		StringBuilder sb = new StringBuilder();
		sb.append(msg + "\n");

		final String detail = getExceptionDetail(e);
		sb.append(detail);

		return sb.toString();
	}

	
	public static void d(String tag, String msg, Exception e) {
		OdsLog.d(tag, getExceptionDetail(msg, e));
	}

	public static void v(String tag, String msg, Exception e) {
		OdsLog.v(tag, getExceptionDetail(msg, e));
	}

	public static void e(String tag, String msg, Exception e) {
		OdsLog.e(tag, getExceptionDetail(msg, e));
	}

	public static void i(String tag, String msg, Exception e) {
		OdsLog.i(tag, getExceptionDetail(msg, e));
	}

	public static void w(String tag, String msg, Exception e) {
		OdsLog.w(tag, getExceptionDetail(msg, e));
	}


	public static void d(String tag, Exception e) {
		OdsLog.d(tag, getExceptionDetail(e));
	}

	public static void v(String tag, Exception e) {
		OdsLog.v(tag, getExceptionDetail(e));
	}

	public static void e(String tag, Exception e) {
		OdsLog.e(tag, getExceptionDetail(e));
	}

	public static void i(String tag, Exception e) {
		OdsLog.i(tag, getExceptionDetail(e));
	}

	public static void w(String tag, Exception e) {
		OdsLog.w(tag, getExceptionDetail(e));
	}
}
