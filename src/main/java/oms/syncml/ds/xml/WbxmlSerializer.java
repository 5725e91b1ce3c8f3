package oms.syncml.ds.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * kxml2's WBXML serializer, which writes the public identifier as "unknown". Given a public
 * identifier, the document is held until endDocument and then written with that identifier as a
 * string-table entry.
 */
public class WbxmlSerializer extends org.kxml2.wap.WbxmlSerializer {
	private final String mPublicId;
	private OutputStream mOut;
	private ByteArrayOutputStream mDocument;

	public WbxmlSerializer() {
		this(null);
	}

	public WbxmlSerializer(String publicId) {
		mPublicId = publicId;
	}

	@Override
	public void setOutput(OutputStream out, String encoding) throws IOException {
		if (mPublicId == null) {
			super.setOutput(out, encoding);
			return;
		}
		mOut = out;
		mDocument = new ByteArrayOutputStream();
		super.setOutput(mDocument, encoding);
	}

	@Override
	public void endDocument() throws IOException {
		super.endDocument();
		if (mPublicId == null)
			return;

		// kxml2 wrote: version, public id 1 (unknown), charset (one byte), string table length,
		// string table, body. The id goes after kxml2's strings so their indexes stay valid.
		byte[] doc = mDocument.toByteArray();
		int pos = 3;
		int tableLength = 0;
		int b;
		do {
			b = doc[pos++] & 0xff;
			tableLength = (tableLength << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		byte[] id = mPublicId.getBytes("US-ASCII");

		mOut.write(doc[0]);
		mOut.write(0); // public id as a string table index
		writeInt(tableLength);
		mOut.write(doc[2]);
		writeInt(tableLength + id.length + 1);
		mOut.write(doc, pos, tableLength);
		mOut.write(id);
		mOut.write(0);
		mOut.write(doc, pos + tableLength, doc.length - pos - tableLength);
		mOut.flush();
	}

	/** WBXML multi-byte unsigned integer: 7 bits a byte, most significant first. */
	private void writeInt(int value) throws IOException {
		int shift = 28;
		while (shift > 0 && (value >>> shift) == 0)
			shift -= 7;
		for (; shift > 0; shift -= 7)
			mOut.write(((value >>> shift) & 0x7f) | 0x80);
		mOut.write(value & 0x7f);
	}
}
