/*
 * Builds vCard text for one ContactStruct in a single StringBuilder. createVCard writes BEGIN and
 * VERSION and has Name, OrgVCard, AddrVCard, ImVCard, MSpaceVCard and Label write their lines. It
 * writes the note, birthday, URL, ringtone, block flag, photo, phones and contact methods itself,
 * then END:VCARD. mResult and mNewline are reset by each createVCard call and read by the private
 * append helpers, so those helpers depend on createVCard having run first, and calls on one
 * instance must not overlap. Static helpers fold multi-line values and escape or unescape
 * backslashes and semicolons.
 */
package oms.android.vdata.card;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.items.AddrVCard;
import oms.android.vdata.card.items.ImVCard;
import oms.android.vdata.card.items.Label;
import oms.android.vdata.card.items.MSpaceVCard;
import oms.android.vdata.card.items.Name;
import oms.android.vdata.card.items.OrgVCard;

import org.apache.commons.codec.binary.Base64;

public class VCardComposer {
	public final static int VERSION_VCARD21_INT = 1;
	public final static int VERSION_VCARD30_INT = 2;
	
	private static final HashSet<String> emailTypes = new HashSet<String>(Arrays.asList(new String[] { "CELL" ,"AOL", "APPLELINK",
		"ATTMAIL", "CIS", "EWORLD", "INTERNET", "IBMMAIL", "MCIMAIL", "POWERSHARE",
		"PRODIGY", "TLX", "X400" }));
	
	private static final HashSet<String> phoneTypes = new HashSet<String>(Arrays.asList(new String[] {
		"PREF", "WORK", "HOME", "VOICE", "FAX", "MSG",
		"CELL", "PAGER", "BBS", "MODEM", "CAR", "ISDN",
		"VIDEO" }));

	private static final String TAG = "VCardComposer";

	/**
	 * Line terminator set by createVCard: CRLF for version 1, LF for version 2.
	 */
	private String mNewline;

	/**
	 * Replaced at the start of every createVCard call; all append helpers write into it.
	 */
	private StringBuilder mResult;

	private String mCharset = "UTF-8";
	
	public VCardComposer() {
		
	}
	
	public VCardComposer(String charset){
		mCharset = charset;
	}

	private static final HashMap<Integer, String> phoneTypeMap;
	private static final HashMap<Integer, String> imTypeMap;

	static {
		phoneTypeMap = new HashMap<Integer, String>();
		phoneTypeMap.put(1, "HOME");
		phoneTypeMap.put(2, "CELL");
		phoneTypeMap.put(3, "WORK");
		phoneTypeMap.put(4, "WORK;FAX");
		phoneTypeMap.put(5, "HOME;FAX");
		phoneTypeMap.put(6, "PAGER");
		
		imTypeMap = new HashMap<Integer, String>();
		imTypeMap.put(1, "HOME");
		imTypeMap.put(2, "WORK");
	}
	
