/*
 * Watches local files by MD5 content hash and tells a listener when one changes. addToMonitor
 * records a hash for a file. A background thread wakes every second and rehashes each entry that
 * is not already awaiting an answer. When a hash differs, it flags the entry isAsking and calls
 * OnFileChanged. The entry stays flagged until fileChangeComplete removes it, so a change is
 * reported once per registration. start must run before suspend, resume or stop, since they act on
 * the thread it creates.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;
import java.util.Hashtable;

public class FileMonitor {

	private static final String TAG = "FileMonitor";

	private FileMonitorListener mListener;

	private Thread mMonitor;

	/**
	 * Keyed by local file path; Hashtable is synchronized, so the monitor thread and callers can
	 * touch it concurrently.
	 */
	private Hashtable<String, FileInfo> mMonitList;

	class FileInfo {
		String fileName;
		String md5;
		long size;
		long modifyTime;
		FileStruct fs;
		boolean isAsking;
	}

	public FileMonitor(FileMonitorListener listener) {
		mListener = listener;
		mMonitList = new Hashtable<String, FileInfo>();
	}

	public void start() {
		mMonitor = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop ends only when stop interrupts the thread while it sleeps.
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					checkFiles();
				}
			}

		}, TAG);
		mMonitor.start();
	}

	@SuppressWarnings("deprecation")
	public void suspend() {
		mMonitor.suspend();
	}

	@SuppressWarnings("deprecation")
	public void resume() {
		mMonitor.resume();
	}

	protected void checkFiles() {
		// Iterates a snapshot array so entries added or removed meanwhile do not disturb the loop.
		for (FileInfo fi : mMonitList.values().toArray(new FileInfo[0])) {
			if (fi.isAsking) {
				continue;
			}
			if (mListener != null) {

				File f = new File(fi.fileName);

				// A file missing from disk is skipped but stays registered, and is checked again
				// on later passes.
				if (!f.exists()) {
					continue;
				}
				// Entries whose hash could not be computed hold a null md5 and are never reported;
				// a later hash failure gives null, which counts as a change.
				if (fi.md5 != null) {
					String md5 = getMD5(f);
					if (!fi.md5.equals(md5)) {
						fi.isAsking = true;
						mListener.OnFileChanged(fi.fileName, fi.fs);
					}
				}
			}
		}
	}

	/**
	 * Removing the entry ends monitoring; watching the file again needs another addToMonitor call.
	 */
	public void fileChangeComplete(String fileName) {
		if (mMonitList.containsKey(fileName)) {
			mMonitList.remove(fileName);
		}
	}

	public interface FileMonitorListener extends EventListener {
		void OnFileChanged(String fileName, FileStruct fs);
	}

	public void stop() {
		mMonitor.interrupt();
		try {
			mMonitor.join();
		} catch (InterruptedException e) {
			Log.d(TAG, e);
		}
	}

	public void addToMonitor(FileStruct file, String tmpFile) {
		// Re-adding a path replaces its old entry and clears any isAsking flag; if the file no
		// longer exists, the old entry is dropped and nothing is added.
		if (mMonitList.containsKey(tmpFile)) {
			mMonitList.remove(tmpFile);
		}

		File f = new File(tmpFile);
		if (f.exists()) {
			FileInfo fi = new FileInfo();
			fi.fileName = tmpFile;
			fi.modifyTime = f.lastModified();
			fi.size = f.length();
			fi.isAsking = false;
			fi.fs = file;
			fi.md5 = getMD5(f);
			mMonitList.put(tmpFile, fi);
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the file's bytes, read in 8 KB chunks, or null if opening,
	 * reading or the digest fails.
	 */
	public static String getMD5(File file) {
		FileInputStream fis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				md.update(buffer, 0, length);
			}
			String md5 = bytesToString(md.digest());
			return md5;
		} catch (IOException ex) {
			Log.e(TAG, ex);
		} catch (NoSuchAlgorithmException ex) {
			Log.e(TAG, ex);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					Log.e(TAG, ex);
				}
			}
		}
		return null;
	}

	private static String bytesToString(byte[] data) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		char temp[] = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			// Each byte becomes two hex characters, high nibble first; masking with 0x0f after >>>
			// removes sign extension, so byte -1 gives "ff".
			temp[i * 2] = hexDigits[b >>> 4 & 0x0f];
			temp[i * 2 + 1] = hexDigits[b & 0x0f];
		}
		return new String(temp);
	}

}
