/*
 * Holds one MMS record's metadata and raw PDU, with a CRC32 of the PDU computed lazily and cached
 * in hash. Zero means "not computed", so setPdu resets it to zero and the next getHash recomputes.
 */
package oms.ods.protocol.message;

import java.util.zip.CRC32;

public class MmsStruct {
	public int id;
	public int folderId;
	public int msgBox;
	public int status;
	public String subject;
	public String from;
	public long date;
	public long recvDate;
	public int isRead;
	public int msgSize;
	private byte[] pdu;
	private long hash;

	public final byte[] getPdu() {
		return pdu;
	}

	public void setPdu(byte[] value) {
		pdu = value;
		hash = 0;

	}

	public long getHash() {
		if (hash != 0) {
			return hash;
		}
		if (pdu != null) {
			CRC32 crc = new CRC32();
			crc.update(pdu);
			hash = crc.getValue();
		}
		return hash;
	}

	public void setHash(long value) {
		hash = value;
	}
}
