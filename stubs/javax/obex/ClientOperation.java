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
	private final BodyOutput mOut = new BodyOutput() {
		@Override
		int room() {
			return ObexPacket.room(mSession.mMaxSend, 0, mPending);
		}

		@Override
		boolean sendPart(byte[] body, int len) throws IOException {
			if (mDone || mAborted) {
				return false;
			}
			send(ObexPacket.PUT, HeaderSet.BODY, body, len, null);
			return true;
		}
	};

	/** GET body received and not yet read. */
	private final BodyInput mIn = new BodyInput() {
		@Override
		boolean more() throws IOException {
			if (mDone || mAborted) {
				return false;
			}
			fetch();
			return true;
		}
	};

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
		return mIn;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		mOutputOpened = true;
		return mOut;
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
			byte[] data = mOut.rest();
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
		ByteArrayOutputStream in = mIn.unread();
		send(ObexPacket.GET | ObexPacket.FINAL, 0, null, 0, in);
		mIn.set(in);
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
