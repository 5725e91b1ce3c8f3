/*
 * Stand-in for Android's javax.obex.ServerSession: the server end of an OBEX session. A thread
 * of its own reads the client's requests from the transport and answers each through the
 * ServerRequestHandler, until the client closes the link or close() is called.
 */
package javax.obex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ServerSession {

	private final ObexTransport mTransport;

	private final DataInputStream mInput;

	private final OutputStream mOutput;

	private final ServerRequestHandler mHandler;

	private final Authenticator mAuthenticator;

	/** Nonce of the challenge the handler made, until a CONNECT answers it. */
	private byte[] mChallenge;

	/** Largest packet the client accepts. */
	int mMaxSend = ObexPacket.MIN_PACKET;

	/** auth answers the client's challenges and checks the answers to the handler's; it may be null. */
	public ServerSession(ObexTransport trans, ServerRequestHandler handler, Authenticator auth)
			throws IOException {
		mTransport = trans;
		mInput = new DataInputStream(trans.openInputStream());
		mOutput = trans.openOutputStream();
		mHandler = handler;
		mAuthenticator = auth;
		Thread thread = new Thread(this::run, "ObexServerSession");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		try {
			mTransport.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void run() {
		try {
			while (true) {
				ObexPacket request = ObexPacket.read(mInput);
				switch (request.code) {
				case ObexPacket.CONNECT:
					connect(request);
					break;
				case ObexPacket.DISCONNECT:
					HeaderSet headers = new HeaderSet();
					headers.read(request.data, 0, null);
					HeaderSet reply = new HeaderSet();
					mHandler.onDisconnect(headers, reply);
					respond(ResponseCodes.OBEX_HTTP_OK, null, reply);
					break;
				case ObexPacket.SETPATH:
					headers = new HeaderSet();
					headers.read(request.data, 2, null);
					reply = new HeaderSet();
					int flags = request.data[0];
					respond(mHandler.onSetPath(headers, reply, (flags & 1) != 0, (flags & 2) == 0), null, reply);
					break;
				case ObexPacket.PUT:
				case ObexPacket.PUT | ObexPacket.FINAL:
				case ObexPacket.GET:
				case ObexPacket.GET | ObexPacket.FINAL:
					operation(request);
					break;
				case ObexPacket.ABORT:
					respond(ResponseCodes.OBEX_HTTP_OK, null, null);
					break;
				default:
					respond(ResponseCodes.OBEX_HTTP_NOT_IMPLEMENTED, null, null);
				}
			}
		} catch (IOException e) {
			// the client has gone
		} finally {
			close();
		}
	}

	private void connect(ObexPacket request) throws IOException {
		mMaxSend = Math.min(ObexPacket.MAX_PACKET, HeaderSet.u16(request.data, 2));
		HeaderSet headers = new HeaderSet();
		headers.read(request.data, 4, null);
		HeaderSet reply = new HeaderSet();
		int code;
		if (mChallenge != null && !ObexAuth.verify(mChallenge,
				(byte[]) headers.getHeader(HeaderSet.AUTH_RESPONSE), mAuthenticator)) {
			code = ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
		} else {
			mChallenge = null;
			byte[] challenge = (byte[]) headers.getHeader(HeaderSet.AUTH_CHALLENGE);
			if (challenge != null && mAuthenticator != null) {
				reply.setHeader(HeaderSet.AUTH_RESPONSE, ObexAuth.respond(challenge, mAuthenticator));
			}
			code = mHandler.onConnect(headers, reply);
			mChallenge = reply.mNonce;
		}
		byte[] fields = { 0x10, 0, (byte) (ObexPacket.MAX_PACKET >> 8), (byte) ObexPacket.MAX_PACKET };
		respond(code, fields, reply);
	}

	/**
	 * A PUT goes to the handler at its first packet; a GET once its request is complete. When the
	 * client aborts, the ABORT has been answered and nothing more is sent.
	 */
	private void operation(ObexPacket request) throws IOException {
		ServerOperation operation = new ServerOperation(this, request);
		int code;
		try {
			boolean get = (request.code & ~ObexPacket.FINAL) == ObexPacket.GET;
			code = get ? mHandler.onGet(operation) : mHandler.onPut(operation);
		} catch (RuntimeException e) {
			code = ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
		if (!operation.isAborted()) {
			operation.finish(code);
		}
	}

	/** Reads the client's next packet of an operation. */
	ObexPacket read() throws IOException {
		return ObexPacket.read(mInput);
	}

	void respond(int code, byte[] fields, HeaderSet headers) throws IOException {
		respond(code, fields, headers, 0, null, 0);
	}

	void respond(int code, byte[] fields, HeaderSet headers, int bodyId, byte[] body, int len)
			throws IOException {
		ObexPacket.write(mOutput, code, fields, headers, bodyId, body, 0, len);
	}
}
