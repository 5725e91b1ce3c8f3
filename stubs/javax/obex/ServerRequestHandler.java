/*
 * Stand-in for Android's javax.obex.ServerRequestHandler: what a ServerSession asks for each
 * request. The answers are response codes from ResponseCodes; requests the handler does not
 * take are answered NOT_IMPLEMENTED.
 */
package javax.obex;

public abstract class ServerRequestHandler {

	/** A reply with a challenge (createAuthenticationChallenge) and UNAUTHORIZED asks the client to authenticate. */
	public int onConnect(HeaderSet request, HeaderSet reply) {
		return ResponseCodes.OBEX_HTTP_OK;
	}

	public void onDisconnect(HeaderSet request, HeaderSet reply) {
	}

	public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}

	/** Called on the first PUT packet; reading the operation's input stream fetches the rest of the body. */
	public int onPut(Operation operation) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}

	/** Headers for the reply go through operation.sendHeaders, the body through its output stream. */
	public int onGet(Operation operation) {
		return ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED;
	}
}
