/*
 * Reads and writes the General block: required Manufacturer and Model text, then optional SN, OEM,
 * SW, FW, HW and Language, then lists of Memory and Ext elements. Each optional child is consumed
 * only when the current start tag matches it, so the input must follow this order; an element out
 * of sequence is not picked up by its own check. put follows the same sequence and skips null
 * fields and empty lists.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagGeneral implements ITag {

    public static final String NAME = "General";

    public String Manufacturer, Model, SN, OEM, Language;
    public TagSW SW;
    public TagFW FW;
    public TagHW HW;
    public List<TagMemory> Memory;
    public List<TagExt> Ext;

    public TagGeneral() {
        // Both lists start empty, so a General with no Memory or Ext children still writes out
        // without null checks.
        Memory = new LinkedList<>();
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();

        // Manufacturer and Model are read without a peek, so they must be the first two children;
        // put also writes them without a condition.
        Manufacturer = SyncmlXml.readText(parser);
        Model = SyncmlXml.readText(parser);

        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "SN"))
            SN = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "OEM"))
            OEM = SyncmlXml.readText(parser);
        // SW, FW and HW take their attributes from the start tag the parser is on, so they are
        // parsed only after the peek confirms that tag.
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagSW.NAME)) {
            SW = new TagSW();
            SW.parse(parser);
        }
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagFW.NAME)) {
            FW = new TagFW();
            FW.parse(parser);
        }
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagHW.NAME)) {
            HW = new TagHW();
            HW.parse(parser);
        }
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Language"))
            Language = SyncmlXml.readText(parser);

        boolean res = false;
        // Collects consecutive Memory elements; the first tag of another kind ends this loop and
        // is then checked by the Ext loop.
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagMemory.NAME)) {
                TagMemory memory = new TagMemory();
                memory.parse(parser);
                Memory.add(memory);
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

        // Steps past the General end tag so TagCapability's Inbox peek sees the next sibling.
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);

        SyncmlXml.putTagText(serializer, "Manufacturer", Manufacturer);
        SyncmlXml.putTagText(serializer, "Model", Model);

        if (null != SN)
            SyncmlXml.putTagText(serializer, "SN", SN);

        if (null != OEM)
            SyncmlXml.putTagText(serializer, "OEM", OEM);
        if (null != SW)
            SW.put(serializer);
        if (null != FW)
            FW.put(serializer);
        if (null != HW)
            HW.put(serializer);
        if (null != Language)
            SyncmlXml.putTagText(serializer, "Language", Language);
        for (TagMemory memory : Memory)
            memory.put(serializer);
        for (TagExt ext : Ext)
            ext.put(serializer);

        serializer.endTag(null, NAME);
    }
}
