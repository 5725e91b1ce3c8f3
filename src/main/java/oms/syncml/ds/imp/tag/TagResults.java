/*
 * Maps a Results element to its fields and item list, and back. parse takes the children in any
 * order, keeps the last value of a repeated single child and appends each Item. put writes them in
 * the fixed order CmdID, MsgRef, CmdRef, Meta, TargetRef, SourceRef, items.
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
 * The answer to a Get (CmdRef of message MsgRef), e.g. the device information as item data.
 */
public class TagResults implements ITag {
	public String CmdID;
	public String MsgRef;
	public String CmdRef;
	public TagMeta Meta;
	public String TargetRef;
	public String SourceRef;
	public List<TagItem> Items = new LinkedList<TagItem>();

	public void addItem(TagItem item) {
		Items.add(item);
	}

	public String name() {
		return "Results";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		// Each branch must leave the parser on the tag after the child it read. The loop ends on
		// the Results end tag, which the last nextTag steps past.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("MsgRef".equals(name))
				MsgRef = SyncmlXml.readText(parser);
			else if ("CmdRef".equals(name))
				CmdRef = SyncmlXml.readText(parser);
			else if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else if ("TargetRef".equals(name))
				TargetRef = SyncmlXml.readText(parser);
			else if ("SourceRef".equals(name))
				SourceRef = SyncmlXml.readText(parser);
			else if ("Item".equals(name))
				Items.add(ITag.read(parser, new TagItem()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		// CmdID and CmdRef are passed to putTagText even when null. MsgRef, Meta, TargetRef and
		// SourceRef are left out when null.
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		if (MsgRef != null)
			SyncmlXml.putTagText(writer, "MsgRef", MsgRef);
		SyncmlXml.putTagText(writer, "CmdRef", CmdRef);
		if (Meta != null)
			Meta.put(writer);
		if (TargetRef != null)
			SyncmlXml.putTagText(writer, "TargetRef", TargetRef);
		if (SourceRef != null)
			SyncmlXml.putTagText(writer, "SourceRef", SourceRef);
		for (TagItem item : Items)
			item.put(writer);
		writer.endTag(null, name());
	}
}
