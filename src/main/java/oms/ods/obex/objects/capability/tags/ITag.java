package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * One element of the phone's capability XML. parse starts on the element's start tag (Capability:
 * one event before it) and ends on the tag after its end tag; put writes the element.
 */
public interface ITag {

    String name();

    void parse(XmlPullParser parser) throws IOException, XmlPullParserException;

    void put(XmlSerializer serializer) throws IOException;
}
