/*
 * One remote file or folder node in a tree. Each node holds its parent link and a public child
 * list that the parser fills. The full path is derived by walking up through the parents. Size,
 * permission text and modification time are stored as given, defaulting to 0 and empty strings.
 */
package oms.ods.explore;

import java.util.ArrayList;

public class FileStruct {

	private String mName;
	private boolean mIsDir;

	private long mSize;
	private String mModifiedTime;
	private String mPerm;
	private FileStruct mParentFile;

	public ArrayList<FileStruct> mChildfiles = new ArrayList<FileStruct>();

	/**
	 * Names are joined with no separator of their own, and each directory adds a trailing "/". For
	 * example, a root "" directory, a "docs" directory and an "a.txt" file give "/docs/a.txt".
	 */
	public String getAbsolutePath() {
		String path = "";
		if (mParentFile != null) {
			path += mParentFile.getAbsolutePath();
		}
		path += this.mName;
		if (mIsDir) {
			path += "/";
		}
		return path;
	}

	public boolean isDirectory() {
		return mIsDir;
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return this.getAbsolutePath();
	}

	public FileStruct getParentFile() {
		return mParentFile;
	}

	public long length() {
		return mSize;
	}

	public FileStruct(FileStruct parent, String name, boolean isFolder) {
		mParentFile = parent;
		// A null name becomes "", so path building never appends "null".
		this.mName = name == null ? "" : name;
		this.mIsDir = isFolder;
		this.mPerm = "";
		this.mSize = 0;
		this.mModifiedTime = "";
	}

	public FileStruct[] getChildFiles() {
		return mChildfiles.toArray(new FileStruct[mChildfiles.size()]);
	}

	public String lastModified() {
		return mModifiedTime;
	}

	public void setModifiedTime(String mt) {
		this.mModifiedTime = mt;
	}

	public void setSize(long size) {
		this.mSize = size;
	}

	public String getPerm() {
		return mPerm;
	}

	public void setPerm(String perm) {
		this.mPerm = perm;
	}

	@Override
	public String toString() {
		return this.getAbsolutePath();
	}

	/**
	 * Counts only non-directory nodes across the subtree, using only children already loaded.
	 */
	public int getTotalCount() {
		int count = 0;
		if (!this.isDirectory()) {
			count++;
		}
		for (FileStruct fs : mChildfiles) {
			count += fs.getTotalCount();
		}
		return count;
	}
}
