/*
 * Maps a Status element to and from fields and lists. Refs and items accumulate: each TargetRef,
 * SourceRef or Item child read by parse, and each add call, appends to its list, while single
 * children overwrite. Data is held as an int status code, parsed on read and turned back into text
 * on write. isSuccess tests that code for the 2xx range.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The status of one command (CmdRef, Cmd) of message MsgRef. Its Data is the status code. The
 * refs name the items it is for; a status without refs or items is for every item of the command.
 */
public class TagStatus implements ITag {
	public String CmdID;
	public String MsgRef;
	public String CmdRef;
	/**
	 * These are public lists, and getTgtRef and getSrcRef return the same list objects, so changes
	 * made through either show in what put writes.
	 */
	public List<String> mTargetRefs = new LinkedList<String>();
	public List<String> mSourceRefs = new LinkedList<String>();
	public TagChal Chal;
	private String mCmd;
	/**
	 * Stays 0 until set by the constructor, setStatus or a Data child. 0 is not a 2xx code, so
	 * isSuccess is false for it.
	 */
	private int mStatus;
	private List<TagItem> mItems = new LinkedList<TagItem>();

	public TagStatus() {
	}

	/**
	 * A null srcRef or tgtRef adds no ref.
	 */
	public TagStatus(String cmdId, String msgRef, String cmdRef, String cmd,
			String srcRef, String tgtRef, int status) {
		CmdID = cmdId;
		MsgRef = msgRef;
		CmdRef = cmdRef;
		mCmd = cmd;
		mStatus = status;
		if (srcRef != null)
			mSourceRefs.add(srcRef);
		if (tgtRef != null)
			mTargetRefs.add(tgtRef);
	}

	public String getCmd() {
		return mCmd;
	}

	public void setCmd(String cmd) {
		mCmd = cmd;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public boolean isSuccess() {
		return StatusValue.isSuccess(mStatus);
	}

	public List<String> getSrcRef() {
		return mSourceRefs;
	}

	public List<String> getTgtRef() {
		return mTargetRefs;
	}

	public void addSrcRef(String ref) {
		mSourceRefs.add(ref);
	}

	public void addTgtRef(String ref) {
		mTargetRefs.add(ref);
	}

	public List<TagItem> getItems() {
		return mItems;
	}

	public void addItem(TagItem item) {
		mItems.add(item);
	}

	public String name() {
		return "Status";
	}

	/**
	 * The Data text is trimmed before Integer.parseInt, so " 200 " gives 200. Non-numeric text
	 * throws NumberFormatException out of parse.
	 */
	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("MsgRef".equals(name))
				MsgRef = SyncmlXml.readText(parser);
			else if ("CmdRef".equals(name))
				CmdRef = SyncmlXml.readText(parser);
			else if ("Cmd".equals(name))
				mCmd = SyncmlXml.readText(parser);
			else if ("TargetRef".equals(name))
				mTargetRefs.add(SyncmlXml.readText(parser));
			else if ("SourceRef".equals(name))
				mSourceRefs.add(SyncmlXml.readText(parser));
			else if ("Chal".equals(name))
				Chal = ITag.read(parser, new TagChal());
			else if ("Data".equals(name))
				mStatus = Integer.parseInt(SyncmlXml.readText(parser).trim());
			else if ("Item".equals(name))
				mItems.add(ITag.read(parser, new TagItem()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		SyncmlXml.putTagText(writer, "MsgRef", MsgRef);
		SyncmlXml.putTagText(writer, "CmdRef", CmdRef);
		// CmdID, MsgRef, CmdRef and Cmd are passed to putTagText even when null, unlike Chal,
		// which is left out when null.
		SyncmlXml.putTagText(writer, "Cmd", mCmd);
		if (mTargetRefs != null) {
			for (String ref : mTargetRefs)
				SyncmlXml.putTagText(writer, "TargetRef", ref);
		}
		if (mSourceRefs != null) {
			for (String ref : mSourceRefs)
				SyncmlXml.putTagText(writer, "SourceRef", ref);
		}
		if (Chal != null)
			Chal.put(writer);
		// The status code is written as decimal text, e.g. 401 as "401", after the refs and any
		// Chal and before the items.
		SyncmlXml.putTagText(writer, "Data", Integer.toString(mStatus));
		for (TagItem item : mItems)
			item.put(writer);
		writer.endTag(null, name());
	}
}
