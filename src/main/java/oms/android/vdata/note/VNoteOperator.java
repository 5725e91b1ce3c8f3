/*
 * Builds vNote 1.1 text from a NoteStructure and reads the first VNOTE record of such text back
 * into one. create writes BODY and SUMMARY through VComposer's quoted-printable encoder and the
 * two times through a fresh UTC formatter. parse hands the bytes to VParser, which fills a
 * VDataBuilder node tree, then maps each node's properties by name. Both directions use the same
 * time pattern, so a time written by create reads back as the same instant with its milliseconds
 * dropped.
 */
package oms.android.vdata.note;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.syncml.pim.VParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oms.android.vdata.VComposer;

/**
 * Converts a NoteStructure to and from vNote 1.1 text in UTF-8: BODY and SUMMARY quoted-printable,
 * DCREATED and LAST-MODIFIED as UTC times such as 20100904T010000Z.
 */
public class VNoteOperator {

    private static final String NEWLINE = "\r\n";

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable state between
     * calls; with UTC and a literal Z, the time 0 formats as 19700101T000000Z.
     */
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Null fields are left out.
     */
    public byte[] create(NoteStructure note) {
        StringBuilder result = new StringBuilder();
        result.append("BEGIN:VNOTE").append(NEWLINE);
        result.append("VERSION:1.1").append(NEWLINE);
        if (note.getBody() != null) {
            result.append("BODY").append(VComposer.qpUtf8Encode(note.getBody(), "UTF-8"))
                    .append(NEWLINE);
        }
        if (note.getSummary() != null) {
            result.append("SUMMARY").append(VComposer.qpUtf8Encode(note.getSummary(), "UTF-8"))
                    .append(NEWLINE);
        }
        if (note.getCreated() != null) {
            result.append("DCREATED:").append(utcFormat().format(note.getCreated()))
                    .append(NEWLINE);
        }
        if (note.getModified() != null) {
            result.append("LAST-MODIFIED:").append(utcFormat().format(note.getModified()))
                    .append(NEWLINE);
        }
        result.append("END:VNOTE").append(NEWLINE);
        // The text is encoded as UTF-8 to match the charset passed to the quoted-printable
        // encoder.
        return result.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the first VNOTE of the text, or null when there is none or the text cannot be read;
     *         a time that cannot be read stays null
     */
    public NoteStructure parse(byte[] data) {
        VDataBuilder builder = new VDataBuilder();
        try {
            // A false result from VParser is handled like an IOException: no note is returned.
            if (!new VParser().parse(new ByteArrayInputStream(data), "UTF-8", builder)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        for (VNode node : builder.vNodeList) {
            if (!"VNOTE".equalsIgnoreCase(node.VName)) {
                continue;
            }
            NoteStructure note = new NoteStructure();
            // Names match case-insensitively, and a later duplicate overwrites an earlier one.
            // Properties with any other name are ignored.
            for (PropertyNode prop : node.propList) {
                if ("BODY".equalsIgnoreCase(prop.propName)) {
                    note.setBody(prop.propValue);
                } else if ("SUMMARY".equalsIgnoreCase(prop.propName)) {
                    note.setSummary(prop.propValue);
                } else if ("DCREATED".equalsIgnoreCase(prop.propName)) {
                    note.setCreated(parseTime(prop.propValue));
                } else if ("LAST-MODIFIED".equalsIgnoreCase(prop.propName)) {
                    note.setModified(parseTime(prop.propValue));
                }
            }
            // The method returns at the first VNOTE node, so any further notes in the text are not
            // read.
            return note;
        }
        return null;
    }

    private static Long parseTime(String value) {
        try {
            // The value is trimmed so surrounding spaces do not break parsing. A value in another
            // form, e.g. a date without a time part, throws ParseException, and null is returned.
            return utcFormat().parse(value.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
