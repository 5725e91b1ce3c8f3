/*
 * Part of the stand-in for Android's javax.obex: the body of an operation as it is received.
 * Reading returns what has come; when that is used up, more() asks the peer for the next packet.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

abstract class BodyInput extends InputStream {

	private byte[] mData = new byte[0];

	private int mPos;

	/** Gets the next packet's body (through unread() and set()); false when none will come. */
	abstract boolean more() throws IOException;

	/** A stream holding the bytes not yet read, for a packet's body to be added to. */
	ByteArrayOutputStream unread() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mData, mPos, mData.length - mPos);
		return out;
	}

	void set(ByteArrayOutputStream data) {
		mData = data.toByteArray();
		mPos = 0;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		while (mPos == mData.length) {
			if (!more()) {
				return -1;
			}
		}
		int n = Math.min(len, mData.length - mPos);
		System.arraycopy(mData, mPos, b, off, n);
		mPos += n;
		return n;
	}
}
