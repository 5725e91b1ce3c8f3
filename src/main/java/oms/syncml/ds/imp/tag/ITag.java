package oms.syncml.ds.imp.tag;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One SyncML element. parse starts on the element's own start tag and ends on the tag after its
 * end tag; put writes the whole element.
 */
public interface ITag {
	String name();

	void parse(XmlPullParser parser) throws IOException, XmlPullParserException;

	void put(XmlSerializer writer) throws IOException;

	/** Parses the new tag from the parser and returns it. */
	static <T extends ITag> T read(XmlPullParser parser, T tag)
			throws IOException, XmlPullParserException {
		tag.parse(parser);
		return tag;
	}
}
