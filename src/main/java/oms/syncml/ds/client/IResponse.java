/*
 * Declares an incoming response whose body is read through an XML pull parser and which can be
 * closed afterwards.
 */
package oms.syncml.ds.client;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface IResponse {
	XmlPullParser parser() throws XmlPullParserException;

	void close() throws IOException;
}
