/*
 * Converts a MsgFolderStruct to textual XML with kXML, not WBXML: a Folder root that holds Type
 * and Name. It also parses that form back into a struct.
 */
package oms.ods.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Message folder xml
 * 
 */
public class MsgFolderXml {

	public static final String FOLDER = "Folder";
	public static final String TYPE = "Type";
	public static final String NAME = "Name";

	/**
	 * If an IOException occurs, it is printed and whatever bytes were already written are still
	 * returned.
	 */
	public static byte[] create(MsgFolderStruct folder) {
		byte[] data;
		XmlSerializer xsl = new KXmlSerializer();
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try {
			xsl.setOutput(output, null);

			xsl.startDocument(null, null);
			xsl.startTag(null, FOLDER);
			SyncmlXml.putTagText(xsl, TYPE, Integer.toString(folder.type));
			SyncmlXml.putTagText(xsl, NAME, folder.name);
			xsl.endTag(null, FOLDER);
			xsl.endDocument();
			xsl.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = output.toByteArray();

		return data;
	}

	/**
	 * Input is decoded as UTF-8. The Folder start tag is simply entered, Type and Name are read
	 * with nextText, other tags are skipped, and text events have no case. The loop ends at
	 * Folder's end tag or at the end of the document. The returned struct is never null: on a
	 * parse error its fields keep the values read so far. A non-numeric Type throws
	 * NumberFormatException out of this method.
	 */
	public static MsgFolderStruct parse(byte[] data) {
		boolean stop;
		KXmlParser parser;
		MsgFolderStruct folder;

		parser = new KXmlParser();
		folder = new MsgFolderStruct();

		try {
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");

			stop = false;
			do {
				int eventType;

				eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						String name;

						name = parser.getName();
						if (FOLDER.equals(name)) {
							// container element: continue with its children
						} else if (TYPE.equals(name)) {
							folder.type = Integer.parseInt(parser.nextText());
						} else if (NAME.equals(name)) {
							folder.name = parser.nextText();
						} else {
							SyncmlXml.bypassTag(parser);
						}
						break;
					}

					case XmlPullParser.END_DOCUMENT:
					case XmlPullParser.END_TAG: {
						stop = true;
						break;
					}
				}
			} while (!stop);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return folder;
	}
}
