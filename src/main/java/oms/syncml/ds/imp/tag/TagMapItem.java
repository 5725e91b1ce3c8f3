/*
 * Reads and writes a SyncML MapItem element that pairs a Target with a Source. parse steps into
 * the element, lets a new TagTarget and then a new TagSource each read their own part, and then
 * steps on once more. put writes Target and then Source inside MapItem, the same order parse reads
 * them in.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagMapItem implements ITag {
	public TagTarget Target;
	public TagSource Source;

	public TagMapItem() {
	}

	public TagMapItem(TagTarget Target, TagSource Source) {
		this.Target = Target;
		this.Source = Source;
	}

	public String name() {
		return "MapItem";
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		parser.nextTag();
		// Target is read before Source because MapItem lists them in that order.
		Target = new TagTarget();
		Target.parse(parser);

		Source = new TagSource();
		Source.parse(parser);

		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IOException {
		// <MapItem>
		// <Target>
		// <LocURI>LocURI</LocURI>
		// </Target>
		// <Source>
		// <LocURI>LocURI</LocURI>
		// </Source>
		// </MapItem>

		writer.startTag(null, name());
		// Both fields must be set before put; the no-argument constructor leaves them null, which
		// makes this line throw NullPointerException.
		Target.put(writer);
		Source.put(writer);
		writer.endTag(null, name());
	}
}
