/*
 * Models an Access element as optional Protocol, Endpoint and Target text plus any number of Ext
 * children. parse expects the children in that fixed order, and put writes them in the same order
 * and skips null fields. A parsed element therefore writes back with its absent children still
 * absent.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagAccess implements ITag {

    public static final String NAME = "Access";

    public String Protocol, Endpoint, Target;
    public List<TagExt> Ext;

    public TagAccess() {
        // The list starts empty so parse can append to it and put can loop over it without a null
        // check.
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        // Moves past the Access start tag onto its first child before the optional fields are
        // checked.
        parser.nextTag();
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Protocol"))
            Protocol = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Endpoint"))
            Endpoint = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Target"))
            Target = SyncmlXml.readText(parser);
        boolean res = false;
        // Repeats while the current tag is an Ext start tag, with each TagExt.parse consuming one
        // Ext; the first tag of another kind ends the loop.
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagExt.NAME)) {
                TagExt ext = new TagExt();
                ext.parse(parser);
                Ext.add(ext);
            } else
                res = true;
        } while (!res);
        // Steps over the Access end tag so the caller's next peek sees the following sibling.
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        if (null != Protocol)
            SyncmlXml.putTagText(serializer, "Protocol", Protocol);
        if (null != Endpoint)
            SyncmlXml.putTagText(serializer, "Endpoint", Endpoint);
        if (null != Target)
            SyncmlXml.putTagText(serializer, "Target", Target);
        for (TagExt ext : Ext)
            ext.put(serializer);
        serializer.endTag(null, NAME);
    }
}
