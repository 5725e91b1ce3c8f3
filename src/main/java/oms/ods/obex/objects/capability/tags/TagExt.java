/*
 * Holds one Ext element as a name/value pair, XNam then XVal, which are read and written in that
 * order.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagExt implements ITag {

    public static final String NAME = "Ext";

    public String XNam, XVal;

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // parse assumes XNam and XVal are both present and in that order. It moves into the
        // element, reads the two texts, then steps past the Ext end tag.
        parser.nextTag();
        XNam = SyncmlXml.readText(parser);
        XVal = SyncmlXml.readText(parser);
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        SyncmlXml.putTagText(serializer, "XNam", XNam);
        SyncmlXml.putTagText(serializer, "XVal", XVal);
        serializer.endTag(null, NAME);
    }
}
