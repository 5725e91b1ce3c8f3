/*
 * Part of the phone stand-in: the phone's side of one sync source, a folder of the phone's data
 * with one file per item (the file's name is the item's id on the phone). The changes to send are
 * found against the state kept after the last sync (its anchor and a hash of each item's content),
 * kept in .state/<sync path>.properties beside the items.
 */
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.CRC32;

import oms.ods.plugin.outlook.datastore.OutlookSyncItem;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

class FolderDatastore implements IDatastore {
	/** Not a file name, so no item id. */
	private static final String ANCHOR = "/anchor";

	private final String mPath;

	private final File mItems;

	private final File mStateFile;

	/** The anchor of the last sync, and each item's content hash at the last sync by its id. */
	private final Properties mState = new Properties();

	private final List<ISyncClientItem> mChanges = new LinkedList<ISyncClientItem>();

	private final Map<String, ISyncClientItem> mSent = new HashMap<String, ISyncClientItem>();

	private final List<TagMapItem> mMaps = new ArrayList<TagMapItem>();

	private final long mNextAnchor = System.currentTimeMillis();

	private int mMode;

	/** path is the sync path, as in the server's alert (./contacts). */
	FolderDatastore(PhoneFolder folder, String path, int mode) throws IOException {
		mPath = path;
		mMode = mode;
		mItems = folder.file(path);
		mStateFile = folder.file(".state/" + path + ".properties");
		mItems.mkdirs();
		if (mStateFile.exists()) {
			try (InputStream in = new FileInputStream(mStateFile)) {
				mState.load(in);
			}
		}
	}

	public int getSyncMode() {
		return mMode;
	}

	public void setSyncMode(int mode) {
		mMode = mode;
	}

	public long getLastAnchor() {
		return Long.parseLong(mState.getProperty(ANCHOR, "0"));
	}

	public long getNextAnchor() {
		return mNextAnchor;
	}

	public void updateLastAnchor(long anchor) {
		mState.setProperty(ANCHOR, Long.toString(anchor));
	}

	public String getName() {
		return mPath;
	}

	public String getServerUri() {
		return mPath;
	}

	public int getNoc() {
		return mChanges.size();
	}

	/**
	 * Slow and refresh syncs forget the state, so every item goes as an Add; a refresh from the
	 * server empties the folder; the one-way and refresh syncs from the server send nothing.
	 * Deletes go first, then replaces, then adds.
	 */
	public void prepareSync(TagDevInf serverInf) {
		if (mMode == 201 || mMode == 203 || mMode == 205)
			clearSynced();
		Map<String, byte[]> items = new TreeMap<String, byte[]>();
		for (File file : mItems.listFiles()) {
			if (mMode == 205)
				file.delete();
			else
				items.put(file.getName(), read(file));
		}
		if (mMode == 204 || mMode == 205)
			return;
		List<ISyncClientItem> replaces = new ArrayList<ISyncClientItem>();
		for (String id : mState.stringPropertyNames()) {
			if (id.equals(ANCHOR))
				continue;
			if (!items.containsKey(id))
				mChanges.add(new OutlookSyncItem(id, null, null, ISyncClientItem.CMD_DELETE, null, 0));
			else if (hash(items.get(id)) != Long.parseLong(mState.getProperty(id)))
				replaces.add(item(id, ISyncClientItem.CMD_REPLACE, items.get(id)));
		}
		mChanges.addAll(replaces);
		for (Map.Entry<String, byte[]> item : items.entrySet()) {
			if (!mState.containsKey(item.getKey()))
				mChanges.add(item(item.getKey(), ISyncClientItem.CMD_ADD, item.getValue()));
		}
	}

	private void clearSynced() {
		String anchor = mState.getProperty(ANCHOR);
		mState.clear();
		if (anchor != null)
			mState.setProperty(ANCHOR, anchor);
	}

	private static ISyncClientItem item(String id, int cmd, byte[] content) {
		return new OutlookSyncItem(id, null, null, cmd, content, hash(content));
	}

	public ISyncClientItem getNextSyncItem() {
		return mChanges.isEmpty() ? null : mChanges.remove(0);
	}

	public void putSentItem(ISyncClientItem item) {
		mSent.put(item.getSrcLocUri(), item);
	}

	/** A status naming no item settles every sent item of its command. */
	public void handleSyncingItemStatus(TagStatus status) {
		for (String id : status.getSrcRef().isEmpty() ? new ArrayList<String>(mSent.keySet()) : status.getSrcRef()) {
			ISyncClientItem item = mSent.get(id);
			if (item == null || !ISyncClientItem.CMD_STRING[item.getCmd()].equals(status.getCmd()))
				continue;
			mSent.remove(id);
			if (!status.isSuccess())
				continue;
			if (item.getCmd() == ISyncClientItem.CMD_DELETE)
				mState.remove(id);
			else
				mState.setProperty(id, Long.toString(item.getHash()));
		}
	}

	public int addItem(TagItem item) {
		int number = 1;
		while (new File(mItems, Integer.toString(number)).exists())
			number++;
		String id = Integer.toString(number);
		write(id, item);
		mMaps.add(new TagMapItem(new TagTarget(item.getSrcLocUri(), null), new TagSource(id, null)));
		return 201;
	}

	public int replaceItem(TagItem item) {
		String id = item.getTarLocUri();
		if (!new File(mItems, id).exists())
			return 404;
		write(id, item);
		return 200;
	}

	public int deleteItem(TagItem item) {
		String id = item.getTarLocUri();
		mState.remove(id);
		return new File(mItems, id).delete() ? 200 : 404;
	}

	private void write(String id, TagItem item) {
		byte[] data = ((TagDataBinary) item.getData()).data();
		try {
			Files.write(new File(mItems, id).toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mState.setProperty(id, Long.toString(hash(data)));
	}

	public List<TagMapItem> mappings() {
		return mMaps;
	}

	public void delMap() {
		mMaps.clear();
	}

	/** Keeps the state; the next anchor becomes the last one when the sync succeeded. */
	public void syncEnd(int result) {
		if (result == 0)
			updateLastAnchor(mNextAnchor);
		mStateFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(mStateFile)) {
			mState.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static long hash(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return crc.getValue();
	}
}
