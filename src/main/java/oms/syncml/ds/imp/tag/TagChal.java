/*
 * Reads and writes a Chal element that holds only a Meta. Any other child is skipped on parse, and
 * put writes nothing but that Meta.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A challenge: the Meta names the authentication type and format asked for.
 */
public class TagChal implements ITag {
	public TagMeta Meta;

	public String name() {
		return "Chal";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			if ("Meta".equals(parser.getName()))
				Meta = ITag.read(parser, new TagMeta());
			else
				SyncmlXml.ignoreTag(parser, parser.getName());
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		// Meta must be set before put; a Chal parsed without a Meta child leaves it null.
		Meta.put(writer);
		writer.endTag(null, name());
	}
}
