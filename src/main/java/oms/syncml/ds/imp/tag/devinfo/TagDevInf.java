package oms.syncml.ds.imp.tag.devinfo;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Device information (DevInf 1.1), the root of its own document: write it with
 * SyncmlXml.devInfSerializer and read it with SyncmlXml.devInfParser.
 */
public class TagDevInf implements ITag {
	public String VerDTD;
	public String DevID;
	public String DevTyp;
	public List<TagDataStore> DataStore = new LinkedList<TagDataStore>();

	public void addDataStore(TagDataStore dataStore) {
		DataStore.add(dataStore);
	}

	public String name() {
		return "DevInf";
	}

	/**
	 * Ends on the event after the end tag, which is the end of the document.
	 */
	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("VerDTD".equals(name))
				VerDTD = SyncmlXml.readText(parser);
			else if ("DevID".equals(name))
				DevID = SyncmlXml.readText(parser);
			else if ("DevTyp".equals(name))
				DevTyp = SyncmlXml.readText(parser);
			else if ("DataStore".equals(name))
				DataStore.add(ITag.read(parser, new TagDataStore()));
			else
				SyncmlXml.ignoreTag(parser, name);
		}
		parser.next();
	}

	public void put(XmlSerializer writer) throws IOException {
		writer.startTag(null, name());
		SyncmlXml.putTagText(writer, "VerDTD", VerDTD);
		SyncmlXml.putTagText(writer, "DevID", DevID);
		SyncmlXml.putTagText(writer, "DevTyp", DevTyp);
		for (TagDataStore dataStore : DataStore)
			dataStore.put(writer);
		writer.endTag(null, name());
	}
}
