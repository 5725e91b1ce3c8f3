/*
 * Round-trips one note through VNoteOperator: create turns it into bytes, and parse rebuilds the
 * fields from them. Bytes that are not a note parse to null.
 */
package oms.android.vdata.note;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VNoteOperatorTest {

    @Test
    public void noteSurvivesComposeAndParse() {
        NoteStructure note = new NoteStructure();
        note.setSummary("\u8d2d\u7269");
        // The semicolon, equals sign and CRLF in the body must come back from parse unchanged.
        note.setBody("Milk; eggs =\r\nBread");
        note.setCreated(1283562000000L);
        VNoteOperator operator = new VNoteOperator();

        byte[] data = operator.create(note);
        NoteStructure back = operator.parse(data);

        // The created time must appear as a UTC stamp line ending in CRLF.
        assertTrue(new String(data, StandardCharsets.US_ASCII).contains("DCREATED:20100904T010000Z\r\n"));
        assertEquals(note.getSummary(), back.getSummary());
        assertEquals(note.getBody(), back.getBody());
        assertEquals(note.getCreated(), back.getCreated());
        // A modified time that was never set stays null after the round trip.
        assertNull(back.getModified());
        assertNull(operator.parse("not a note".getBytes(StandardCharsets.US_ASCII)));
    }
}
