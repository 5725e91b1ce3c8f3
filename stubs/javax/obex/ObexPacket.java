/*
 * Part of the stand-in for Android's javax.obex: one OBEX packet on the wire, an opcode or
 * response code (final bit 0x80 included), a two-byte length of the whole packet, then the
 * opcode's own fields and the headers.
 */
package javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ObexPacket {

	static final int CONNECT = 0x80;

	static final int DISCONNECT = 0x81;

	static final int PUT = 0x02;

	static final int GET = 0x03;

	static final int SETPATH = 0x85;

	static final int ABORT = 0xFF;

	static final int FINAL = 0x80;

	/** Largest packet either side accepts; the other side's may be smaller (CONNECT tells). */
	static final int MAX_PACKET = 0xFFFF;

	/** Packet size allowed before CONNECT has told the peer's. */
	static final int MIN_PACKET = 255;

	final int code;

	/** The bytes after the length field. */
	final byte[] data;

	private ObexPacket(int code, byte[] data) {
		this.code = code;
		this.data = data;
	}

	static ObexPacket read(DataInputStream in) throws IOException {
		int code = in.readUnsignedByte();
		byte[] data = new byte[in.readUnsignedShort() - 3];
		in.readFully(data);
		return new ObexPacket(code, data);
	}

	/** Writes one packet: code, fields (may be null), headers (may be null), then a body header of bodyId unless it is 0. */
	static void write(OutputStream out, int code, byte[] fields, HeaderSet headers, int bodyId,
			byte[] body, int off, int len) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(code);
		packet.write(0);
		packet.write(0);
		if (fields != null) {
			packet.write(fields);
		}
		if (headers != null) {
			packet.write(headers.toBytes());
		}
		if (bodyId != 0) {
			packet.write(bodyId);
			packet.write((len + 3) >> 8);
			packet.write(len + 3);
			packet.write(body, off, len);
		}
		byte[] bytes = packet.toByteArray();
		bytes[1] = (byte) (bytes.length >> 8);
		bytes[2] = (byte) bytes.length;
		out.write(bytes);
		out.flush();
	}

	/** Body bytes that fit in a packet of size max beside the fields and headers. */
	static int room(int max, int fieldsLength, HeaderSet headers) {
		return max - 3 - fieldsLength - headers.toBytes().length - 3;
	}
}
