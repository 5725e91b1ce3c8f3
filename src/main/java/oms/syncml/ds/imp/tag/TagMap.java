/*
 * Maps a Map command to CmdID, Target, Source and a list of TagMapItem entries, and back. parse
 * takes the children in any order and appends each MapItem in document order. put writes CmdID,
 * Target, Source, then the entries.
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
 * The client's ids for the items the server added: one MapItem per item.
 */
public class TagMap implements ITag {
	public String CmdID;
	public TagTarget Target;
	public TagSource Source;
	public List<TagMapItem> MapItem = new LinkedList<TagMapItem>();

	public String name() {
		return "Map";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CmdID".equals(name))
				CmdID = SyncmlXml.readText(parser);
			else if ("Target".equals(name))
				Target = ITag.read(parser, new TagTarget());
			else if ("Source".equals(name))
				Source = ITag.read(parser, new TagSource());
			else if ("MapItem".equals(name))
				MapItem.add(ITag.read(parser, new TagMapItem()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CmdID", CmdID);
		// Target and Source are written without null checks, so both must be set before put; a
		// parsed Map lacking either would fail here.
		Target.put(writer);
		Source.put(writer);
		for (TagMapItem item : MapItem)
			item.put(writer);
		writer.endTag(null, name());
	}
}
