/*
 * Parses one capability document with kXML through TagCapability.parse and checks that attributes,
 * text elements, empty flag elements, and repeated Memory, Ext, Service and Access elements end up
 * in the matching public fields, in document order.
 */
package oms.ods.obex.objects.capability.tags;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.junit.Test;

public class TagCapabilityTest {

	@Test
	public void capabilityXmlParsesIntoTheTags() throws Exception {
		// Covers self-closing and open-close forms (FW against HW), the empty flag tags Shared and
		// CaseSenN, one Ext nested in a Memory and two directly under General.
		String xml = "<?xml version=\"1.0\"?>\n<Capability Version=\"1.0\">\n <General>\n"
				+ "  <Manufacturer>M</Manufacturer><Model>X1</Model><SN>42</SN>\n"
				+ "  <SW Version=\"2.3\" Date=\"20100101\"/>\n"
				+ "  <FW Version=\"fw1\" Date=\"20100202\"/>\n"
				+ "  <HW Version=\"hw1\" Date=\"20100303\"></HW>\n"
				+ "  <Language>en</Language>\n"
				+ "  <Memory><MemType>phone</MemType><Free>100</Free><Shared/></Memory>\n"
				+ "  <Memory><Location>/sdcard</Location><Free>2048</Free><CaseSenN/>"
				+ "<Ext><XNam>a</XNam><XVal>b</XVal></Ext></Memory>\n"
				+ "  <Ext><XNam>version</XNam><XVal>1.0.7</XVal></Ext>\n"
				+ "  <Ext><XNam>sdcard</XNam><XVal>2048</XVal></Ext>\n"
				+ " </General>\n"
				+ " <Service><Name>Folder-Browsing</Name><Access><Target>F9EC</Target></Access></Service>\n"
				+ "</Capability>";
		KXmlParser parser = new KXmlParser();
		parser.setInput(new StringReader(xml));
		TagCapability capability = new TagCapability();
		// parse is given the parser set at the start of the document, before the declaration.
		capability.parse(parser);

		assertEquals("1.0", capability.Version);
		TagGeneral general = capability.General;
		assertEquals("M", general.Manufacturer);
		assertEquals("X1", general.Model);
		assertEquals("42", general.SN);
		assertEquals("2.3", general.SW.Version);
		assertEquals("fw1", general.FW.Version);
		assertEquals("20100202", general.FW.Date);
		assertEquals("hw1", general.HW.Version);
		assertEquals("20100303", general.HW.Date);
		assertEquals("en", general.Language);

		// Memory keeps document order: the phone entry, then /sdcard.
		assertEquals(2, general.Memory.size());
		assertEquals("phone", general.Memory.get(0).MemType);
		// An empty Shared element sets the boolean to true.
		assertTrue(general.Memory.get(0).Shared);
		assertEquals("/sdcard", general.Memory.get(1).Location);
		assertEquals("2048", general.Memory.get(1).Free);
		assertTrue(general.Memory.get(1).CaseSenN);
		// The nested Ext goes into the Memory's own list; General's count of 2 confirms it was not
		// added there.
		assertEquals("b", general.Memory.get(1).Ext.get(0).XVal);

		assertEquals(2, general.Ext.size());
		assertEquals("sdcard", general.Ext.get(1).XNam);
		assertEquals("2048", general.Ext.get(1).XVal);
		assertEquals(1, capability.Service.size());
		assertEquals("F9EC", capability.Service.get(0).Access.get(0).Target);
	}
}
