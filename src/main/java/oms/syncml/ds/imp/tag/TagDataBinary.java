/*
 * Holds binary element data whose source depends on a type code given at construction. For type
 * 64, parse takes the WAP extension data from a WbxmlParser and put writes it through a
 * WbxmlSerializer. For the XML text type, parse takes the bytes of the current text and put writes
 * nothing. name() returns null.
 */
package oms.syncml.ds.imp.tag;

import java.io.IOException;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagDataBinary implements ITag {

	private byte[] mData;
	private int mType;

	public TagDataBinary(int type, byte[] data) {
		mType = type;
		mData = data;
	}
	
	public TagDataBinary(int type) {
		mType = type;
	}

	public byte[] data() {
		return mData;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	public void parse(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		// Any other type leaves mData as it was, but the parser is still advanced past the current
		// event.
		switch (mType) {
		case 64: // WAP extension
			// The cast means type 64 works only with a WbxmlParser; any other parser throws
			// ClassCastException.
			mData = (byte[]) ((WbxmlParser)parser).getWapExtensionData();
			break;
		case XmlPullParser.TEXT:
			// The text is turned into bytes with the platform default charset.
			mData = null == parser.getText() ? null : parser.getText().getBytes();
			break;
		}

		parser.next();
	}

	public void put(XmlSerializer writer) throws IOException {
		switch (mType) {
		case 64: // WAP extension
			// Null data writes nothing, so a type-64 tag with no data leaves no trace in the
			// output.
			if (null != mData) {
				((WbxmlSerializer) writer).writeWapExtension(
						195, mData);
			}
			break;
		}
	}

	public String name() {
		return null;
	}

}
