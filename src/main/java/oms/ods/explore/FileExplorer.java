/*
 * Connects a file-browsing view to a remote folder service reached through ObexClientFolderList.
 * open connects first, then runs a FileViewer with this object as its listener, and disconnects
 * once view.open returns. The viewer's callbacks list, pull, push and delete remote entries. Every
 * callback except listing first moves the remote current folder with setPath and then acts on a
 * bare name. A listing comes back as XML bytes, which FolderListXmlParser turns into child
 * FileStruct entries of the requested parent.
 */
package oms.ods.explore;

import java.io.File;

import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.StorePath;

import org.eclipse.swt.widgets.Shell;

public class FileExplorer implements FileViewer.FileViewListener {

	private static final String TAG = "FileExplorer";

	/**
	 * Default local directory for pulled files; it is joined to the file name by plain
	 * concatenation, with no separator inserted.
	 */
	private final String mExploreFilePath = StorePath.getExploreFilePath();

	private Shell mShell;
	private ObexClientFolderList mClientFolderList;
	private FolderListXmlParser mParser;

	public FileExplorer(Shell shell) {
		mShell = shell;
		mParser = new FolderListXmlParser();
	}

	public void open() {

		mClientFolderList = new ObexClientFolderList();

		// If the connection fails, no viewer is shown and nothing is disconnected.
		if (!mClientFolderList.connectPhone())
			return;
		try {
			FileViewer view = new FileViewer(this);
			view.open(mShell);
		} finally {
			mClientFolderList.disconnectPhone();
		}
	}

	@Override
	public FileStruct[] getFiles(FileStruct parent) {
		String path = null;
		path = parent.getAbsolutePath();

		byte[] data = mClientFolderList.listFolder(path);
		// A failed listing and an unparseable one both return an empty array rather than null, so
		// the viewer shows an empty folder.
		if (data == null) {
			return new FileStruct[0];
		}
		FileStruct fs = mParser.buildDataFromXml(parent, data);
		if (fs == null) {
			return new FileStruct[0];
		}
		return fs.getChildFiles();
	}

	@Override
	public void cancel() {
		mClientFolderList.setInterupt();
	}

	@Override
	public String pullFile(FileStruct file, String defPath,
			BaseObexClientImp.WorkListener workListener) {

		// Refuses names that are null, empty, "." or "..", or that hold a slash, a backslash or
		// the platform separator, so the local output path stays inside the chosen directory.
		if (!isPlainName(file.getName())) {
			return null;
		}

		final String path = file.getParentFile().getPath();
		if (!mClientFolderList.setPath(path, false, false)) {
			return null;
		}

		String outputFilename = null;

		// defPath is also concatenated directly: "/tmp/out/" plus "a.txt" gives "/tmp/out/a.txt".
		if (defPath == null) {
			outputFilename = mExploreFilePath + file.getName();
		} else {
			outputFilename = defPath + file.getName();
		}
		if (!mClientFolderList.getFile(file.getName(), outputFilename,
				workListener)) {
			return null;
		}

		// An interrupted transfer returns "", which is distinct from null for failure, so callers
		// can tell a cancel from an error.
		if (mClientFolderList.isInterrupted()) {
			return "";
		}

		return outputFilename;
	}

	private static boolean isPlainName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * Recursively deletes a local file or directory tree, depth first. It returns false if the
	 * path is missing, if a directory cannot be listed, or if any child fails, and it stops at the
	 * first failure.
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}
		// file exist
		if (!file.isDirectory()) {
			// It is a file
			file.delete();
			return true;
		} else {
			// 获取目录下所有文件路径
			String[] filePaths = file.list();
			if (filePaths == null) {
				return false;
			}
			for (String temp : filePaths) {
				// Child paths get exactly one separator whether or not filePath already ends with
				// one.
				if (filePath.endsWith(File.separator)) {
					temp = filePath + temp;
				} else {
					temp = filePath + File.separator + temp;
				}

				if (!deleteFile(temp)) {
					return false;
				}
			}
			file.delete();
			return true;
		}
	}

	@Override
	public boolean pushFile(FileStruct file, String localFileName,
			BaseObexClientImp.WorkListener workListener) {
		String path = null;
		// For a directory target the upload goes into that directory; for a file target it goes
		// into the file's parent folder.
		if (file.isDirectory()) {
			path = file.getPath();
		} else {
			path = file.getParentFile().getPath();
		}
		if (!mClientFolderList.setPath(path, false, false)) {
			return false;
		}
		if (!mClientFolderList.putFile(localFileName, workListener))
			return false;

		return true;
	}

	@Override
	public boolean deleteFile(FileStruct file) {
		String path = file.getParentFile().getPath();
		if (!mClientFolderList.setPath(path, false, false)) {
			return false;
		}

		if (!mClientFolderList.delete(file.getName())) {
			return false;
		}

		return true;
	}
}
