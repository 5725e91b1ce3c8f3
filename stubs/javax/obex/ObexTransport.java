/*
 * Stand-in for Android's javax.obex.ObexTransport (no registry serves Android's OBEX API):
 * the link an OBEX session runs over, with only the members the sessions and callers use.
 */
package javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ObexTransport {

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void close() throws IOException;
}
