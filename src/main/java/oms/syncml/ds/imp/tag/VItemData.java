package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;
import oms.syncml.ds.xml.WbxmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A Data element. Its content is opaque bytes or text (a TagDataBinary) or an element that
 * TagFactory knows, such as an Anchor.
 */
public class VItemData implements ITag {
	public ITag PcData;

	public VItemData() {
	}

	public VItemData(ITag pcData) {
		PcData = pcData;
	}

	public String name() {
		return "Data";
	}

	/**
	 * Read with nextToken, since next() skips opaque data.
	 */
	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int type = parser.nextToken();
		if (type == WbxmlParser.WAP_EXTENSION) {
			PcData = new TagDataBinary(WbxmlParser.WAP_EXTENSION);
			PcData.parse(parser);
		} else if (type == XmlPullParser.TEXT) {
			TagDataBinary text = new TagDataBinary(XmlPullParser.TEXT);
			text.parse(parser);
			// Text written in several pieces: next() has joined them all.
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text.setData(parser.getText().getBytes());
				parser.next();
			}
			PcData = text;
		} else if (type == XmlPullParser.START_TAG) {
			PcData = TagFactory.createTag(parser.getName());
			if (PcData != null) {
				PcData.parse(parser);
			} else {
				SyncmlXml.bypassTag(parser);
				parser.nextTag();
			}
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		if (PcData != null)
			PcData.put(writer);
		writer.endTag(null, name());
	}
}
