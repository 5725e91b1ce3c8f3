package oms.ods.syncml;

import java.util.Arrays;

import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ItemCmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.VItemData;

/**
 * One item too large for a message, sent in chunks, one per message: each chunk is an Add or
 * Replace of its own marked MoreData but the last, and the first carries the whole size in its
 * item's Meta.
 */
public class LargeObjectUpload {
	/**
	 * Bytes of each message kept for the markup around a chunk.
	 */
	private static final int TAG_CODE_SIZE = 200;

	private int mChunkSize;
	private byte[] mContent;
	private ItemCmdTag mCmd;
	private int mOffset;

	public LargeObjectUpload(int maxMsgSize) {
		mChunkSize = maxMsgSize - TAG_CODE_SIZE;
	}

	public static boolean isLargeObject(byte[] content, int maxMsgSize) {
		return content != null && content.length + TAG_CODE_SIZE > maxMsgSize;
	}

	public void setSyncItem(ISyncServerItem item) {
		setSyncItem(item.getContent(), item.getCmdTag(null));
	}

	/**
	 * cmd is the item as a command of its own (getCmdTag(null)); its kind, Meta and item
	 * addresses are kept for every chunk.
	 */
	public void setSyncItem(byte[] content, ICmdTag cmd) {
		mContent = content;
		mCmd = (ItemCmdTag) cmd;
		mOffset = 0;
	}

	public boolean isEnd() {
		return mOffset >= mContent.length;
	}

	/**
	 * Adds the next chunk to the Sync as its only command. The Sync's CmdID is the last one drawn
	 * for the message, so the chunk takes the one after it.
	 */
	public void upload(TagSync sync) {
		ItemCmdTag cmd = "Replace".equals(mCmd.name()) ? new TagReplace() : new TagAdd();
		cmd.setCmdId(Integer.toString(Integer.parseInt(sync.CmdID) + 1));
		cmd.Meta = mCmd.Meta;

		TagItem whole = mCmd.items.get(0);
		int end = Math.min(mOffset + mChunkSize, mContent.length);
		TagItem chunk = new TagItem(whole.Target, whole.Source, null,
				new VItemData(new TagDataBinary(64, Arrays.copyOfRange(mContent, mOffset, end))),
				end < mContent.length);
		if (mOffset == 0) {
			chunk.Meta = new TagMeta();
			chunk.Meta.Size = Integer.toString(mContent.length);
		}
		cmd.addItem(chunk);
		sync.addSyncCmd(cmd);

		mOffset = end;
	}
}
