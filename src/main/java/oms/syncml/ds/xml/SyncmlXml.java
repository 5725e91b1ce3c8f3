package oms.syncml.ds.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.ods.OdsLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * SyncML 1.1 and DevInf 1.1 in WBXML, and the small read/write steps the tag classes share.
 */
public class SyncmlXml {
	private static final String TAG = "SyncmlXml";

	public static final String SYNCML_PUBLIC_ID = "-//SYNCML//DTD SyncML 1.1//EN";
	public static final String DEVINF_PUBLIC_ID = "-//SYNCML//DTD DevInf 1.1//EN";

	/** Code page 0, SyncML 1.1: the first entry is token 0x05. */
	public static final String[] TAG_TABLE_SYNCML = {
		"Add", "Alert", "Archive", "Atomic", "Chal", "Cmd", "CmdID", "CmdRef", // 0x05-0x0C
		"Copy", "Cred", "Data", "Delete", "Exec", "Final", "Get", "Item", // 0x0D-0x14
		"Lang", "LocName", "LocURI", "Map", "MapItem", "Meta", "MsgID", "MsgRef", // 0x15-0x1C
		"NoResp", "NoResults", "Put", "Replace", "RespURI", "Results", "Search", "Sequence", // 0x1D-0x24
		"SessionID", "SftDel", "Source", "SourceRef", "Status", "Sync", "SyncBody", "SyncHdr", // 0x25-0x2C
		"SyncML", "Target", "TargetRef", null, "VerDTD", "VerProto", "NumberOfChanges", "MoreData" // 0x2D-0x34
	};

	/** Code page 1, MetInf 1.1. */
	public static final String[] TAG_TABLE_METINF = {
		"Anchor", "EMI", "Format", "FreeID", "FreeMem", "Last", "Mark", "MaxMsgSize", // 0x05-0x0C
		"Mem", "MetInf", "Next", "NextNonce", "SharedMem", "Size", "Type", "Version", // 0x0D-0x14
		"MaxObjSize" // 0x15
	};

	/** Code page 0, DevInf 1.1. */
	public static final String[] TAG_TABLE_DEVINF = {
		"CTCap", "CTType", "DataStore", "DataType", "DevID", "DevInf", "DevTyp", "DisplayName", // 0x05-0x0C
		"DSMem", "Ext", "FwV", "HwV", "Man", "MaxGUIDSize", "MaxID", "MaxMem", // 0x0D-0x14
		"Mod", "OEM", "ParamName", "PropName", "Rx", "Rx-Pref", "SharedMem", "Size", // 0x15-0x1C
		"SourceRef", "SwV", "SyncCap", "SyncType", "Tx", "Tx-Pref", "ValEnum", "VerCT", // 0x1D-0x24
		"VerDTD", "XNam", "XVal", "UTC", "SupportNumberOfChanges", "SupportLargeObjs" // 0x25-0x2A
	};

	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, TAG_TABLE_SYNCML);
		parser.setTagTable(1, TAG_TABLE_METINF);
		return parser;
	}

	public static WbxmlSerializer createSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer(SYNCML_PUBLIC_ID);
		serializer.setTagTable(0, TAG_TABLE_SYNCML);
		serializer.setTagTable(1, TAG_TABLE_METINF);
		return serializer;
	}

	public static WbxmlParser devInfParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, TAG_TABLE_DEVINF);
		return parser;
	}

	public static WbxmlSerializer devInfSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer(DEVINF_PUBLIC_ID);
		serializer.setTagTable(0, TAG_TABLE_DEVINF);
		return serializer;
	}

	/** Logs a SyncML message; a message that does not decode is logged as far as it goes. */
	public static void printXml(byte[] data) {
		print(createParser(), data);
	}

	public static void printDevXml(byte[] data) {
		print(devInfParser(), data);
	}

	private static void print(WbxmlParser parser, byte[] data) {
		StringBuilder xml = new StringBuilder();
		try {
			parser.setInput(new ByteArrayInputStream(data), null);
			int type;
			while ((type = parser.nextToken()) != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					xml.append('<').append(parser.getName()).append('>');
					break;
				case XmlPullParser.END_TAG:
					xml.append("</").append(parser.getName()).append(">\n");
					break;
				case WbxmlParser.WAP_EXTENSION:
					Object ext = parser.getWapExtensionData();
					xml.append(ext instanceof byte[] ? new String((byte[]) ext) : String.valueOf(ext));
					break;
				default:
					if (parser.getText() != null)
						xml.append(parser.getText());
					break;
				}
			}
		} catch (Exception e) {
			xml.append(e);
		}
		OdsLog.d(TAG, xml.toString());
	}

	/** True when the parser stands on an event of this type and name; it does not move. */
	public static boolean peek(XmlPullParser parser, int type, String name)
			throws XmlPullParserException {
		return parser.getEventType() == type && name.equals(parser.getName());
	}

	/** Reads a text element from its start tag and moves on to the next tag. */
	public static String readText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String text = parser.nextText();
		parser.nextTag();
		return text;
	}

	/** A null text writes an empty element. */
	public static void putTagText(XmlSerializer serializer, String tag, String text)
			throws IOException {
		CalendarXml.putTagText(serializer, tag, text);
	}

	/** Skips the element named so, from its start tag, and moves on to the next tag. */
	public static void ignoreTag(XmlPullParser parser, String name)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, name);
		bypassTag(parser);
		parser.nextTag();
	}

	/** Skips from a start tag to its end tag, where the parser is left. */
	public static void bypassTag(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		CalendarXml.bypassTag(parser);
	}
}
