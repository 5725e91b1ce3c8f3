/*
 * Converts MMS items to and from bytes for the MMS sync source through MmXmlHelp.
 */
package oms.ods.syncml.datastore.mms;

import java.io.IOException;

import oms.ods.protocol.message.MmXmlHelp;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.syncml.datastore.IVDataOperator;

/**
 * Reads and writes MMS items as MmXmlHelp does; failures give null.
 */
public class VMmsOperator implements IVDataOperator {

	public byte[] compose(Object obj) {
		try {
			return MmXmlHelp.create((MmsStruct) obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Object parse(byte[] buf) {
		// Any exception, not just an I/O one, counts as unreadable data, so malformed input
		// returns null.
		try {
			return MmXmlHelp.parse(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
