/*
 * Stand-in for Android's javax.obex.ResponseCodes: OBEX response codes, final bit included.
 */
package javax.obex;

public final class ResponseCodes {

	public static final int OBEX_HTTP_CONTINUE = 0x90;

	public static final int OBEX_HTTP_OK = 0xA0;

	public static final int OBEX_HTTP_BAD_REQUEST = 0xC0;

	public static final int OBEX_HTTP_UNAUTHORIZED = 0xC1;

	public static final int OBEX_HTTP_FORBIDDEN = 0xC3;

	public static final int OBEX_HTTP_NOT_FOUND = 0xC4;

	public static final int OBEX_HTTP_INTERNAL_ERROR = 0xD0;

	public static final int OBEX_HTTP_NOT_IMPLEMENTED = 0xD1;

	/** "Service unavailable"; the backup pages show it as a busy phone. */
	public static final int OBEX_HTTP_UNAVAILABLE = 0xD3;

	private ResponseCodes() {
	}
}
