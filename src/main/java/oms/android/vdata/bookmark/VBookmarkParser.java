package oms.android.vdata.bookmark;

import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Parser for vBookmark 1.0 (BEGIN:VBKM), the text VBookmarkComposer writes.
 */
public class VBookmarkParser extends VParser {

    /**
     * Reads UTF-8 text into the builder.
     *
     * @throws VBookmarkException when the text is not a whole vBookmark 1.0
     */
    public void parse(byte[] data, VDataBuilder builder) throws IOException, VBookmarkException {
        if (!parse(new ByteArrayInputStream(data), "UTF-8", builder)) {
            throw new VBookmarkException("Not a vBookmark 1.0 text");
        }
    }

    @Override
    protected boolean isSupportedVersion(String version) {
        return "1.0".equals(version);
    }
}
