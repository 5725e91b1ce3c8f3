/*
 * Holds the shared body of Add, Replace and Delete and maps it to and from XML; subclasses supply
 * only name(). parse fills the fields from the child elements in any order. put writes them in a
 * fixed order: CmdID, NoResp, Cred, Meta, then the items in list order.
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
 * Add, Replace and Delete: CmdID, NoResp, Cred, Meta and the items.
 */
public abstract class ItemCmdTag implements ICmdTag {
	public String CmdID;
	public boolean NoResp;
	public TagCred Cred;
	public TagMeta Meta;
	public List<TagItem> items = new LinkedList<TagItem>();

	public ItemCmdTag() {
	}

	public ItemCmdTag(String cmdId, boolean noResp, TagCred cred, TagMeta meta) {
		CmdID = cmdId;
		NoResp = noResp;
		Cred = cred;
		Meta = meta;
	}

	public void addItem(TagItem item) {
		items.add(item);
	}

	public void setCmdId(String cmdId) {
		CmdID = cmdId;
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		// Each branch must leave the parser on the tag after the child it read, so the loop stops
		// at this element's end tag, which the last nextTag steps past.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("Cred".equals(name))
				Cred = ITag.read(parser, new TagCred());
			else if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else if ("Item".equals(name))
				items.add(ITag.read(parser, new TagItem()));
			else {
				// NoResp is an empty flag element: its presence alone sets the flag, and |= keeps
				// it set once seen. It is then skipped like any unknown child.
				NoResp |= "NoResp".equals(name);
				SyncmlXml.ignoreTag(parser, name);
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		if (NoResp)
			SyncmlXml.putTagText(writer, "NoResp", null);
		if (Cred != null)
			Cred.put(writer);
		if (Meta != null)
			Meta.put(writer);
		for (TagItem item : items)
			item.put(writer);
		writer.endTag(null, name());
	}
}