	// 功能：生成VCARD（联系人）
	public String createVCard(ContactStruct contactStruct, int vcardversion)
			throws VCardException {
		// The argument is overwritten, so from here every card is version 2.1 with CRLF line ends,
		// and the 3.0 branches never run.
		vcardversion =VERSION_VCARD21_INT;//  always vcard21
		this.mResult = new StringBuilder();

		if (vcardversion == VERSION_VCARD21_INT) {
			this.mNewline = "\r\n";
		} else if (vcardversion == VERSION_VCARD30_INT) {
			this.mNewline = "\n";
		} else
			throw new VCardException(
					" version not match VERSION_VCARD21 or VERSION_VCARD30.");
		mResult.append("BEGIN:VCARD").append(mNewline);
		if (vcardversion == VERSION_VCARD21_INT) {
			mResult.append("VERSION:2.1").append(mNewline);
		} else {
			mResult.append("VERSION:3.0").append(mNewline);
		}
		Name name = new Name(mNewline);
		name.create(mResult, contactStruct,mCharset);
		
		// isNull treats null and whitespace-only text as absent; foldingString turns each line
		// break inside the encoded note into a continuation line.
		if (!isNull(contactStruct.getNotes())) {
			mResult.append("NOTE").append(
					foldingString(VComposer.qpUtf8Encode(contactStruct.getNotes(), mCharset), vcardversion))
					.append(mNewline);
		}

		if (null != contactStruct.getOrganizationList()) {
			mResult.append(OrgVCard.compose(contactStruct.getOrganizationList(), mCharset));
		}
		if (!isNull(contactStruct.getBirthdayString())) {
			mResult.append("BDAY:").append(contactStruct.getBirthdayString()).append(mNewline);
		}
		if (!isNull(contactStruct.getUrl())) {
			mResult.append("URL:").append(contactStruct.getUrl()).append(mNewline);
		}
		// 添加铃声文件
		if (!isNull(contactStruct.getRingtoneFile())) {
			mResult.append("X-BORQS-RING-TONE").append(VComposer.qpUtf8Encode(contactStruct.getRingtoneFile(), mCharset)).append(mNewline);
		}
		// 添加联系人阻止字段
		if (Boolean.TRUE.equals(contactStruct.isBlocked())) {
			mResult.append("X-BORQS_BLOCK:").append(1).append(mNewline);
		}
		if (contactStruct.getPhotoBytes() != null) {
			appendPhotoStr(contactStruct.getPhotoBytes(), contactStruct.getPhotoType(), vcardversion);
		}
		if(contactStruct.getPhoneList() != null){
			appendPhoneStr(contactStruct.getPhoneList(),vcardversion);
		}
		if(contactStruct.getContactmethodList() != null){
			appendContactMethodStr(contactStruct.getContactmethodList(),vcardversion);
		}
		mResult.append("END:VCARD").append(mNewline);
		return mResult.toString();
	}

	/**
	 * Returns str unchanged unless it ends with a line break. Otherwise it drops that last break,
	 * turns CRLF into LF, and makes every remaining LF a break followed by a space. Example for
	 * version 1: "AB\nCD\n" becomes "AB\r\n CD". Any version other than 1 or 2 returns null, and a
	 * null str throws.
	 */
	public static String foldingString(String str, int vcardVersion) {
		if (str.endsWith("\r\n")) {
			str = str.substring(0, str.length() - 2);
		} else if (str.endsWith("\n")) {
			str = str.substring(0, str.length() - 1);
		} else {
			return str;
		}
		str = str.replaceAll("\r\n", "\n");
		if (vcardVersion == VERSION_VCARD21_INT) {
			return str.replaceAll("\n", "\r\n ");
		} else if (vcardVersion == VERSION_VCARD30_INT) {
			return str.replaceAll("\n", "\n ");
		}
		return null;
	}

	private void appendPhotoStr(byte[] bitMapByte, String type, int vcardVersion)
			throws VCardException {
		String photoStr = null;
		try {
			// Chunked Base64 ends each encoded line with CRLF, so foldingString indents every line
			// after the first as a continuation.
			photoStr = new String(Base64.encodeBase64(bitMapByte, true));
			photoStr = foldingString(photoStr, vcardVersion);
		} catch (Exception e) {
			throw new VCardException(e.getMessage());
		}

		// 默认为 image/jpeg
		if (isNull(type)) {
			type = "image/jpeg";
		}
		String photoType = null;
		try {
			// indexOf(...) > 0 needs the subtype after position 0, as in image/jpeg. Other types
			// take the text after the first slash in upper case, so image/png gives PNG. With no
			// slash, substring(-1) throws and the catch sets PNG.
			if (type.indexOf("jpeg") > 0) {
				photoType = "JPEG";
			} else if (type.indexOf("gif") > 0) {
				photoType = "GIF";
			} else if (type.indexOf("bmp") > 0) {
				photoType = "BMP";
			}else{
				photoType= type.substring(type.indexOf("/")).substring(1).toUpperCase();
			} 
		} catch (Exception e) {
			photoType = "PNG";
		}

		mResult.append("PHOTO;TYPE=").append(photoType);
		String encodingStr;
		// For version 1 the data gets a second mNewline, so an empty line follows the photo.
		if (vcardVersion == VERSION_VCARD21_INT) {
			encodingStr = ";ENCODING=BASE64:";
			photoStr = photoStr + mNewline;
		} else if (vcardVersion == VERSION_VCARD30_INT) {
			encodingStr = ";ENCODING=b:";
		} else {
			return;
		}
		mResult.append(encodingStr).append(photoStr).append(mNewline);
	}

