/*
 * Maps a Get element to CmdID, an optional Meta and a list of items, and back; TagPut reuses all
 * of it under another name. parse appends each Item child in document order and skips unknown
 * children.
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
 * Get asks for the items named, e.g. the device information "./devinf11"; Put has the same form
 * and sends them.
 */
public class TagGet implements ITag {
	public String CmdID;
	public TagMeta Meta;
	public List<TagItem> Items = new LinkedList<TagItem>();

	public String name() {
		return "Get";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else if ("Item".equals(name))
				Items.add(ITag.read(parser, new TagItem()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		// CmdID is passed to putTagText even when null, while Meta is left out when null. Items
		// follow in list order, with none written when the list is empty.
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		if (Meta != null)
			Meta.put(writer);
		for (TagItem item : Items)
			item.put(writer);
		writer.endTag(null, name());
	}
}
