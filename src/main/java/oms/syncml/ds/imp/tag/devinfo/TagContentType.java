/*
 * Holds a content type and its version, and moves them between XML and these fields. The
 * subclass's name() gives the element name that put opens and closes.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A content type and its version, as in Rx-Pref and Tx-Pref.
 */
public abstract class TagContentType implements ITag {
	public String CTType;
	public String VerCT;

	public TagContentType() {
	}

	public TagContentType(String ctType, String verCT) {
		CTType = ctType;
		VerCT = verCT;
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		// Each branch consumes one whole child and stops on the next tag, so the loop ends at this
		// element's end tag. A repeated child overwrites the earlier value.
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("CTType".equals(name))
				CTType = SyncmlXml.readText(parser);
			else if ("VerCT".equals(name))
				VerCT = SyncmlXml.readText(parser);
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "CTType", CTType);
		SyncmlXml.putTagText(writer, "VerCT", VerCT);
		writer.endTag(null, name());
	}
}
