package oms.syncml.ds.imp.tag;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Alert: the Data is the alert code (a sync mode such as 200), each item names the paths and
 * carries the anchors in its Meta.
 */
public class TagAlert implements ITag {
	public String CmdID;
	public String Data;
	public List<TagItem> Item = new LinkedList<TagItem>();

	public void addItem(TagItem item) {
		Item.add(item);
	}

	/** The anchor of the first item, null when that item has none. */
	public TagAnchor getItemMetaAnchor() {
		TagMeta meta = Item.get(0).Meta;
		return meta == null ? null : meta.Anchor;
	}

	public String name() {
		return "Alert";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("Data".equals(name))
				Data = SyncmlXml.readText(parser);
			else if ("Item".equals(name))
				Item.add(ITag.read(parser, new TagItem()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		if (Data != null)
			SyncmlXml.putTagText(writer, "Data", Data);
		for (TagItem item : Item)
			item.put(writer);
		writer.endTag(null, name());
	}
}
