/*
 * Stand-in for Android's javax.obex.Operation: one PUT or GET, on the client (ClientOperation)
 * or on the server (handed to ServerRequestHandler).
 */
package javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Operation {

	/** Headers received from the peer so far (on the client, with the response code). */
	HeaderSet getReceivedHeader() throws IOException;

	/** Headers to go out with the next packet. */
	void sendHeaders(HeaderSet headers) throws IOException;

	/** Final response code; on the client this finishes the operation. */
	int getResponseCode() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/** Body bytes that fit in one packet. */
	int getMaxPacketSize();

	void abort() throws IOException;

	void close() throws IOException;
}
