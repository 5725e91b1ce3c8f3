package oms.ods.pdu.parse;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import oms.ods.syncml.StorePath;

/**
 * Decodes an MMS PDU as the OMA MMS encapsulation defines it: WSP-encoded headers (WAP-230) up to
 * Content-Type, then a WSP multipart body. Each body part is written as a file under
 * StorePath.mmsFolderPath(); text parts (and SMIL) are written in UTF-8. A PDU cut short keeps
 * what was read before the cut.
 */
public class PduUtil {

	private static final int FROM = 0x09;
	private static final int SUBJECT = 0x16;
	private static final int TO = 0x17;
	private static final int CONTENT_TYPE = 0x04;
	private static final int ADDRESS_PRESENT_TOKEN = 0x80;

	private static final int CONTENT_LOCATION = 0x0E;
	private static final int CONTENT_DISPOSITION = 0x2E;
	private static final int CONTENT_DISPOSITION_1_4 = 0x45;
	private static final int CONTENT_ID = 0x40;
	private static final int DISPOSITION_ATTACHMENT = 0x81;

	private static final int PARAMETER_CHARSET = 0x01;
	private static final int PARAMETER_NAME = 0x05;
	private static final int PARAMETER_FILENAME = 0x06;
	private static final int PARAMETER_NAME_1_4 = 0x17;
	private static final int PARAMETER_FILENAME_1_4 = 0x18;

	/** Well-known media (WAP-230 assigned numbers), indexed by code. */
	private static final String[] WELL_KNOWN_MEDIA = {
		"*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml",
		"text/x-vCalendar", "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript",
		"text/vnd.wap.wta-event", "multipart/*", "multipart/mixed", "multipart/form-data",
		"multipart/byterantes", "multipart/alternative", "application/*", "application/java-vm",
		"application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
		"application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc",
		"application/vnd.wap.uaprof", "application/vnd.wap.wtls-ca-certificate",
		"application/vnd.wap.wtls-user-certificate", "application/x-x509-ca-cert",
		"application/x-x509-user-cert", "image/*", "image/gif", "image/jpeg", "image/tiff",
		"image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
		"application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
		"application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
		"application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
		"application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
		"application/vnd.wap.sic", "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co",
		"application/vnd.wap.coc", "application/vnd.wap.multipart.related",
		"application/vnd.wap.sia", "text/vnd.wap.connectivity-xml",
		"application/vnd.wap.connectivity-wbxml", "application/pkcs7-mime",
		"application/vnd.wap.hashed-certificate", "application/vnd.wap.signed-certificate",
		"application/vnd.wap.cert-response", "application/xhtml+xml", "application/wml+xml",
		"text/css", "application/vnd.wap.mms-message"
	};

	/** One body part while it is read. */
	private static class Part {
		String type;
		int charset;
		String name;
		String location;
		String contentId;
		boolean attachment;
	}

	private final byte[] mPdu;
	private int mPos;
	private final MmsDefine mMmsDefine = new MmsDefine();

