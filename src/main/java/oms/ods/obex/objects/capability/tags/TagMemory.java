/*
 * Describes one Memory element: optional text fields from MemType through FolderNLen, two flags
 * Shared and CaseSenN marked only by their element's presence, and a list of Ext children. parse
 * checks each child in a fixed order and reads it only when the current start tag matches. put
 * writes them back in the same order, skipping null fields and false flags. Sizes and lengths are
 * kept as the raw text read, not converted to numbers.
 */
package oms.ods.obex.objects.capability.tags;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TagMemory implements ITag {

    public static final String NAME = "Memory";

    public String MemType, Location, Free, Used, FileSize, FolderSize, FileNLen, FolderNLen;
    /**
     * Both flags default to false and become true only when their element appears; they hold no
     * value of their own.
     */
    public boolean Shared, CaseSenN;
    public List<TagExt> Ext;

    public TagMemory() {
        Ext = new LinkedList<>();
    }

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void parse(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "MemType"))
            MemType = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Location"))
            Location = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Free"))
            Free = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Used"))
            Used = SyncmlXml.readText(parser);
        // For a flag element the content is skipped with ignoreTag and only its presence is
        // recorded. For example, input with Shared but no CaseSenN gives Shared true and CaseSenN
        // false.
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "Shared")) {
            SyncmlXml.ignoreTag(parser, "Shared");
            Shared = true;
        }
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "FileSize"))
            FileSize = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "FolderSize"))
            FolderSize = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "FileNLen"))
            FileNLen = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "FolderNLen"))
            FolderNLen = SyncmlXml.readText(parser);
        if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, "CaseSenN")) {
            SyncmlXml.ignoreTag(parser, "CaseSenN");
            CaseSenN = true;
        }

        // Ext children come last; the loop keeps parsing while the current tag is an Ext start
        // tag.
        boolean res = false;
        do {
            if (SyncmlXml.peek(parser, XmlPullParser.START_TAG, TagExt.NAME)) {
                TagExt ext = new TagExt();
                ext.parse(parser);
                Ext.add(ext);
            } else
                res = true;
        } while (!res);

        // Steps past the Memory end tag so TagGeneral's loop can check for another Memory.
        parser.nextTag();
    }

    @Override
    public void put(final XmlSerializer serializer) throws IOException {
        serializer.startTag(null, NAME);

        if (null != MemType)
            SyncmlXml.putTagText(serializer, "MemType", MemType);
        if (null != Location)
            SyncmlXml.putTagText(serializer, "Location", Location);
        if (null != Free)
            SyncmlXml.putTagText(serializer, "Free", Free);
        if (null != Used)
            SyncmlXml.putTagText(serializer, "Used", Used);
        // A true flag is written through putTagText with null text, which matches parse, since
        // parse looks only at whether the element is present.
        if (Shared)
            SyncmlXml.putTagText(serializer, "Shared", null);
        if (null != FileSize)
            SyncmlXml.putTagText(serializer, "FileSize", FileSize);
        if (null != FolderSize)
            SyncmlXml.putTagText(serializer, "FolderSize", FolderSize);
        if (null != FileNLen)
            SyncmlXml.putTagText(serializer, "FileNLen", FileNLen);
        if (null != FolderNLen)
            SyncmlXml.putTagText(serializer, "FolderNLen", FolderNLen);
        if (CaseSenN)
            SyncmlXml.putTagText(serializer, "CaseSenN", null);

        for (TagExt ext : Ext)
            ext.put(serializer);

        serializer.endTag(null, NAME);
    }
}
