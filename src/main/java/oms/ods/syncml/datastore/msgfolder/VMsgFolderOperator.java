/*
 * Converts message folder items to and from bytes for the folder sync source by handing each call
 * to MsgFolderXml.
 */
package oms.ods.syncml.datastore.msgfolder;

import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.MsgFolderXml;
import oms.ods.syncml.datastore.IVDataOperator;

/**
 * Reads and writes folder items as MsgFolderXml does.
 */
public class VMsgFolderOperator implements IVDataOperator {

	public byte[] compose(Object obj) {
		// The object must be a MsgFolderStruct, or the cast throws.
		return MsgFolderXml.create((MsgFolderStruct) obj);
	}

	public Object parse(byte[] buf) {
		return MsgFolderXml.parse(buf);
	}
}
