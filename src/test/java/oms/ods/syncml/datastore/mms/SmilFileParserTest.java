/*
 * Renders the MMS from PduUtilTest's PDU into one HTML page twice and reads it back as UTF-8 each
 * time. The first pass follows the message's SMIL layout; the second builds the page without it.
 * Both pages must show the image part and join the two text lines with a line break. The SMIL page
 * must put the image before the text and leave the SMIL part out, while the page without SMIL
 * links that part like any other.
 */
package oms.ods.syncml.datastore.mms;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oms.ods.pdu.parse.MmsDefine;
import oms.ods.pdu.parse.PduUtil;
import oms.ods.pdu.parse.PduUtilTest;
import oms.ods.syncml.StorePath;

import org.junit.Test;

public class SmilFileParserTest {

	@Test
	public void pageHoldsTheTextAndNamesTheImageWithAndWithoutSmil() throws IOException {
		PduUtilTest.mmsFolder();
		MmsDefine mms = new PduUtil(PduUtilTest.pdu(false)).getMmsDefine();
		String dir = StorePath.mmsFolderPath();
		File html = new File(dir, "MMS.html");

		SmilFileParser smil = new SmilFileParser(new File(dir, "mms.smil").getPath(), "Trip", dir,
				mms.getPartNameList(), mms.getPartMap(), "mms.smil");
		assertTrue(smil.SmilToHtml(html.getPath()));
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<img src=\"photo.jpg\"/>"));
		assertTrue(page, page.contains("Hello<br/>\u4f60\u597d"));
		assertTrue(page, page.indexOf("photo.jpg") < page.indexOf("Hello"));
		assertFalse(page, page.contains("mms.smil"));

		assertTrue(new SmilFileParser(dir, mms.getPartNameList(), mms.getPartMap()).formHtmlwithNoSmil(html.getPath()));
		page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<img src=\"photo.jpg\"/>"));
		assertTrue(page, page.contains("Hello<br/>\u4f60\u597d"));
		assertTrue(page, page.contains("<a href=\"mms.smil\">"));
	}
}
