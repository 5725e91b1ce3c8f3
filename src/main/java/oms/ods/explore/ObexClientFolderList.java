package oms.ods.explore;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import oms.ods.obex.client.BaseObexClientImp;

public class ObexClientFolderList extends BaseObexClientImp {

	private static final byte[] MIME = "x-obex/folder-listing".getBytes();
	/**
	 * Passed to the base class as the bytes of this text, not as a 16-byte binary UUID.
	 */
	private static final byte[] TARGET = "F9EC7BC4-953C-11d2-984E-525400DC9E09"
			.getBytes();

	private static final String TYPE = "application/*";

	private static final String TAG = "ObexClientFolderList";

	public ObexClientFolderList() {
		super(TARGET, MIME);
	}

	public boolean connectPhone() {
		return super.connect("127.0.0.1", 3650);
	}

	public void disconnectPhone() {
		super.disconnect();
	}

	public boolean setPath(String path, boolean backup, boolean create) {
		return super.sendSetPath(path, backup, create);
	}

	/**
	 * Returns the listing bytes, or null when the GET fails.
	 */
	public byte[] listFolder(String path) {
		byte[] ret = (byte[]) null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		if (super.sendGet(path, "x-obex/folder-listing", output)) {
			ret = output.toByteArray();
		}
		return ret;
	}

	public boolean getFile(String name, String outputFilename,
			WorkListener ls) {
		boolean ret = false;
		FileOutputStream output = null;
		try {
			File f = new File(outputFilename);
			// Creates missing local directories; outputFilename needs a parent part, because
			// getParentFile returns null for a bare name.
			f.getParentFile().mkdirs();
			output = new FileOutputStream(outputFilename);
			ret = super.sendGet(name, TYPE, output, ls);

		} catch (FileNotFoundException e) {
			Log.d(TAG, e);
			return false;
		} finally {
			// A failure closing the stream replaces the transfer result with false.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Log.d(TAG, e);
					return false;
				}
			}
		}
		return ret;
	}

	public boolean putFile(String inputFile, WorkListener ls) {
		boolean ret = false;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inputFile);
			// The remote name is the part after the last backslash, or after the last slash if
			// there is none; with neither, index -1 keeps the whole string.
			int index = inputFile.lastIndexOf('\\');
			if (-1 == index) {
				index = inputFile.lastIndexOf('/');
			}
			String fileName = inputFile.substring(index + 1);
			ret = super.sendPut(fileName, TYPE, fis, ls);
		} catch (FileNotFoundException e) {
			Log.d(TAG, e);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d(TAG, e);
				}
			}
		}
		return ret;
	}

	/**
	 * Deletion is sent as a PUT of the name with an empty body and no progress listener.
	 */
	public boolean delete(String inputFile) {
		byte[] data = new byte[0];
		boolean ret = false;
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ret = super.sendPut(inputFile, TYPE, bis, null);
		return ret;
	}

	/**
	 * Both move and copy pass the action name and both paths to sendApprarm.
	 */
	public boolean move(String fromFile, String toFile) {
		return super.sendApprarm("move", fromFile, toFile);
	}

	public boolean copy(String fromFile, String toFile) {
		return super.sendApprarm("copy", fromFile, toFile);
	}
}
