/*
 * Holds the MetInf values a Meta carries here, as plain strings, with Anchor as a nested tag.
 * parse reads them in any order and keeps the last value when a child repeats. put writes only the
 * set ones, so a Meta with only Type set writes a Meta holding just Type.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Meta with the MetInf fields in use; unset fields are not written, other MetInf elements are
 * skipped on parse.
 */
public class TagMeta implements ITag {
	public String Format;
	public String Type;
	public String Size;
	public TagAnchor Anchor;
	public String MaxMsgSize;

	public String name() {
		return "Meta";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// Names are compared case-sensitively, so a child spelled any other way falls through
			// to ignoreTag.
			if ("Format".equals(name))
				Format = SyncmlXml.readText(parser);
			else if ("Type".equals(name))
				Type = SyncmlXml.readText(parser);
			else if ("Size".equals(name))
				Size = SyncmlXml.readText(parser);
			else if ("Anchor".equals(name))
				Anchor = ITag.read(parser, new TagAnchor());
			else if ("MaxMsgSize".equals(name))
				MaxMsgSize = SyncmlXml.readText(parser);
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		// MetInf order: Format, Type, Size, Anchor, MaxMsgSize.
		writer.startTag(null, name());
		// Size and MaxMsgSize stay text exactly as received; no number is parsed or checked here.
		if (Format != null)
			SyncmlXml.putTagText(writer, "Format", Format);
		if (Type != null)
			SyncmlXml.putTagText(writer, "Type", Type);
		if (Size != null)
			SyncmlXml.putTagText(writer, "Size", Size);
		if (Anchor != null)
			Anchor.put(writer);
		if (MaxMsgSize != null)
			SyncmlXml.putTagText(writer, "MaxMsgSize", MaxMsgSize);
		writer.endTag(null, name());
	}
}
