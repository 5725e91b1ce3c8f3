/*
 * Checked exception for vBookmark failures, with an optional message.
 */
package oms.android.vdata.bookmark;

/**
 * VBookmark基本异常类
 * 
 */
public class VBookmarkException extends Exception {
    public VBookmarkException() {
        super();
    }

    public VBookmarkException(String Msg) {
        super(Msg);
    }
}
