/*
 * Maps a DataStore element to its source reference and three child tags. Children are read in any
 * order and unknown ones are skipped; put writes them back in a fixed order.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One data store of the device: its path, preferred content types and sync types.
 */
public class TagDataStore implements ITag {
	public String SourceRef;
	public TagRxPref RxPref;
	public TagTxPref TxPref;
	public TagSyncCap SyncCap;

	public String name() {
		return "DataStore";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("SourceRef".equals(name))
				SourceRef = SyncmlXml.readText(parser);
			else if ("Rx-Pref".equals(name))
				RxPref = ITag.read(parser, new TagRxPref());
			else if ("Tx-Pref".equals(name))
				TxPref = ITag.read(parser, new TagTxPref());
			else if ("SyncCap".equals(name))
				SyncCap = ITag.read(parser, new TagSyncCap());
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "SourceRef", SourceRef);
		// put calls each child in turn, so RxPref, TxPref and SyncCap must all be set first. parse
		// leaves any of them null when its element is absent.
		RxPref.put(writer);
		TxPref.put(writer);
		SyncCap.put(writer);
		writer.endTag(null, name());
	}
}
