/*
 * Holds the tag names and tag tables shared by the email, account and folder encoders, and builds
 * the matching WbxmlParser and WbxmlSerializer from them. createParser and createSerializer
 * register the same three tables at the same page indices (email 0, account 1, folder 2), so data
 * written by one can be read by the other. putTagText and bypassTag are the write and skip helpers
 * that the account and folder helpers use. printXml together with parserData logs a decoded
 * document one closing tag at a time.
 */
package oms.ods.protocol.email;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.syncml.ds.xml.WbxmlParser;
import oms.syncml.ds.xml.WbxmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class EmailXml {
	public static final String EMAIL_TAG = "Email";

    public static final String UIDL_TAG = "uidl";

    public static final String MSGBOX_TAG = "msgbox";

    public static final String FROM_TAG = "from";

    public static final String FROM_DISPLAY_TAG = "from_display";

    public static final String TO_TAG = "to";

    public static final String TO_DISPLAY_TAG = "to_display";

    public static final String CC_TAG = "cc";

    public static final String BCC_TAG = "bcc";

    public static final String REPLY_TO_TAG = "replyto";

    public static final String DATE_TAG = "date";

    public static final String SUBJECT_TAG = "subject";

    public static final String HEADERS_TAG = "headers";

    public static final String EMAIL_FLAGS_TAG = "flags";

    public static final String READ_SIZE_TAG = "readsize";

    public static final String TOTAL_SIZE_TAG = "totalsize";

    public static final String MEETING_TAG = "meeting";

    /**
     * Several names repeat: "account" is used by EMAIL_ACCOUNT_TAG, ACCOUNT_TAG and
     * FOLDER_ACCOUNT_TAG, and "flags" and "type" each appear in more than one table, so code
     * reading them tells them apart only by the enclosing element.
     */
    public static final String EMAIL_ACCOUNT_TAG = "account";

    public static final String EMAIL_READ = "read";

    public static final String EMAIL_FORWARD = "forward";

    public static final String EMAIL_REPLY = "replied";

    public static final String EMAIL_RECEIVED = "received";

    public static final String EMAIL_CREATED = "created";

    public static final String EMAIL_MODIFY = "modified";

    public static final String EMAIL_DELETE = "deleted";

    public static final String EMAIL_FLAG = "flagged";

    public static final String EMAIL_ITEM = "emailitem";

    public static final String EMAIL_ITEM_ENC = "enc";

    public static final String EMAIL_EXT = "Ext";

    public static final String EMAIL_XNAME = "XNam";

    public static final String EMAIL_XVAL = "XVal";

    public static final String EMAIL_TRACK_FLAG = "track_flag";

    public static final String EMAIL_UUID = "uuid";

    public static final String ACCOUNT_TAG = "account";

    public static final String USERNAME_TAG = "username";

    public static final String PASSWORD_TAG = "password";

    public static final String ACCOUNT_TYPE_TAG = "type";

    public static final String INSERVER_TAG = "inserver";

    public static final String INPORT_TAG = "inport";

    public static final String OUTSERVER_TAG = "outserver";

    public static final String OUTPORT_TAG = "outport";

    public static final String FROM_NAME_TAG = "fromname";

    public static final String FROM_ADDRESS_TAG = "fromaddress";

    public static final String REPLY_TO_NAME_TAG = "replytoname";

    public static final String REPLY_TO_ADDRESS_TAG = "replytoaddress";

    public static final String COPY_ADDRESS_TAG = "copyaddress";

    public static final String NEXT_FETCH_TIME_TAG = "nextfetchtime";

    public static final String SMS_TAG = "sms";
    public static final String APN_TAG = "apn";
    public static final String COMPANYID_TAG = "companyid";
    public static final String SIGNATURE_TAG = "signature";

    public static final String ATTCONVER_TAG = "attconver";
    
    public static final String AUTO_DELETE_DAYS_TAG = "autodeletedays";
    
    public static final String LAST_AUTO_DELETE_TIME_TAG = "lastautodeletetime";
    
	public static final String PROXY_ADDRESS_TAG = "proxyaddress";
    
	public static final String SERVER_CID_TAG = "servercid";
	
	public static final String PROXY_PORT_TAG = "proxyport";
	
	public static final String IMSI_TAG = "imsi";
	
	public static final String SECUREPSW_TAG = "securepsw";
	
    public static final String ACCOUNT_FLAGS_TAG = "flags";
    
    public static final String FOLDER_TAG = "folder";
    public static final String FOLDER_NAME_TAG = "name";
    public static final String FOLDER_TYPE_TAG = "type";
    public static final String FOLDER_ACCOUNT_TAG = "account";
    public static final String FOLDER_SORTT_TYPE_TAG = "sortttype";
    public static final String FOLDER_PARENT = "parent";
    public static final String FOLDER_PATH = "path";
    
    /**
	 * print xml info
	 * 
	 * @param data
	 *            wbxml data
	 */
	public static void printXml(byte[] data) {
		// Any exception is printed, never thrown, and the input encoding is set to UTF-8.
		try {
			InputStream is = new ByteArrayInputStream(data);
			XmlPullParser parser = EmailXml.createParser();
			parser.setInput(is, "UTF-8");
			parserData(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * print xml info
	 * 
	 * @param parser
	 *            parser of wbxml data
	 */
	public static void parserData(XmlPullParser parser) {
		// Builds one log line per END_TAG: start tags and text accumulate until a closing tag,
		// then the line is logged and the builder reset, e.g. <account><username>a</username> is
		// logged as one line. Whatever is left after END_DOCUMENT is logged at the end.
		boolean leave = false;
		StringBuilder xml = new StringBuilder();
		try {
			do {
				// nextToken, unlike next, also reports events such as comments and ignorable
				// whitespace; those match no case and add nothing to the line.
				int event = parser.nextToken();
				switch (event) {
				case XmlPullParser.START_TAG:
					xml.append("<").append(parser.getName()).append(">");
					break;
				case XmlPullParser.END_TAG:
					xml.append("</").append(parser.getName()).append(">")
							.append("\n");
					Log.d("EmailXml", xml.toString());
					xml = new StringBuilder();
					break;
				case XmlPullParser.END_DOCUMENT:
					leave = true;
					break;
				// The cast relies on the parser being a WbxmlParser, as createParser supplies; new
				// String decodes the extension bytes with the platform default charset.
				case 64: // WAP extension
					xml.append(new String(
							(byte[]) ((WbxmlParser) parser)
									.getWapExtensionData()));
					break;
				case XmlPullParser.TEXT:
					xml.append(parser.getText());
					break;
				}
			} while (!leave);
			Log.d("EmailXml", xml.toString());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The element is always written, even for null text, so the reader sees every tag; a null
	 * becomes an empty element, which nextText reads back as an empty string.
	 */
	public static void putTagText(XmlSerializer serializer, String tagName,
			String tagText) throws IOException {
		serializer.startTag(null, tagName);
		if (tagText != null) {
			serializer.text(tagText);
		}
		serializer.endTag(null, tagName);
	}

	/**
	 * The method will skip parse contents until get the tag that has the same
	 * depth with the current position(tag). If current position is END_DOCUMENT
	 * or has already been at the same depth with the tag, the method return at
	 * once.
	 * 
	 * @param parser
	 *            The parser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static void bypassTag(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// When called on a START_TAG, the recorded depth equals that of its matching END_TAG, so
		// the loop passes over all nested content and stops on that END_TAG; the caller's next
		// call to next then moves past it.
		boolean leave = false;
		int depth = parser.getDepth();
		// The current event is checked before advancing, so a call made while already on an
		// END_TAG or END_DOCUMENT returns at once.
		int token = parser.getEventType();
		do {
			switch (token) {
			case XmlPullParser.END_TAG:
				if (parser.getDepth() == depth) {
					leave = true;
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				leave = true;
				break;
			}
			if (!leave) {
				token = parser.next();
			}
		} while (!leave);
	}

	/**
	 * Each call returns a new parser; the table passed for each page index must match
	 * createSerializer or decoded tags will not correspond to encoded ones.
	 */
	public static WbxmlParser createParser() {
		WbxmlParser parser = new WbxmlParser();
		parser.setTagTable(0, TAG_TABLE_EMAIL);
		parser.setTagTable(1, TAG_TABLE_ACCOUNT);
		parser.setTagTable(2, TAG_TABLE_FOLDER);
		return parser;
	}

	/**
	 * Each call returns a new serializer registered with the same page indices and tables as
	 * createParser.
	 */
	public static WbxmlSerializer createSerializer() {
		WbxmlSerializer serializer = new WbxmlSerializer("X-BORQS-EMAIL");
		serializer.setTagTable(0, TAG_TABLE_EMAIL);
		serializer.setTagTable(1, TAG_TABLE_ACCOUNT);
		serializer.setTagTable(2, TAG_TABLE_FOLDER);
		return serializer;
	}

    /**
     * Parser and serializer receive these same arrays, and a tag's position in its array is what
     * the table maps, so reordering or inserting entries changes that mapping and can make
     * previously encoded bytes decode to different tags.
     */
    public static final String[] TAG_TABLE_EMAIL = {
        EMAIL_TAG,
        UIDL_TAG,
        MSGBOX_TAG,
        FROM_TAG,
        FROM_DISPLAY_TAG,
        TO_TAG,
        TO_DISPLAY_TAG,
        CC_TAG,
        BCC_TAG,
        REPLY_TO_TAG,
        DATE_TAG,
        SUBJECT_TAG,
        HEADERS_TAG,
        EMAIL_FLAGS_TAG,
        READ_SIZE_TAG,
        TOTAL_SIZE_TAG,
        MEETING_TAG,
        EMAIL_ACCOUNT_TAG,
        EMAIL_READ,
        EMAIL_FORWARD,
        EMAIL_REPLY,
        EMAIL_RECEIVED,
        EMAIL_CREATED,
        EMAIL_MODIFY,
        EMAIL_DELETE,
        EMAIL_FLAG,
        EMAIL_ITEM,
        EMAIL_ITEM_ENC,
        EMAIL_EXT,
        EMAIL_XNAME,
        EMAIL_XVAL,
        EMAIL_TRACK_FLAG,
        EMAIL_UUID
    };

	/**
	 * The order here is independent of the order in which composeEmailAccountXml writes children,
	 * since the composer and handleAccount refer to tags by name.
	 */
	public static final String[] TAG_TABLE_ACCOUNT = {
		ACCOUNT_TAG,
		USERNAME_TAG,
		PASSWORD_TAG,
		ACCOUNT_TYPE_TAG,
	    INSERVER_TAG,
	    INPORT_TAG,
	    OUTSERVER_TAG,
	    OUTPORT_TAG,
	    FROM_NAME_TAG,
	    FROM_ADDRESS_TAG,
	    REPLY_TO_NAME_TAG,
	    REPLY_TO_ADDRESS_TAG,
	    COPY_ADDRESS_TAG,
	    NEXT_FETCH_TIME_TAG,
	    SMS_TAG,
	    APN_TAG,
	    COMPANYID_TAG,
	    SIGNATURE_TAG,
	    ATTCONVER_TAG,
	    AUTO_DELETE_DAYS_TAG,
	    LAST_AUTO_DELETE_TIME_TAG,
	    PROXY_ADDRESS_TAG,
	    SERVER_CID_TAG,
	    PROXY_PORT_TAG,
	    IMSI_TAG,
	    SECUREPSW_TAG,
	    ACCOUNT_FLAGS_TAG
	 };
	
	/**
	 * FOLDER_ACCOUNT_TAG sits fifth here although composeEmailFolderXml writes it first; the table
	 * order and the write order are independent.
	 */
	public static final String[] TAG_TABLE_FOLDER = {
	    FOLDER_TAG,
	    FOLDER_NAME_TAG,
	    FOLDER_TYPE_TAG,
	    FOLDER_SORTT_TYPE_TAG,
	    FOLDER_ACCOUNT_TAG,
	    FOLDER_PARENT,
	    FOLDER_PATH
	};
}
