package oms.android.vdata.bookmark;

/**
 * Exception for an unsupported VBookmark version.
 *
 */
public class VBookmarkVersionException extends VBookmarkException {
    /**
     * Handlers that catch VBookmarkException also catch this type.
     */
    public VBookmarkVersionException() {
        super();
    }

    public VBookmarkVersionException(String Msg) {
        super(Msg);
    }
}
