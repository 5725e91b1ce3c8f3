package oms.ods.protocol;

import java.io.IOException;

import oms.syncml.ds.xml.CalendarXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The element helpers that the message XML classes share; they are CalendarXml's.
 */
public class BaseXmlHelper {

	/**
	 * The element is always written; null text gives an empty element, which nextText reads back
	 * as "".
	 */
	public static void putTagText(XmlSerializer serializer, String tagName,
			String tagText) throws IOException {
		CalendarXml.putTagText(serializer, tagName, tagText);
	}

	public static void putTag(XmlSerializer serializer, String tagName,
			int value) throws IOException {
		putTagText(serializer, tagName, String.valueOf(value));
	}

	/**
	 * Called on a START_TAG: skips to its matching END_TAG (or the end of the document) and
	 * leaves the parser there.
	 */
	public static void bypassTag(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		CalendarXml.bypassTag(parser);
	}
}