	public PduUtil(byte[] pdu) {
		mPdu = pdu;
		try {
			if (readHeaders()) {
				readParts();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public MmsDefine getMmsDefine() {
		return mMmsDefine;
	}

	/**
	 * Reads the message headers; returns true when Content-Type, the last header, names a
	 * multipart body.
	 */
	private boolean readHeaders() throws IOException {
		while (mPos < mPdu.length) {
			int field = read();
			if (field < 0x80) {
				// application header: token text name, text value
				mPos--;
				readTextString();
				skipValue();
				continue;
			}
			switch (field & 0x7F) {
			case FROM: {
				int end = readValueLength() + mPos;
				if (read() == ADDRESS_PRESENT_TOKEN) {
					mMmsDefine.from = address(readEncodedString());
				} else {
					mMmsDefine.from = "insert-address-token";
				}
				mPos = end;
				break;
			}
			case TO:
				mMmsDefine.to.add(address(readEncodedString()));
				break;
			case SUBJECT:
				mMmsDefine.mmsSub = readEncodedString();
				break;
			case CONTENT_TYPE: {
				Part message = new Part();
				readContentType(message);
				String type = message.type.toLowerCase();
				return type.startsWith("application/vnd.wap.multipart.") || type.startsWith("multipart/");
			}
			default:
				skipValue();
				break;
			}
		}
		return false;
	}

	/** Reads the multipart body and writes its parts. */
	private void readParts() throws IOException {
		long count = readUintvar();
		int sequence = 0;
		for (int i = 0; i < count; i++) {
			int headersEnd = (int) readUintvar();
			int dataLength = (int) readUintvar();
			headersEnd += mPos;
			Part part = new Part();
			readContentType(part);
			readPartHeaders(part, headersEnd);
			mPos = headersEnd;
			if (dataLength < 0 || mPos + dataLength > mPdu.length) {
				throw new EOFException("MMS part " + i + " runs past the PDU");
			}
			byte[] data = Arrays.copyOfRange(mPdu, mPos, mPos + dataLength);
			mPos += dataLength;
			boolean smil = "application/smil".equalsIgnoreCase(part.type);
			writePart(part, data, i, smil ? -1 : sequence++);
		}
	}

	private void readPartHeaders(Part part, int end) throws IOException {
		while (mPos < end) {
			int field = read();
			if (field == 0x7F) {
				// shift to another header code page
				read();
			} else if (field >= 0x80) {
				switch (field & 0x7F) {
				case CONTENT_LOCATION:
					part.location = readTextString();
					break;
				case CONTENT_ID:
					part.contentId = readQuotedString().replaceAll("^<|>$", "");
					break;
				case CONTENT_DISPOSITION:
				case CONTENT_DISPOSITION_1_4: {
					int dispositionEnd = readValueLength() + mPos;
					if (peek() >= 0x80) {
						part.attachment = read() == DISPOSITION_ATTACHMENT;
					} else {
						part.attachment = "attachment".equalsIgnoreCase(readTextString());
					}
					readParameters(part, dispositionEnd);
					mPos = dispositionEnd;
					break;
				}
				default:
					skipValue();
					break;
				}
			} else if (field >= 0x20) {
				mPos--;
				readTextString();
				skipValue();
			}
			// 1 to 31: short-cut shift to another code page
		}
	}

	/**
	 * Content-type-value: a well-known media number, a media text, or a length, the media and its
	 * parameters.
	 */
	private void readContentType(Part part) throws IOException {
		int first = peek();
		if (first >= 0x80) {
			part.type = wellKnownMedia(read() & 0x7F);
		} else if (first >= 0x20) {
			part.type = readTextString();
		} else {
			int end = readValueLength() + mPos;
			int media = peek();
			if (media >= 0x20 && media < 0x80) {
				part.type = readTextString();
			} else {
				part.type = wellKnownMedia((int) readIntegerValue());
			}
			readParameters(part, end);
			mPos = end;
		}
	}

	private void readParameters(Part part, int end) throws IOException {
		while (mPos < end) {
			int first = peek();
			if (first >= 0x20 && first < 0x80) {
				// untyped parameter: token text, then an integer or a text value
				String name = readTextString();
				int valueFirst = peek();
				String value = valueFirst >= 0x20 && valueFirst < 0x80 ? readQuotedString()
						: Long.toString(readIntegerValue());
				if ("name".equalsIgnoreCase(name) || "filename".equalsIgnoreCase(name)) {
					part.name = value;
				}
				continue;
			}
			switch ((int) readIntegerValue()) {
			case PARAMETER_CHARSET:
				part.charset = (int) readIntegerValue();
				break;
			case PARAMETER_NAME:
			case PARAMETER_FILENAME:
			case PARAMETER_NAME_1_4:
			case PARAMETER_FILENAME_1_4:
				part.name = readQuotedString();
				break;
			default:
				skipValue();
				break;
			}
		}
	}

	/**
	 * Encoded-string-value: a text string, or a length, a charset and a text string. The length
	 * bounds the text, so a UTF-16 text may hold zero octets.
	 */
	private String readEncodedString() throws IOException {
		int first = peek();
		if (first == 0 || first >= 0x20) {
			return readTextString();
		}
		int end = readValueLength() + mPos;
		Charset charset = Charset.forName(charsetName((int) readIntegerValue()));
		if (end > mPdu.length) {
			throw new EOFException();
		}
		int start = mPos;
		mPos = end;
		if (start < end && mPdu[end - 1] == 0) {
			end--;
		}
		if (start < end && mPdu[start] == 0x7F) {
			start++;
		}
		return new String(mPdu, start, end - start, charset);
	}

	/** Text up to the NUL; a leading quote (0x7F) is dropped. */
	private String readTextString() throws IOException {
		int start = mPos;
		while (read() != 0) {
		}
		if (start < mPos - 1 && mPdu[start] == 0x7F) {
			start++;
		}
		return new String(mPdu, start, mPos - 1 - start, StandardCharsets.UTF_8);
	}

	/** A text string that may be a Quoted-string: its leading '"' is dropped. */
	private String readQuotedString() throws IOException {
		String text = readTextString();
		return text.startsWith("\"") ? text.substring(1) : text;
	}

	/** Skips one value of any WSP encoding: short length, quoted length, text or short integer. */
	private void skipValue() throws IOException {
		int first = peek();
		if (first <= 31) {
			int length = readValueLength();
			mPos += length;
			if (mPos > mPdu.length) {
				throw new EOFException();
			}
		} else if (first < 0x80) {
			readTextString();
		} else {
			read();
		}
	}

	private int readValueLength() throws IOException {
		int first = read();
		if (first < 31) {
			return first;
		}
		if (first == 31) {
			return (int) readUintvar();
		}
		throw new IOException("Not a value length: " + first);
	}

	/** Integer-value: a short integer, or a length and that many big-endian octets. */
	private long readIntegerValue() throws IOException {
		int first = read();
		if (first >= 0x80) {
			return first & 0x7F;
		}
		long value = 0;
		for (int i = 0; i < first; i++) {
			value = (value << 8) | read();
		}
		return value;
	}

	private long readUintvar() throws IOException {
		long value = 0;
		int octet;
		do {
			octet = read();
			value = (value << 7) | (octet & 0x7F);
		} while ((octet & 0x80) != 0);
		return value;
	}

	private int peek() throws IOException {
		int octet = read();
		mPos--;
		return octet;
	}

	private int read() throws IOException {
		if (mPos >= mPdu.length) {
			throw new EOFException();
		}
		return mPdu[mPos++] & 0xFF;
	}

	private void writePart(Part part, byte[] data, int index, int sequence) throws IOException {
		String fileName = fileName(part, index);
		boolean text = part.type.startsWith("text/") || "application/smil".equalsIgnoreCase(part.type);
		if (text && part.charset != 0) {
			data = new String(data, charsetName(part.charset)).getBytes(StandardCharsets.UTF_8);
		}
		File dir = new File(StorePath.mmsFolderPath());
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}

		mMmsDefine.partNameList.add(fileName);
		mMmsDefine.contentTypeList.add(part.type);
		mMmsDefine.partSeqList.add(sequence);
		mMmsDefine.isAttList.add(part.attachment ? 1 : 0);
		mMmsDefine.partMap.put(fileName, fileName);
		if (part.location != null) {
			mMmsDefine.partMap.put(part.location, fileName);
		}
		if (part.name != null) {
			mMmsDefine.partMap.put(part.name, fileName);
		}
		if (part.contentId != null) {
			mMmsDefine.partMap.put("cid:" + part.contentId, fileName);
		}
	}

	/**
	 * The part's Content-Location, name or Content-ID as a plain file name, with an extension for
	 * its type when it has none; made unique within the message.
	 */
	private String fileName(Part part, int index) {
		String name = part.location != null ? part.location
				: part.name != null ? part.name : part.contentId;
		if (name == null) {
			name = "part" + index;
		}
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
				.replaceAll("[:*?\"<>|\\x00-\\x1F]", "_");
		if (name.isEmpty() || name.startsWith(".")) {
			name = "part" + index + name;
		}
		if (name.indexOf('.') < 0) {
			name += extension(part.type);
		}
		if (mMmsDefine.partNameList.contains(name)) {
			name = index + "_" + name;
		}
		return name;
	}

	private static String extension(String type) {
		String[][] extensions = {
			{ "text/plain", ".txt" }, { "application/smil", ".smil" }, { "image/jpeg", ".jpg" },
			{ "image/gif", ".gif" }, { "image/png", ".png" }, { "image/bmp", ".bmp" },
			{ "image/vnd.wap.wbmp", ".wbmp" }, { "audio/amr", ".amr" }, { "audio/midi", ".mid" },
			{ "audio/mpeg", ".mp3" }, { "video/3gpp", ".3gp" }, { "text/x-vCard", ".vcf" },
			{ "text/x-vCalendar", ".vcs" }
		};
		for (String[] extension : extensions) {
			if (extension[0].equalsIgnoreCase(type)) {
				return extension[1];
			}
		}
		return "";
	}

	private static String wellKnownMedia(int code) {
		return code < WELL_KNOWN_MEDIA.length ? WELL_KNOWN_MEDIA[code] : "application/octet-stream";
	}

	/** The Java name of an IANA MIBenum; UTF-8 for one this does not know. */
	private static String charsetName(int mibEnum) {
		switch (mibEnum) {
		case 3:
			return "US-ASCII";
		case 4:
			return "ISO-8859-1";
		case 17:
			return "Shift_JIS";
		case 113:
			return "GBK";
		case 114:
			return "GB18030";
		case 1000:
			return "UTF-16BE";
		case 1013:
			return "UTF-16BE";
		case 1014:
			return "UTF-16LE";
		case 1015:
			return "UTF-16";
		case 2025:
			return "GB2312";
		case 2026:
			return "Big5";
		default:
			return "UTF-8";
		}
	}

	/** An address without its "/TYPE=PLMN" (or other type) suffix. */
	private static String address(String address) {
		int type = address.indexOf("/TYPE=");
		return type < 0 ? address : address.substring(0, type);
	}
}
