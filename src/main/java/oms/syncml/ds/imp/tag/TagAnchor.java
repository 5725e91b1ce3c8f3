/*
 * Reads and writes the SyncML Anchor element, which holds an optional Last value and a Next value.
 * parse moves into the element, reads Last only when that element is present, always reads Next,
 * then steps on once more. put writes the same shape, leaving out Last when it is null, so output
 * from put can be read back by parse.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAnchor implements ITag {
	public String Last;
	public String Next;

	public TagAnchor() {
	}

	public TagAnchor(String last, String next) {
		Last = last;
		Next = next;
	}

	public String getLast() {
		return Last;
	}

	public void setLast(String last) {
		Last = last;
	}

	public String getNext() {
		return Next;
	}

	public void setNext(String next) {
		Next = next;
	}

	public void parse(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Steps from the Anchor start tag to its first child element.
		parser.nextTag();
		// Last is optional, so it is only read when the current element is named Last; otherwise
		// the element here is taken as Next.
		if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Last")) {
			Last = SyncmlXml.readText(parser);
		}
		Next = SyncmlXml.readText(parser);
		parser.nextTag();
	}

	public void put(XmlSerializer writer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// <Anchor>
		// <Last>2</Last>
		// <Next>3</Next>
		// </Anchor>
		writer.startTag(null, name());
		// A null Last is left out, matching the optional read in parse.
		if (Last != null) {
			SyncmlXml.putTagText(writer, "Last", Last);
		}
		SyncmlXml.putTagText(writer, "Next", Next);
		writer.endTag(null, name());
	}

	public String name() {
		return "Anchor";
	}

}
