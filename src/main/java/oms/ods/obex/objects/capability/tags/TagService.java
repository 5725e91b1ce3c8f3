/*
 * Holds a Service block: optional Name, UUID and Version text, then lists of Object, Access and
 * Ext elements. parse reads each group in that order, and each list loop ends at the first tag of
 * another kind. Each entry is delegated to TagObject, TagAccess or TagExt, which must leave the
 * parser on the following sibling. put writes the same sequence back.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagService implements ITag {

    public static final String NAME = "Service";

    /**
     * Version here is a child text element, unlike TagCapability, where it is an attribute.
     */
    public String Name, Version, UUID;
    public List<TagObject> Object;
    public List<TagAccess> Access;
    public List<TagExt> Ext;

    public TagService() {
        Object = new LinkedList<>();
        Access = new LinkedList<>();
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        // The read order is Name, UUID, Version, which differs from the field declaration order;
        // put follows the read order.
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Name"))
            Name = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "UUID"))
            UUID = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Version"))
            Version = SyncmlXml.readText(parser);

        boolean res = false;
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagObject.NAME)) {
                TagObject object = new TagObject();
                object.parse(parser);
                Object.add(object);
            } else
                res = true;
        } while (!res);

        // Access elements are collected only after all Object elements, so an Object that appears
        // after an Access is not picked up by the Object loop.
        res = false;
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagAccess.NAME)) {
                TagAccess access = new TagAccess();
                access.parse(parser);
                Access.add(access);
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
        // Moves past the Service end tag so TagCapability's loop can check for another Service.
        parser.nextTag();

    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        if (null != Name)
            SyncmlXml.putTagText(serializer, "Name", Name);
        if (null != UUID)
            SyncmlXml.putTagText(serializer, "UUID", UUID);
        if (null != Version)
            SyncmlXml.putTagText(serializer, "Version", Version);
        for (TagObject object : Object)
            object.put(serializer);
        for (TagAccess access : Access)
            access.put(serializer);
        for (TagExt ext : Ext)
            ext.put(serializer);
        serializer.endTag(null, NAME);
    }
}
