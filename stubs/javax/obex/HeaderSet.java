/*
 * Stand-in for Android's javax.obex.HeaderSet: OBEX headers by id, with the response code of a
 * reply. The two high bits of an id give its encoding: 0x00 unicode text (NAME, a String),
 * 0x40 byte sequence (TYPE as a String of ASCII, the others byte[]), 0x80 one byte (Byte),
 * 0xC0 four bytes (Long, e.g. LENGTH).
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HeaderSet {

	public static final int NAME = 0x01;

	public static final int TYPE = 0x42;

	public static final int TARGET = 0x46;

	public static final int BODY = 0x48;

	public static final int END_OF_BODY = 0x49;

	public static final int APPLICATION_PARAMETER = 0x4C;

	public static final int AUTH_CHALLENGE = 0x4D;

	public static final int AUTH_RESPONSE = 0x4E;

	public static final int OBJECT_CLASS = 0x4F;

	public static final int LENGTH = 0xC3;

	public static final int CONNECTION_ID = 0xCB;

	/** Response code of a received reply; -1 until one arrives. */
	public int responseCode = -1;

	private final Map<Integer, Object> mHeaders = new LinkedHashMap<>();

	/** Nonce of the challenge made by createAuthenticationChallenge, to check the answer. */
	byte[] mNonce;

	/** A null value removes the header, so it is not sent. */
	public void setHeader(int headerID, Object headerValue) {
		if (headerValue == null) {
			mHeaders.remove(headerID);
		} else {
			mHeaders.put(headerID, headerValue);
		}
	}

	public Object getHeader(int headerID) throws IOException {
		return mHeaders.get(headerID);
	}

	public int getResponseCode() throws IOException {
		if (responseCode == -1) {
			throw new IOException("No response received");
		}
		return responseCode;
	}

	/**
	 * Adds an AUTH_CHALLENGE header (nonce, options, realm) that the peer must answer with the
	 * digest of the nonce and its password.
	 */
	public void createAuthenticationChallenge(String realm, boolean userID, boolean access) {
		mNonce = new byte[16];
		new SecureRandom().nextBytes(mNonce);
		setHeader(AUTH_CHALLENGE, ObexAuth.challenge(mNonce, realm, userID, access));
	}

	void addAll(HeaderSet headers) {
		mHeaders.putAll(headers.mHeaders);
	}

	/** The headers in wire form, CONNECTION_ID first as OBEX requires. */
	byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (mHeaders.containsKey(CONNECTION_ID)) {
			write(out, CONNECTION_ID, mHeaders.get(CONNECTION_ID));
		}
		for (Map.Entry<Integer, Object> header : mHeaders.entrySet()) {
			if (header.getKey() != CONNECTION_ID) {
				write(out, header.getKey(), header.getValue());
			}
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, int id, Object value) {
		out.write(id);
		switch (id & 0xC0) {
		case 0x00:
			String text = value.toString();
			writeBytes(out, text.isEmpty() ? new byte[0]
					: (text + "\0").getBytes(StandardCharsets.UTF_16BE));
			break;
		case 0x40:
			writeBytes(out, value instanceof String
					? (value + "\0").getBytes(StandardCharsets.US_ASCII) : (byte[]) value);
			break;
		case 0x80:
			out.write(((Number) value).byteValue());
			break;
		default:
			long number = ((Number) value).longValue();
			for (int shift = 24; shift >= 0; shift -= 8) {
				out.write((int) (number >> shift));
			}
		}
	}

	private static void writeBytes(ByteArrayOutputStream out, byte[] value) {
		out.write((value.length + 3) >> 8);
		out.write(value.length + 3);
		out.write(value, 0, value.length);
	}

	/**
	 * Reads the headers in data from off on: BODY and END_OF_BODY go to body (dropped when it is
	 * null), the others into this set. Returns true when END_OF_BODY was among them.
	 */
	boolean read(byte[] data, int off, ByteArrayOutputStream body) {
		boolean end = false;
		while (off < data.length) {
			int id = data[off] & 0xFF;
			switch (id & 0xC0) {
			case 0x00:
				int length = u16(data, off + 1);
				// The terminating null character is dropped; an empty header (length 3) is "".
				String text = new String(data, off + 3, Math.max(0, length - 5), StandardCharsets.UTF_16BE);
				mHeaders.put(id, text);
				off += length;
				break;
			case 0x40:
				length = u16(data, off + 1);
				if (id == BODY || id == END_OF_BODY) {
					if (body != null) {
						body.write(data, off + 3, length - 3);
					}
					end |= id == END_OF_BODY;
				} else if (id == TYPE) {
					int textEnd = length > 3 && data[off + length - 1] == 0 ? length - 1 : length;
					mHeaders.put(id, new String(data, off + 3, textEnd - 3, StandardCharsets.US_ASCII));
				} else {
					byte[] value = new byte[length - 3];
					System.arraycopy(data, off + 3, value, 0, value.length);
					mHeaders.put(id, value);
				}
				off += length;
				break;
			case 0x80:
				mHeaders.put(id, data[off + 1]);
				off += 2;
				break;
			default:
				mHeaders.put(id, ((long) u16(data, off + 1) << 16) | u16(data, off + 3));
				off += 5;
			}
		}
		return end;
	}

	static int u16(byte[] data, int off) {
		return ((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF);
	}
}
