/*
 * Builds an MMS retrieve-conf PDU byte by byte and checks what PduUtil decodes from it. pdu()
 * writes the headers and then a three-part multipart body through part() and text(), and the same
 * bytes feed two tests. The first test checks the decoded headers and part lists, then reads each
 * part back from the files written into the MMS folder. The second test uses the insert-address
 * form of From and a PDU cut inside its last part.
 */
package oms.ods.pdu.parse;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import oms.ods.syncml.StorePath;
import oms.ods.syncml.db.TestDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

public class PduUtilTest {

	static final String SMIL = "<smil><body><par><img src=\"cid:img1\"/><text src=\"text_0.txt\"/></par></body></smil>";
	static final String TEXT = "Hello\n\u4f60\u597d";
	static final byte[] JPEG = { (byte) 0xFF, (byte) 0xD8, 0, 1, 2, (byte) 0xFF, (byte) 0xD9 };

	/** StorePath, which holds the MMS folder, is set to the tests' temporary data folder. */
	@BeforeClass
	public static void mmsFolder() throws IOException {
		// Called only for its side effect on StorePath; the returned connection is not used here.
		TestDatabase.connection();
	}

	/**
	 * An m-retrieve-conf: From, two To, a UTF-8 Subject, multipart/related with a SMIL part (text
	 * type, Content-Location, Content-ID), a UTF-16 text part and a JPEG part named by parameter.
	 */
	public static byte[] pdu(boolean insertAddress) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x8C, (byte) 0x84 }); // X-Mms-Message-Type: m-retrieve-conf
		out.write(new byte[] { (byte) 0x98 }); // X-Mms-Transaction-Id
		out.write(text("T1"));
		out.write(new byte[] { (byte) 0x8D, (byte) 0x92 }); // X-Mms-MMS-Version 1.2
		out.write(new byte[] { (byte) 0x85, 4, 0x4D, 0x2A, 0x2B, 0x2C }); // Date, long integer
		if (insertAddress) {
			// Value length 1 covers the single token byte, which the second test expects to decode
			// as "insert-address-token".
			out.write(new byte[] { (byte) 0x89, 1, (byte) 0x81 });
		} else {
			byte[] from = text("+8613800000000/TYPE=PLMN");
			// The length byte counts the token byte plus the text: 24 characters and the NUL give
			// 25 bytes, so 26 is written.
			out.write(new byte[] { (byte) 0x89, (byte) (from.length + 1), (byte) 0x80 });
			out.write(from);
		}
		out.write((byte) 0x97);
		out.write(text("+8613900000001/TYPE=PLMN"));
		out.write((byte) 0x97);
		out.write(text("someone@example.com"));
		// The NUL is appended by hand because text() would turn the Chinese characters into '?' in
		// US-ASCII; "Trip " is 5 bytes, the two characters 3 bytes each, plus the NUL, so 12 bytes
		// and a length byte of 13.
		byte[] subject = "Trip \u65c5\u884c\0".getBytes(StandardCharsets.UTF_8);
		out.write(new byte[] { (byte) 0x96, (byte) (subject.length + 1), (byte) 0xEA });
		out.write(subject);
		// The content type goes into its own buffer so its size can be written before it as one
		// byte: 1 + 1 + 17 + 1 + 7 = 27 here.
		ByteArrayOutputStream type = new ByteArrayOutputStream();
		type.write(0xB3); // application/vnd.wap.multipart.related
		type.write(0x89); // Type parameter
		type.write(text("application/smil"));
		type.write(0x8A); // Start parameter
		type.write(text("<smil>"));
		out.write((byte) 0x84);
		out.write(type.size());
		type.writeTo(out);

		// The count of parts that follow, matching the three part() calls below.
		out.write(3);
		ByteArrayOutputStream smilHeaders = new ByteArrayOutputStream();
		smilHeaders.write(text("application/smil"));
		smilHeaders.write(0x8E);
		smilHeaders.write(text("mms.smil"));
		smilHeaders.write(0xC0);
		// The quote prefix is part of the text; the test expects this Content-ID under the map key
		// "cid:smil".
		smilHeaders.write(text("\"<smil>"));
		part(out, smilHeaders.toByteArray(), SMIL.getBytes(StandardCharsets.US_ASCII));

		ByteArrayOutputStream textHeaders = new ByteArrayOutputStream();
		textHeaders.write(new byte[] { 5, (byte) 0x83, (byte) 0x81, 2, 0x03, (byte) 0xF7 }); // charset 1015
		textHeaders.write(0x8E);
		textHeaders.write(text("text_0.txt"));
		// UTF_16 writes a byte-order mark and big-endian units: 8 characters give 18 bytes, which
		// the test expects to read back from the file as UTF-8.
		part(out, textHeaders.toByteArray(), TEXT.getBytes(StandardCharsets.UTF_16));

		ByteArrayOutputStream imageHeaders = new ByteArrayOutputStream();
		byte[] name = text("photo.jpg");
		// The length counts the two bytes written with it plus the name's 10 bytes, so 12.
		imageHeaders.write(new byte[] { (byte) (name.length + 2), (byte) 0x9E, (byte) 0x85 });
		imageHeaders.write(name);
		imageHeaders.write(0xC0);
		imageHeaders.write(text("\"<img1>"));
		part(out, imageHeaders.toByteArray(), JPEG);
		return out.toByteArray();
	}

	/**
	 * Writes the header length as one byte, so headers must stay below 128 bytes. The data length
	 * goes in two bytes, so data must stay below 16384 bytes.
	 */
	private static void part(ByteArrayOutputStream out, byte[] headers, byte[] data) throws IOException {
		out.write(headers.length); // uintvar, below 128
		// Two-byte uintvar: the high 7 bits with the continuation bit, then the low 7 bits; the
		// 7-byte JPEG gives 0x80, 0x07.
		out.write(new byte[] { (byte) (0x80 | (data.length >> 7)), (byte) (data.length & 0x7F) });
		out.write(headers);
		out.write(data);
	}

	/**
	 * NUL-terminated ASCII text; characters outside ASCII become '?'.
	 */
	private static byte[] text(String text) {
		return (text + "\0").getBytes(StandardCharsets.US_ASCII);
	}

	@Test
	public void decodesHeadersAndWritesEachPart() throws IOException {
		MmsDefine mms = new PduUtil(pdu(false)).getMmsDefine();

		assertEquals("+8613800000000", mms.getFrom());
		assertArrayEquals(new String[] { "+8613900000001", "someone@example.com" }, mms.getTo());
		assertEquals("Trip \u65c5\u884c", mms.getMmsSub());
		assertEquals(Arrays.asList("mms.smil", "text_0.txt", "photo.jpg"), mms.getPartNameList());
		assertEquals(Arrays.asList("application/smil", "text/plain", "image/jpeg"), mms.getContentTypeList());
		// The expected sequence gives the SMIL part -1 and numbers the other parts from 0.
		assertEquals(Arrays.asList(-1, 0, 1), mms.getPartSeqList());
		assertEquals(Arrays.asList(0, 0, 0), mms.getIsAttList());
		assertEquals("photo.jpg", mms.getPartMap().get("cid:img1"));
		assertEquals("mms.smil", mms.getPartMap().get("cid:smil"));

		File dir = new File(StorePath.mmsFolderPath());
		assertEquals(SMIL, new String(Files.readAllBytes(new File(dir, "mms.smil").toPath()), StandardCharsets.UTF_8));
		assertEquals(TEXT, new String(Files.readAllBytes(new File(dir, "text_0.txt").toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(JPEG, Files.readAllBytes(new File(dir, "photo.jpg").toPath()));
	}

	@Test
	public void insertAddressTokenAndAPduCutShort() throws IOException {
		byte[] pdu = pdu(true);
		// Drops the 7 image bytes and the last two bytes of its headers, so the third part is
		// incomplete; the test expects only the first two parts to be listed.
		byte[] cut = Arrays.copyOf(pdu, pdu.length - JPEG.length - 2);

		MmsDefine mms = new PduUtil(cut).getMmsDefine();
		assertEquals("insert-address-token", mms.getFrom());
		assertEquals(2, mms.getTo().length);
		assertEquals(Arrays.asList("mms.smil", "text_0.txt"), mms.getPartNameList());
	}
}
