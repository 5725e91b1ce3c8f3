/*
 * Base of Source and Target: subclasses give only name(), and this class reads and writes the
 * LocURI and LocName children. Unknown children are skipped on parse.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Source or Target: LocURI and an optional LocName.
 */
public abstract class TagLocation implements ITag {
	public String LocURI;
	public String LocName;

	public TagLocation() {
	}

	public TagLocation(String locURI, String locName) {
		LocURI = locURI;
		LocName = locName;
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("LocURI".equals(name))
				LocURI = SyncmlXml.readText(parser);
			else if ("LocName".equals(name))
				LocName = SyncmlXml.readText(parser);
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		// putTagText is called for LocURI even when it is null, and for LocName only when set. So
		// new TagSource(uri, null) writes just a LocURI child.
		SyncmlXml.putTagText(writer, "LocURI", LocURI);
		if (LocName != null)
			SyncmlXml.putTagText(writer, "LocName", LocName);
		writer.endTag(null, name());
	}
}
