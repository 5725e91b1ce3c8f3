/*
 * Holds an Object entry: an optional Type, any number of Name-Ext texts, an optional Size and any
 * number of Ext elements, in that order. parse reads them in one pass using peeks, and put writes
 * them back in the same order. NameExt keeps the values in the order they appeared.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagObject implements ITag {

    public static final String NAME = "Object";

    public String Type, Size;
    public List<String> NameExt;
    public List<TagExt> Ext;

    public TagObject() {
        // Both lists start empty, so an Object with no Name-Ext or Ext children leaves them empty
        // rather than null.
        NameExt = new LinkedList<>();
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Type"))
            Type = SyncmlXml.readText(parser);
        boolean res = false;
        // Each matching Name-Ext adds its text as one list entry. For example, two consecutive
        // Name-Ext elements give a two-entry list, which is written back as two Name-Ext elements.
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Name-Ext"))
                NameExt.add(SyncmlXml.readText(parser));
            else
                res = true;
        } while (!res);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Size"))
            Size = SyncmlXml.readText(parser);
        res = false;
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagExt.NAME)) {
                TagExt ext = new TagExt();
                ext.parse(parser);
                Ext.add(ext);
            } else
                res = true;
        } while (!res);
        // Steps past the Object end tag so the caller's loop can check for the next Object.
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);
        if (null != Type)
            SyncmlXml.putTagText(serializer, "Type", Type);
        for (String ne : NameExt)
            SyncmlXml.putTagText(serializer, "Name-Ext", ne);
        if (null != Size)
            SyncmlXml.putTagText(serializer, "Size", Size);
        for (TagExt ext : Ext)
            ext.put(serializer);
        serializer.endTag(null, NAME);
    }
}
