/*
 * Part of the stand-in for Android's javax.obex: the server side of a PUT or GET, as the
 * ServerRequestHandler sees it. Reading a PUT's body asks the client for the next packet
 * (CONTINUE) when the received part is used up; a GET's body goes out in CONTINUE responses
 * while more than one packet's worth is waiting, the rest with END_OF_BODY in the final
 * response. An ABORT from the client is answered and ends the operation with an IOException.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ServerOperation implements Operation {

	private final ServerSession mSession;

	private final int mOpcode;

	private final HeaderSet mRequest = new HeaderSet();

	/** Headers for the next response. */
	private HeaderSet mReply = new HeaderSet();

	/** PUT body received and not yet read. */
	private final BodyInput mIn = new BodyInput() {
		@Override
		boolean more() throws IOException {
			if (mFinal) {
				return false;
			}
			next(0, null, 0);
			return true;
		}
	};

	/** GET body not yet sent. */
	private final BodyOutput mOut = new BodyOutput() {
		@Override
		int room() {
			return ObexPacket.room(mSession.mMaxSend, 0, mReply);
		}

		@Override
		boolean sendPart(byte[] body, int len) throws IOException {
			next(HeaderSet.BODY, body, len);
			return true;
		}
	};

	private boolean mFinal;

	private boolean mAborted;

	ServerOperation(ServerSession session, ObexPacket first) throws IOException {
		mSession = session;
		mOpcode = first.code & ~ObexPacket.FINAL;
		take(first);
		while (mOpcode == ObexPacket.GET && !mFinal) {
			next(0, null, 0);
		}
	}

	boolean isAborted() {
		return mAborted;
	}

	@Override
	public HeaderSet getReceivedHeader() {
		return mRequest;
	}

	@Override
	public void sendHeaders(HeaderSet headers) {
		mReply.addAll(headers);
	}

	@Override
	public int getResponseCode() throws IOException {
		throw new IOException("Called on the server");
	}

	@Override
	public int getMaxPacketSize() {
		return mSession.mMaxSend - 6;
	}

	@Override
	public InputStream openInputStream() {
		return mIn;
	}

	@Override
	public OutputStream openOutputStream() {
		return mOut;
	}

	@Override
	public void abort() throws IOException {
		throw new IOException("Called on the server");
	}

	@Override
	public void close() {
	}

	/**
	 * Sends the final response. A PUT the handler accepted before its last packet is first read
	 * to the end; its remaining body is dropped.
	 */
	void finish(int code) throws IOException {
		if (code == ResponseCodes.OBEX_HTTP_OK && mOpcode == ObexPacket.PUT) {
			while (!mFinal) {
				mIn.set(new ByteArrayOutputStream());
				next(0, null, 0);
			}
		}
		if (code == ResponseCodes.OBEX_HTTP_OK && mOpcode == ObexPacket.GET) {
			byte[] data = mOut.rest();
			mSession.respond(code, null, mReply, HeaderSet.END_OF_BODY, data, data.length);
		} else {
			mSession.respond(code, null, mReply);
		}
	}

	/** Answers CONTINUE (with a GET's body part) and takes the client's next packet. */
	private void next(int bodyId, byte[] body, int len) throws IOException {
		mSession.respond(ResponseCodes.OBEX_HTTP_CONTINUE, null, mReply, bodyId, body, len);
		mReply = new HeaderSet();
		ObexPacket packet = mSession.read();
		if (packet.code == ObexPacket.ABORT) {
			mAborted = true;
			mSession.respond(ResponseCodes.OBEX_HTTP_OK, null, null);
			throw new IOException("Operation aborted by the client");
		}
		if ((packet.code & ~ObexPacket.FINAL) != mOpcode) {
			throw new IOException("Unexpected OBEX request " + packet.code);
		}
		take(packet);
	}

	private void take(ObexPacket packet) {
		mFinal = (packet.code & ObexPacket.FINAL) != 0;
		ByteArrayOutputStream in = mIn.unread();
		mRequest.read(packet.data, 0, in);
		mIn.set(in);
	}
}
