/*
 * Wraps a response input stream as an IResponse: parser() builds a SyncML pull parser that reads
 * the stream as UTF-8, and close() closes the stream.
 */
package oms.syncml.ds.client.imp;

import java.io.IOException;
import java.io.InputStream;

import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SyncResponse implements IResponse {
	private InputStream mContent;

	public SyncResponse(InputStream content) {
		mContent = content;
	}
	
	public XmlPullParser parser() throws XmlPullParserException{
		XmlPullParser parser = SyncmlXml.createParser();
		parser.setInput(mContent, "UTF-8");
		return parser;
	}

	public void close() throws IOException {
		// A null stream is accepted by the constructor, and close then does nothing.
		if (mContent != null)
			mContent.close();
	}
}
