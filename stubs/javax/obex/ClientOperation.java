/*
 * Stand-in for Android's javax.obex.ClientOperation: a PUT or GET from the client. A PUT's body
 * goes out in non-final packets while more than one packet's worth is waiting, the rest with
 * END_OF_BODY in the final packet when the response code is asked for. A GET is sent when its
 * input stream is opened; while the server answers CONTINUE, reading asks for the next packet.
 * A response other than CONTINUE ends the operation; a PUT's later body is then dropped.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClientOperation implements Operation {

	private final ClientSession mSession;

	private final boolean mGet;

	/** Headers for the next packet. */
	private HeaderSet mPending;

	private final HeaderSet mReply = new HeaderSet();

	/** PUT body not yet sent. */
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

	/** GET body received and not yet read. */
	private byte[] mIn = new byte[0];

	private int mInPos;

	private boolean mStarted;

	private boolean mDone;

	private boolean mAborted;

	private boolean mOutputOpened;

	ClientOperation(ClientSession session, HeaderSet header, boolean get) {
		mSession = session;
		mPending = header;
		mGet = get;
	}

	@Override
	public HeaderSet getReceivedHeader() throws IOException {
		return mReply;
	}

	@Override
	public void sendHeaders(HeaderSet headers) throws IOException {
		mPending.addAll(headers);
	}

	@Override
	public int getMaxPacketSize() {
		return mSession.mMaxSend - 6;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		if (mGet && !mStarted) {
			fetch();
		}
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				while (mInPos == mIn.length) {
					if (mDone || mAborted) {
						return -1;
					}
					fetch();
				}
				int n = Math.min(len, mIn.length - mInPos);
				System.arraycopy(mIn, mInPos, b, off, n);
				mInPos += n;
				return n;
			}
		};
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		mOutputOpened = true;
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				mOut.write(b, off, len);
				int room = ObexPacket.room(mSession.mMaxSend, 0, mPending);
				while (!mDone && !mAborted && mOut.size() > room) {
					byte[] data = mOut.toByteArray();
					send(ObexPacket.PUT, HeaderSet.BODY, data, room, null);
					mOut.reset();
					mOut.write(data, room, data.length - room);
					room = ObexPacket.room(mSession.mMaxSend, 0, mPending);
				}
				if (mDone || mAborted) {
					mOut.reset();
				}
			}
		};
	}

	/** Finishes the operation: the final PUT packet, or the rest of a GET. */
	@Override
	public int getResponseCode() throws IOException {
		if (mAborted) {
			throw new IOException("Operation aborted");
		}
		if (mGet) {
			while (!mDone) {
				fetch();
			}
		} else if (!mDone) {
			byte[] data = mOut.toByteArray();
			mOut.reset();
			send(ObexPacket.PUT | ObexPacket.FINAL, mOutputOpened ? HeaderSet.END_OF_BODY : 0, data,
					data.length, null);
			mDone = true;
		}
		return mReply.responseCode;
	}

	/** Sends ABORT when the operation is under way; afterwards it has no response code. */
	@Override
	public void abort() throws IOException {
		if (mStarted && !mDone && !mAborted) {
			mSession.request(ObexPacket.ABORT, null, null, 0, null, 0, 0);
		}
		mAborted = true;
	}

	/** An operation left under way is aborted, so the session can go on. */
	@Override
	public void close() throws IOException {
		if (mStarted && !mDone && !mAborted) {
			abort();
		}
	}

	/** Asks for the next GET packet; its body is added to what is not yet read. */
	private void fetch() throws IOException {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(mIn, mInPos, mIn.length - mInPos);
		send(ObexPacket.GET | ObexPacket.FINAL, 0, null, 0, in);
		mIn = in.toByteArray();
		mInPos = 0;
	}

	private void send(int opcode, int bodyId, byte[] body, int len, ByteArrayOutputStream in)
			throws IOException {
		ObexPacket response = mSession.request(opcode, null, mPending, bodyId, body, 0, len);
		mPending = new HeaderSet();
		mStarted = true;
		mReply.responseCode = response.code;
		mReply.read(response.data, 0, in);
		mDone = response.code != ResponseCodes.OBEX_HTTP_CONTINUE;
	}
}