	private static boolean isNull(String str) {
		return (str == null || str.trim().equals("")) ? true : false;
	}

	private void appendNameStr(String name) {
		mResult.append("N").append(VComposer.qpUtf8Encode(name, this.mCharset)).append(mNewline);
	}

	/**
	 * Writes nothing for version 2. For version 1 it writes one TEL line per phone with non-blank
	 * data, unencoded. Types 1 to 4 add HOME, CELL, WORK or FAX; any other type gives a bare TEL.
	 * Example: type 2 with data 123 gives TEL;CELL:123.
	 */
	private void appendPhoneStr(List<ContactStruct.PhoneData> couterList, int vcardVersion) {
		String joinMark = vcardVersion == VERSION_VCARD21_INT ? ";" : ",";

		if (vcardVersion == VERSION_VCARD30_INT) {
			return;
		} 

		for (ContactStruct.PhoneData phonedata : couterList) {

			if (isNull(phonedata.getData()))
				continue;

			mResult.append("TEL");
			switch (phonedata.getType()) { // Translator android TYPE to vcard
											// TYPE(2.1)
			case 1:
				mResult.append(";HOME");
				break;// Home
			case 2:
				mResult.append(";CELL");
				break;// MOBILE
			case 3:
				mResult.append(";WORK");
				break; // WORK
			case 4:
				mResult.append(";FAX");
				break; // WORK_FAX
			default:
				// FIXME: 所有其他电话号码类型不能划分
				break;
			}
			mResult.append(":").append(phonedata.getData()).append(mNewline);
		}
	}
	
	/**
	 * Writes nothing for version 2, and entries with blank data are skipped. Kind 1 writes EMAIL
	 * with no type for types 0 and 3, HOME for 1, WORK for 2, and INTERNET otherwise. Kinds 2, 3,
	 * 6 and 7 go to the address, IM, MSpace and label composers. Only IM and MSpace output get
	 * mNewline added here, and other kinds write nothing.
	 */
	private void appendContactMethodStr(List<ContactStruct.ContactMethod> contactMList, int vcardVersion) {
		String joinMark = vcardVersion == VERSION_VCARD21_INT ? ";" : ",";
		if (vcardVersion == VERSION_VCARD30_INT) {
			return;
		}

		for (ContactStruct.ContactMethod method : contactMList) {
			if (isNull(method.getData()))
				continue;
			switch (method.getKind()) { // Same as VcardOperator
			//EMAIL
			case 1: 
				mResult.append("EMAIL");
				switch (method.getType()) {
				case 0:
				case 3:
					break;
				case 1:
					mResult.append(";HOME");
					break;
				case 2:
					mResult.append(";WORK");
					break;
				default:
					mResult.append(";").append("INTERNET");
				}

				mResult.append(VComposer.qpUtf8Encode(method.getData(), mCharset)).append(
						mNewline);
				break;
			case 2: //ADDRESS
				mResult.append(AddrVCard.compose(method,mCharset));
				break;
			case 3: //IM
				mResult.append(ImVCard.compose(method,mCharset)).append(mNewline);
				break;
			case 6: //MSPACE
				mResult.append(MSpaceVCard.compose(method,mCharset)).
				append(mNewline);
				break;
			case 7: //LABEL
				mResult.append(Label.compose(method,mCharset));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Backslashes are first swapped for an LF CR LF marker so the semicolon step cannot touch
	 * them, and then the marker becomes a double backslash. Example: a;b\c becomes a\;b\\c. Input
	 * that already holds LF CR LF also comes out as a double backslash.
	 */
	public static String escapeTranslator(String text) {
		if (text == null)
			return null;
		text = text.replace("\\", "\n\r\n");
		text = text.replace(";", "\\;");
		text = text.replace("\n\r\n", "\\\\");
		return text;
	}

	/**
	 * Reverses escaping by protecting double backslashes with a marker, removing the backslash
	 * before ; : and ,, then turning the marker back into one backslash. Example: a\;b\\c becomes
	 * a;b\c.
	 */
	public static String escapeTranslatorFrom(String text) {
		if (text == null)
			return null;
		text = text.replace("\\\\", "\n\r\n");
		text = text.replace("\\;", ";");
		text = text.replace("\\:", ":");
		text = text.replace("\\,", ",");
		text = text.replace("\n\r\n", "\\");
		return text;
	}
}
