/*
 * Stand-in for Android's javax.obex.ClientSession: the client end of an OBEX session over an
 * ObexTransport. CONNECT tells both sides' largest packet; the client then sends packets no larger
 * than the server's. A CONNECTION_ID given by the server goes with every later request.
 */
package javax.obex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ClientSession {

	private final ObexTransport mTransport;

	private final DataInputStream mInput;

	private final OutputStream mOutput;

	private Authenticator mAuthenticator;

	private Long mConnectionId;

	/** Largest packet the server accepts. */
	int mMaxSend = ObexPacket.MIN_PACKET;

	public ClientSession(ObexTransport transport) throws IOException {
		mTransport = transport;
		mInput = new DataInputStream(transport.openInputStream());
		mOutput = transport.openOutputStream();
	}

	public void setAuthenticator(Authenticator auth) {
		mAuthenticator = auth;
	}

	/**
	 * A server that answers UNAUTHORIZED with a challenge gets the authenticator's answer in a
	 * second CONNECT. When header carries our own challenge, a success without the right answer is
	 * turned into UNAUTHORIZED.
	 */
	public HeaderSet connect(HeaderSet header) throws IOException {
		if (header == null) {
			header = new HeaderSet();
		}
		HeaderSet reply = sendConnect(header);
		byte[] challenge = (byte[]) reply.getHeader(HeaderSet.AUTH_CHALLENGE);
		if (reply.responseCode == ResponseCodes.OBEX_HTTP_UNAUTHORIZED && challenge != null
				&& mAuthenticator != null) {
			byte[] response = ObexAuth.respond(challenge, mAuthenticator);
			if (response != null) {
				header.setHeader(HeaderSet.AUTH_RESPONSE, response);
				reply = sendConnect(header);
			}
		}
		if (header.mNonce != null && reply.responseCode == ResponseCodes.OBEX_HTTP_OK
				&& !ObexAuth.verify(header.mNonce,
						(byte[]) reply.getHeader(HeaderSet.AUTH_RESPONSE), mAuthenticator)) {
			reply.responseCode = ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
		}
		mConnectionId = (Long) reply.getHeader(HeaderSet.CONNECTION_ID);
		return reply;
	}

	private HeaderSet sendConnect(HeaderSet header) throws IOException {
		byte[] fields = { 0x10, 0, (byte) (ObexPacket.MAX_PACKET >> 8), (byte) ObexPacket.MAX_PACKET };
		ObexPacket response = request(ObexPacket.CONNECT, fields, header, 0, null, 0, 0);
		mMaxSend = Math.min(ObexPacket.MAX_PACKET, HeaderSet.u16(response.data, 2));
		HeaderSet reply = new HeaderSet();
		reply.responseCode = response.code;
		reply.read(response.data, 4, null);
		return reply;
	}

	/** Nothing is sent until the operation's streams or response code are used. */
	public Operation put(HeaderSet header) throws IOException {
		return new ClientOperation(this, withConnectionId(header), false);
	}

	public Operation get(HeaderSet header) throws IOException {
		return new ClientOperation(this, withConnectionId(header), true);
	}

	/** backup goes to the parent folder first; without create a missing folder is not made. */
	public HeaderSet setPath(HeaderSet header, boolean backup, boolean create) throws IOException {
		byte[] fields = { (byte) ((backup ? 1 : 0) | (create ? 0 : 2)), 0 };
		return reply(request(ObexPacket.SETPATH, fields, withConnectionId(header), 0, null, 0, 0));
	}

	public HeaderSet disconnect(HeaderSet header) throws IOException {
		HeaderSet reply = reply(request(ObexPacket.DISCONNECT, null, withConnectionId(header), 0, null, 0, 0));
		mConnectionId = null;
		return reply;
	}

	public void close() throws IOException {
		mTransport.close();
	}

	private HeaderSet withConnectionId(HeaderSet header) {
		if (header == null) {
			header = new HeaderSet();
		}
		header.setHeader(HeaderSet.CONNECTION_ID, mConnectionId);
		return header;
	}

	private static HeaderSet reply(ObexPacket response) {
		HeaderSet reply = new HeaderSet();
		reply.responseCode = response.code;
		reply.read(response.data, 0, null);
		return reply;
	}

	/** Sends one request packet and reads the server's response. */
	synchronized ObexPacket request(int opcode, byte[] fields, HeaderSet headers, int bodyId,
			byte[] body, int off, int len) throws IOException {
		ObexPacket.write(mOutput, opcode, fields, headers, bodyId, body, off, len);
		return ObexPacket.read(mInput);
	}
}
