/*
 * Defines the tag names of the MMS WBXML document and builds parsers and serializers that share
 * one tag table in code page 0. This way both sides map each name to the same token.
 */
package oms.ods.protocol.message;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

public class MmsXml {

	private static final String TAG = "MmsXml";

	public static final String MESSAGE_BOX = "msg_box";

	public static final String MMS_TAG = "mms";

	public static final String MMS_RECORD = "record";

	public static final String READ_TAG = "isread";

	public static final String DATE_TAG = "date";

	public static final String FOLDER_ID = "folder_id";

	public static final String MMS_PDU = "pdu";

	public static final String MESSAGE_SIZE = "m_size";

	public static final String STATUS = "st";

	public static final String FROM = "from";

	public static final String SUBJECT = "sub";

	public static final String RECV_DATE_TAG = "recvdate";

	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, TAG_TABLE_0);
		return parser;
	}

	public static WbxmlSerializer createSerializer() {
		WbxmlSerializer s = new WbxmlSerializer("X-BORQS-MMS");
		s.setTagTable(0, TAG_TABLE_0);
		return s;
	}

	/**
	 * Array order fixes the token codes: as the comments show, the first entry is 0x05 and each
	 * later one is one higher. Reordering or inserting entries changes the encoding of every later
	 * tag, and data encoded with the old order would no longer decode.
	 */
	public static final String[] TAG_TABLE_0 = {
		FOLDER_ID, //0x05
		MESSAGE_SIZE, // 0x06
		STATUS, //0x07
		FROM, //0x08
		SUBJECT,//0x09
		MMS_RECORD, // 0x0A
		MMS_PDU, // 0x0B
		MESSAGE_BOX,  // 0x0C
		READ_TAG, //0x0D
		DATE_TAG,  // 0x0E
		RECV_DATE_TAG,  // 0x0F
		MMS_TAG, // 0x10
	};
}
