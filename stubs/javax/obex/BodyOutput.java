/*
 * Part of the stand-in for Android's javax.obex: the body of an operation as it is sent. Written
 * bytes wait until more than one packet's worth has gathered; then full packets go out and the
 * rest waits for the final packet.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

abstract class BodyOutput extends OutputStream {

	private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();

	/** Body bytes that fit in the next packet. */
	abstract int room();

	/** Sends body[0, len) in a non-final packet; false when the operation has ended, and the rest is dropped. */
	abstract boolean sendPart(byte[] body, int len) throws IOException;

	/** The bytes still waiting, which are then no longer kept. */
	byte[] rest() {
		byte[] data = mBody.toByteArray();
		mBody.reset();
		return data;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		mBody.write(b, off, len);
		int room;
		while (mBody.size() > (room = room())) {
			byte[] data = rest();
			if (!sendPart(data, room)) {
				return;
			}
			mBody.write(data, room, data.length - room);
		}
	}
}
