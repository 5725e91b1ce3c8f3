/*
 * Holds the Inbox block as a list of Object elements followed by a list of Ext elements, parsed
 * and written in that order. parse moves into the element, reads Objects until another tag
 * appears, then reads Exts, then steps past the end tag.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagInbox implements ITag {

    public static final String NAME = "Inbox";

    public List<TagObject> Object;
    public List<TagExt> Ext;

    public TagInbox() {
        Object = new LinkedList<>();
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        boolean res = false;
        // An Object that appears after an Ext is not collected, because this loop has already
        // finished when the Ext loop runs.
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagObject.NAME)) {
                TagObject object = new TagObject();
                object.parse(parser);
                Object.add(object);
            } else
                res = true;
        } while (!res);

        res = false;
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagExt.NAME)) {
                TagExt ext = new TagExt();
                ext.parse(parser);
                Ext.add(ext);
            } else
                res = true;
        } while (!res);
        // Leaves the parser on the tag after Inbox, which TagCapability then checks for Service.
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        for (TagObject object : Object)
            object.put(serializer);
        for (TagExt ext : Ext)
            ext.put(serializer);
        serializer.endTag(null, NAME);
    }
}
