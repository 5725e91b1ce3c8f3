package oms.ods.syncml;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;

/**
 * One large object received in chunks: every chunk but the last is marked MoreData, and the
 * first one's Meta (the item's or else the command's) gives the size of the whole object.
 */
public class LargeObjectDownload {
	private String mSrcLocUri;
	private String mTarLocUri;
	private String mSize;
	private ByteArrayOutputStream mData = new ByteArrayOutputStream();

	/**
	 * iscmdReplace is 0 for Add and 1 for Replace; both are reassembled alike.
	 */
	public LargeObjectDownload(int iscmdReplace, TagMeta meta, TagItem item) {
		mSrcLocUri = item.getSrcLocUri();
		mTarLocUri = item.getTarLocUri();
		if (item.Meta != null && item.Meta.Size != null)
			mSize = item.Meta.Size;
		else if (meta != null)
			mSize = meta.Size;
	}

	/** True when the item names the same source and target as the first chunk. */
	public boolean isSameItem(TagItem item) {
		return Objects.equals(mSrcLocUri, item.getSrcLocUri())
				&& Objects.equals(mTarLocUri, item.getTarLocUri());
	}

	public String getSrcLocUri() {
		return mSrcLocUri;
	}

	/** Appends the chunk's data. */
	public void addItem(TagItem item) {
		byte[] data = ((TagDataBinary) item.getData()).data();
		mData.write(data, 0, data.length);
	}

	/** True when the chunks add up to the size announced, or no size was announced. */
	public boolean isSizeMatch() {
		return mSize == null || Integer.parseInt(mSize.trim()) == mData.size();
	}

	public ITag getFullData() {
		return new TagDataBinary(64, mData.toByteArray());
	}
}
