/*
 * Holds the SyncType values of a SyncCap element in document order. parse appends one entry for
 * each SyncType child and skips other children; put writes one SyncType child per entry.
 */
package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The sync types a data store supports, 1 (two-way) to 7 (server alerted).
 */
public class TagSyncCap implements ITag {
	public List<String> SyncType = new ArrayList<String>();

	public TagSyncCap() {
	}

	public TagSyncCap(String[] syncTypes) {
		// addAll copies the Arrays.asList view into the ArrayList, so the list stays growable and
		// parse can still append to it.
		SyncType.addAll(Arrays.asList(syncTypes));
	}

	public String name() {
		return "SyncCap";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			// Repeated SyncType children all accumulate. Parsing into an object that already holds
			// entries appends after them.
			if ("SyncType".equals(name))
				SyncType.add(SyncmlXml.readText(parser));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		for (String type : SyncType)
			SyncmlXml.putTagText(writer, "SyncType", type);
		writer.endTag(null, name());
	}
}
