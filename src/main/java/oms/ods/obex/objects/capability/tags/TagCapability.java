/*
 * Root of the capability tree: a Version attribute, a required General block, an optional Inbox
 * and a list of Service blocks, read and written in that order. parse hands the same parser to
 * each child's parse, so every child must leave the parser on its next sibling.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagCapability implements ITag {

    public static final String NAME = "Capability";

    public String Version;
    public TagGeneral General;
    public TagInbox Inbox;
    public List<TagService> Service;

    public TagCapability() {
        Service = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        // Version is taken by position, from attribute index 0 of the tag reached by the first
        // nextTag, not by name; the second nextTag then moves onto General.
        Version = parser.getAttributeValue(0);
        parser.nextTag();

        // General is always created and parsed without a peek, which is why put can call
        // General.put without a null check.
        General = new TagGeneral();
        General.parse(parser);

        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagInbox.NAME)) {
            Inbox = new TagInbox();
            Inbox.parse(parser);
        }

        boolean res = false;
        // Collects consecutive Service elements and stops at the first tag that is not a Service
        // start tag.
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagService.NAME)) {
                TagService service = new TagService();
                service.parse(parser);
                Service.add(service);
            } else
                res = true;
        } while (!res);
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        // Version must be written before General, because a serializer accepts attributes only
        // before the start tag's content.
        serializer.attribute(null, "Version", Version);
        General.put(serializer);
        if (null != Inbox)
            Inbox.put(serializer);
        for (TagService service : Service)
            service.put(serializer);
        serializer.endTag(null, NAME);
    }
}
