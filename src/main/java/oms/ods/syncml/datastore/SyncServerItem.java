/*
 * Holds one outgoing server change, add (0), replace (1) or delete (2), with its source and target
 * URIs, type and raw content. getCmdTag turns it into a SyncML command tag and reuses the previous
 * tag when it is the same command, so consecutive items of one kind share one command. getSize
 * gives its share of the message size.
 */
package oms.ods.syncml.datastore;

import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.VItemData;

public class SyncServerItem implements ISyncServerItem {
	private final static String TAG = "SyncItem";
	/**
	 * the size of an item without content, used for the SyncML message size
	 */
	private final static int EMPTY_ITEM_SIZE = 15;

	private String type;
	private int cmd;
	private byte[] content;

	private String srcLocUri;
	private String tagLocUri;

	public SyncServerItem(String src, String tag, String type, int cmd,
			byte[] content) {
		srcLocUri = src;
		tagLocUri = tag;
		this.type = type;
		this.cmd = cmd;
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}

	public void setSrcLocUri(String srcLocUri) {
		this.srcLocUri = srcLocUri;
	}

	public void setTarLocUri(String tagLocUri) {
		this.tagLocUri = tagLocUri;
	}

	public int getCmd() {
		return cmd;
	}

	public String getSrcLocUri() {
		return srcLocUri;
	}

	public String getTagLocUri() {
		return tagLocUri;
	}

	public boolean isValid() {
		// add (0) and replace (1) need content
		if (cmd == 0 || cmd == 1) {
			if (content == null)
				return false;
		}
		return true;
	}

	public ICmdTag getCmdTag(ICmdTag lastTag) {
		ICmdTag tag = null;
		boolean isAdd = cmd == 0;
		boolean isDelete = cmd == 2;

		// Reuse depends only on the tag's name; a null tag or one for another command leads to a
		// new tag.
		if (lastTag != null) {
			switch (cmd) {
			case 0:
				if (lastTag.name().equals("Add")) {
					tag = lastTag;
				}
				break;
			case 1:
				if (lastTag.name().equals("Replace")) {
					tag = lastTag;
				}
				break;
			case 2:
				if (lastTag.name().equals("Delete")) {
					tag = lastTag;
				}
				break;
			}
		}
		// The new tag's meta carries this item's type; a reused tag keeps the type of the item
		// that created it.
		if (tag == null) {
			TagMeta meta = new TagMeta();
			meta.Type = type;
			switch (cmd) {
			case 0:
				tag = new TagAdd(null, false, null, meta);
				break;
			case 1:
				TagReplace r = new TagReplace();
				r.Meta = meta;
				tag = r;
				break;
			case 2:
				TagDelete t = new TagDelete();
				t.Meta = meta;
				tag = t;
				break;
			// An unknown command code returns null, and no item is built.
			default:
				return null;
			}
		}

		// Adds name only the source URI and the others only the target URI; deletes carry no data.
		tag.addItem(new TagItem((isAdd ? null: new TagTarget(tagLocUri, null)),
				(isAdd) ? new TagSource(srcLocUri, null) : null, null,
				(isDelete ? null: new VItemData(new TagDataBinary(64, content))),
				false));

		return tag;
	}

	/**
	 * Content length is added to the fixed empty size: 100 bytes of content gives 115.
	 */
	public int getSize() {
		if (content == null)
			return EMPTY_ITEM_SIZE;
		return EMPTY_ITEM_SIZE + content.length;
	}

	@Override
	public String getType() {
		return type;
	}
}
