/*
 * Parses a UTF-8 folder-listing XML document and attaches one FileStruct per folder or file
 * element as a child of the given parent, replacing the children it had before. On a parse or read
 * error it logs and returns null.
 */
package oms.ods.explore;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.OdsLog;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderListXmlParser {

	private static final String TAG = "FolderListXmlParser";

	public static final String XmlEncoding = "UTF-8";

	/**
	 * Missing or non-numeric size text maps to 0, since Long.parseLong throws
	 * NumberFormatException for null too.
	 */
	private long getLong(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public FileStruct buildDataFromXml(FileStruct parent, byte[] xmlData) {
		// Decoded with the platform default charset and used only for logging.
		String data = new String(xmlData);
		OdsLog.d(TAG, data);
		FileStruct filedata = parent;
		// The parent is changed in place and also returned; because it is cleared first, a failed
		// parse leaves it empty or partly filled.
		filedata.mChildfiles.clear();

		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(xmlData), XmlEncoding);
			parser.next();
			// The numbers are XmlPullParser event codes: 2 is START_TAG, 3 is END_TAG and 1 is
			// END_DOCUMENT.
			parser.require(2, null, "folder-listing");
			parser.nextTag();
			// Walks sibling elements until the closing folder-listing tag; nextText consumes each
			// element's text along with its end tag.
			while (parser.getEventType() != 3) {
				String tag = parser.getName();

				if (tag.equals("parent-folder")) {
					parser.nextText();
				} else if (tag.equals("folder") || tag.equals("file")) {
					boolean isDir = tag.equals("folder");
					String name = parser.getAttributeValue(null, "name");
					FileStruct fs = new FileStruct(parent, name, isDir);
					// A missing attribute gives null, so the modified time and perm can be stored
					// as null, while a missing name becomes "".
					String mt = parser.getAttributeValue(null, "modified");

					fs.setModifiedTime(mt);

					long size = getLong(parser.getAttributeValue(null, "size"));
					fs.setSize(size);

					fs.setPerm(parser.getAttributeValue(null, "user-perm"));

					filedata.mChildfiles.add(fs);

					parser.nextText();
				}

				parser.nextTag();
			}
			parser.require(3, null, "folder-listing");
			parser.next();
			parser.require(1, null, null);
			return filedata;
		} catch (XmlPullParserException e) {
			Log.d(TAG, e);
		} catch (IOException e) {
			Log.d(TAG, e);
		}
		return null;
	}

}
