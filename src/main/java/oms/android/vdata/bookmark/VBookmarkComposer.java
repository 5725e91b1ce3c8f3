/*
 * Builds vBookmark 1.0 text: BEGIN and VERSION lines, optional TITLE and URL properties with
 * quoted-printable values in mCharset, and an END line, each ended with CRLF. createVBookmark
 * replaces mResult and mNewline on every call, so those fields hold only the latest document.
 */
package oms.android.vdata.bookmark;

import oms.android.vdata.VComposer;

/**
 * 创建VBookmark
 * 
 */
public class VBookmarkComposer {

    private StringBuilder mResult;

    public static final int VERSION_VBOOKMARK_INT = 1;

    private String mNewline;

    private String mCharset = "UTF-8";

    public VBookmarkComposer() {

    }

    /**
     * 根据对象创建 VBookmark（传入的 version 被忽略，始终使用 1.0）
     * 
     * @return String
     * @throws VBookmarkException
     */
    public String createVBookmark(BookmarkStruct bs, int version)
            throws VBookmarkException {
        version = 1;

        mResult = new StringBuilder();
        if (version == VERSION_VBOOKMARK_INT) {
            mNewline = "\r\n";
        } else {
            throw new VBookmarkException("version not match VERSION_VBOOKMARK10");
        }
        mResult.append("BEGIN:VBKM").append(mNewline);
        mResult.append("VERSION:1.0").append(mNewline);
        // Blank or whitespace-only titles and URLs are left out entirely rather than written as
        // empty properties.
        if (!isNull(bs.getTitle()))
        	mResult.append("TITLE").append(foldingString(VComposer.qpUtf8Encode(bs.getTitle(),mCharset), version))
                    .append(mNewline);
        if (!isNull(bs.getUrl()))
            mResult.append("URL").append(foldingString(VComposer.qpUtf8Encode(bs.getUrl(),mCharset), version))
                    .append(mNewline);
        
        mResult.append("END:VBKM").append(mNewline);
        return mResult.toString();
    }

    /**
     * Only input ending in a line break is changed: that last break is dropped, CRLF becomes LF,
     * and each remaining LF becomes CRLF plus a space, so continuation lines start with
     * whitespace; "a\r\nb\n" gives "a\r\n b".
     */
    public static String foldingString(String in, int version) {
        String out;
        // trim end \r\n or \n
        if (in.endsWith("\r\n")) {
            out = in.substring(0, in.length() - 2);
        } else if (in.endsWith("\n")) {
            out = in.substring(0, in.length() - 1);
        } else {
            return in;
        }
        // normalize \r\n to \n, then fold each line break
        out = out.replaceAll("\r\n", "\n");
        if (version == 1) {
            out = out.replaceAll("\n", "\r\n ");
        } else {
            return null;
        }
        return out;
    }

    private static boolean isNull(String str) {
        if (str == null || str.trim().equals(""))
            return true;
        return false;
    }
}
