/*
 * Reads and writes a Cred element. parse accepts Meta and Data in any order and skips other
 * children, while put writes Meta first and then Data.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Credentials: an optional Meta (type and format) and the Data, e.g. b64 of "user:password".
 */
public class TagCred implements ITag {
	public TagMeta Meta;
	public VItemData Data;

	public String name() {
		return "Cred";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("Meta".equals(name))
				Meta = ITag.read(parser, new TagMeta());
			else if ("Data".equals(name))
				Data = ITag.read(parser, new VItemData());
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		if (Meta != null)
			Meta.put(writer);
		// Data is required for put: unlike Meta it is written without a null check, so it must be
		// set first.
		Data.put(writer);
		writer.endTag(null, name());
	}
}
