/*
 * Resolves the folder for backup data and the email, mms, explore and upgrade locations beneath
 * it. setUserDataPath must run first, since every getter builds on the path it stores.
 */
package oms.ods.syncml;

import java.io.File;

import oms.ods.GlobalSettings;

/**
 * 获取备份文件的路径
 *
 */
public class StorePath {

	private static String data_path = null;

	private static String path = null;

	public static void setUserDataPath(String arg) {
		data_path = GlobalSettings.getStorePath();
		// An argument like "dir=D:\data" yields "D:\data", used as given; anything without an "="
		// falls back to the Application Data folder under the user's home, which ends in a
		// separator.
		if (getPath(arg) != null) {
			path = getPath(arg);
		} else
			path = System.getProperty("user.home") + File.separator
					+ "Application Data" + File.separator + data_path
					+ File.separator;

	}

	/**
	 * 获取文件路径
	 *
	 * @return
	 */
	public static String getUserDataPath() {
		return path;
	}

	/**
	 * email文件路径
	 *
	 * @return
	 */
	public static String emailFolderPath() {
		return getUserDataPath() + "email";
	}

	/**
	 * 彩信文件路径
	 *
	 * @return
	 */
	public static String mmsFolderPath() {
		return getUserDataPath() + "mms";
	}

	public static String getExploreFilePath() {
		return getUserDataPath() + "explore" + File.separator;
	}

	public static String getUpgradeFilePath() {
		return getUserDataPath() + "upgrade" + File.separator;
	}

	/**
	 * 获取用户自定义文件目录
	 *
	 * @param arg
	 * @return
	 */
	private static String getPath(String arg) {
		// Takes the text after the first "=": "a=b=c" splits into three parts and returns "b".
		String path = null;
		if (arg != null) {
			String[] parts = arg.split("=");
			if (parts.length > 1) {
				path = parts[1];
			}
		}
		return path;
	}
}
