/*
 * Round-trips a bookmark through VBookmarkOperator, with a non-ASCII title containing '&' and a
 * URL containing ';' and '='. It then checks that a VBKM text of version 2.0 parses to null.
 */
package oms.android.vdata.bookmark;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class VBookmarkOperatorTest {

    @Test
    public void bookmarkSurvivesComposeAndParse() {
        BookmarkStruct bookmark = new BookmarkStruct();
        bookmark.setTitle("\u4e66\u7b7e & more");
        bookmark.setUrl("http://example.com/?a=1;b=2");
        VBookmarkOperator operator = new VBookmarkOperator();

        // parse takes the bytes that create returns, unchanged.
        BookmarkStruct back = operator.parse(operator.create(bookmark));

        assertEquals(bookmark.getTitle(), back.getTitle());
        assertEquals(bookmark.getUrl(), back.getUrl());
        String otherVersion = "BEGIN:VBKM\r\nVERSION:2.0\r\nURL:http://example.com/\r\nEND:VBKM\r\n";
        assertNull(operator.parse(otherVersion.getBytes(StandardCharsets.US_ASCII)));
    }
}
