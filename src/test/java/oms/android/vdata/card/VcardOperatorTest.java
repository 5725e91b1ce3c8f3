/*
 * Checks VcardOperator on vCard 2.1 text, 3.0 text, a composed contact parsed back, and texts it
 * must reject. Each parse test compares the fields the text sets against ContactStruct, with phone
 * and contact-method types given as numeric codes. A version argument of 1 reads 2.1 cards, while
 * 2 refuses them.
 */
package oms.android.vdata.card;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class VcardOperatorTest {

	private static String lines(String... lines) {
		return String.join("\r\n", lines) + "\r\n";
	}

	/**
	 * Checks the number, type code and preference flag of one parsed phone.
	 */
	private static void assertPhone(ContactStruct.PhoneData phone, String number, int type, boolean pref) {
		assertEquals(number, phone.getData());
		assertEquals(type, phone.getType());
		assertEquals(pref, phone.isPref());
	}

	private static void assertMethod(ContactStruct.ContactMethod method, int kind, String data, int type) {
		assertEquals(kind, method.getKind());
		assertEquals(data, method.getData());
		assertEquals(type, method.getType());
	}

	@Test
	public void vCard21FieldsLandInTheContact() {
		// The N and home ADR values are quoted-printable UTF-8, and the NOTE ends in '=', a soft
		// line break that joins 'Line two'. The PHOTO base64 runs on space-indented continuation
		// lines ended by a blank line, and the work ADR holds an escaped ';'.
		String text = lines("BEGIN:VCARD", "VERSION:2.1",
				"N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:=E6=9D=8E;=E5=9B=9B",
				"FN:Li Si",
				"TEL;CELL;PREF:13800000000",
				"TEL;WORK;FAX:010-1234",
				"TEL;VOICE;HOME:010-5678",
				"EMAIL;INTERNET;HOME:li@home.example",
				"EMAIL;WORK:li@work.example",
				"ADR;HOME;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:;;=E9=95=BF=E5=AE=89=E8=A1=97;Beijing;;100000;China",
				"ADR;WORK:;;1 Office Rd\\; Floor 2;Metro;;;",
				"ORG:Acme;R&D",
				"TITLE:Engineer",
				"BDAY:19800517",
				"X-QQ:12345",
				"NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Line one=0D=0A=",
				"Line two",
				"PHOTO;TYPE=GIF;ENCODING=BASE64:",
				" AAEC",
				" /w==",
				"",
				"END:VCARD");
		ContactStruct contact = VcardOperator.parse(text, 1);

		assertEquals("\u674e", contact.lastName);
		assertEquals("\u56db", contact.firstName);
		assertEquals("Li Si", contact.getName());
		List<ContactStruct.PhoneData> phones = contact.getPhoneList();
		assertEquals(3, phones.size());
		// CELL;PREF gives type 2 with pref set, WORK;FAX gives 4 and VOICE;HOME gives 1. Phones
		// keep the order they have in the text.
		assertPhone(phones.get(0), "13800000000", 2, true);
		assertPhone(phones.get(1), "010-1234", 4, false);
		assertPhone(phones.get(2), "010-5678", 1, false);
		List<ContactStruct.ContactMethod> methods = contact.getContactmethodList();
		assertEquals(5, methods.size());
		// The INTERNET;HOME email gets type 1 and the WORK email type 2. The extension line lands
		// last as an IM method with protocol code 4.
		assertMethod(methods.get(0), Contacts.KIND_EMAIL, "li@home.example", 1);
		assertMethod(methods.get(1), Contacts.KIND_EMAIL, "li@work.example", 2);
		assertMethod(methods.get(2), Contacts.KIND_POSTAL, ";;\u957f\u5b89\u8857;Beijing;;100000;China", 1);
		// In 2.1 the escaped ';' stays escaped in the stored address, whereas the 3.0 test below
		// expects '\,' to be unescaped.
		assertMethod(methods.get(3), Contacts.KIND_POSTAL, ";;1 Office Rd\\; Floor 2;Metro;;;", 2);
		assertEquals(Contacts.KIND_IM, methods.get(4).getKind());
		assertEquals("12345", methods.get(4).getData());
		assertEquals(4, Contacts.ContactMethods.decodeImProtocol(methods.get(4).getAuxData()));
		ContactStruct.OrganizationData org = contact.getOrganizationList().get(0);
		assertEquals("Acme", org.getCompany());
		assertEquals("R&D", org.getUnit());
		assertEquals("Engineer", org.getTitle());
		assertEquals("1980-05-17", contact.getBirthdayString());
		// =0D=0A decodes to CRLF, and the soft break then joins the two lines.
		assertEquals("Line one\r\nLine two", contact.getNotes());
		// The folded base64 lines are joined and decoded to these four bytes, and TYPE=GIF becomes
		// image/gif.
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 0xff }, contact.getPhotoBytes());
		assertEquals("image/gif", contact.getPhotoType());
	}

	@Test
	public void vCard30FieldsLandInTheContact() {
		// TYPE= lists in either case carry the 3.0 types, and '\n' and '\,' are escapes. The line
		// starting with two spaces folds onto NOTE with one space dropped.
		String text = lines("BEGIN:VCARD", "VERSION:3.0",
				"N:Doe;John;;;",
				"FN:John Doe",
				"TEL;TYPE=work,voice:+1 555 0100",
				"TEL;TYPE=HOME,FAX:+1 555 0101",
				"EMAIL;TYPE=internet,pref:john@example.com",
				"ADR;TYPE=home:;;12 Elm St\\, Unit 3;Town;ST;99999;USA",
				"NOTE:First\\nSecond\\, with a comma and a line that is",
				"  folded",
				"ORG:Example Inc.",
				"TITLE:Manager",
				"LABEL;TYPE=WORK:Office",
				"X-MSPACE:space",
				"END:VCARD");
		// 3 detects the version from the VERSION line
		ContactStruct contact = VcardOperator.parse(text.getBytes(StandardCharsets.UTF_8), 3);

		assertEquals("Doe", contact.lastName);
		assertEquals("John", contact.firstName);
		assertEquals("John Doe", contact.getName());
		// work,voice gives type 3 and HOME,FAX gives 5, two codes the 2.1 test does not produce.
		assertPhone(contact.getPhoneList().get(0), "+1 555 0100", 3, false);
		assertPhone(contact.getPhoneList().get(1), "+1 555 0101", 5, false);
		List<ContactStruct.ContactMethod> methods = contact.getContactmethodList();
		// The pref token in the TYPE list sets isPref, while the email type is 3.
		assertMethod(methods.get(0), Contacts.KIND_EMAIL, "john@example.com", 3);
		assertTrue(methods.get(0).isPref());
		assertMethod(methods.get(1), Contacts.KIND_POSTAL, ";;12 Elm St, Unit 3;Town;ST;99999;USA", 1);
		// LABEL and X-MSPACE become contact methods of kinds 7 and 6, with types 2 and 1.
		assertMethod(methods.get(2), 7, "Office", 2);
		assertMethod(methods.get(3), 6, "space", 1);
		// The escapes are undone, and the folded line joins with a single space.
		assertEquals("First\nSecond, with a comma and a line that is folded", contact.getNotes());
		assertEquals("Example Inc.", contact.getOrganizationList().get(0).getCompany());
		assertEquals("Manager", contact.getOrganizationList().get(0).getTitle());
	}

	@Test
	public void composedContactParsesBackTheSame() {
		ContactStruct contact = new ContactStruct();
		// The ';' in lastName, and the CRLF, ';' and '=' in the notes, must survive escaping in
		// 2.1 with the GBK charset.
		contact.lastName = "\u5f20;x";
		contact.firstName = "\u4e09";
		contact.setName("\u5f20\u4e09");
		contact.setNotes("two\r\nlines; one = sign");
		contact.addPhone("111", 1, null);
		contact.addPhone("222", 2, null);
		contact.addPhone("333", 3, null);
		contact.addPhone("444", 4, null);
		contact.addContactmethod(Contacts.KIND_EMAIL, "a@home.example", 1, null);
		contact.addContactmethod(Contacts.KIND_EMAIL, "a@work.example", 2, null);
		contact.addContactmethod(Contacts.KIND_POSTAL, "PO 1;;Main St\\; rear;City;;123;Land", 2, null);
		ContactStruct.ContactMethod im = new ContactStruct.ContactMethod();
		im.setKind(Contacts.KIND_IM);
		im.setData("skype.name");
		// The IM entry carries predefined protocol 3 in its aux data, which is checked after the
		// round trip.
		im.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(3));
		contact.addContactmethod(im);
		contact.addOrganizationList(1, null, "Acme", "Boss");
		contact.setBirthday("1990-01-02");
		contact.setUrl("http://example.com/");
		contact.setBlocked(true);
		contact.setRingtoneFile("/sdcard/ring.mp3");
		contact.setPhotoBytes(new byte[300]);
		contact.setPhotoType("image/png");

		String text = VcardOperator.create(contact, VCardComposer.VERSION_VCARD21_INT, "GBK");
		// parseList with 3 reads the composed text back, and exactly one contact must result.
		List<ContactStruct> parsed = VcardOperator.parseList(text, 3);

		assertEquals(1, parsed.size());
		ContactStruct back = parsed.get(0);
		assertEquals(contact.lastName, back.lastName);
		assertEquals(contact.firstName, back.firstName);
		assertEquals(contact.getName(), back.getName());
		assertEquals(contact.getNotes(), back.getNotes());
		assertEquals(4, back.getPhoneList().size());
		for (int i = 0; i < 4; i++) {
			// Phone types 1 to 4 come back as given, and none is marked preferred.
			assertPhone(back.getPhoneList().get(i), contact.getPhoneList().get(i).getData(), i + 1, false);
		}
		assertEquals(4, back.getContactmethodList().size());
		for (int i = 0; i < 4; i++) {
			ContactStruct.ContactMethod method = contact.getContactmethodList().get(i);
			assertMethod(back.getContactmethodList().get(i), method.getKind(), method.getData(), method.getType());
		}
		// The loop above covers the IM entry's kind, data and type; its protocol in the aux data
		// is checked here.
		assertEquals(3, Contacts.ContactMethods.decodeImProtocol(back.getContactmethodList().get(3).getAuxData()));
		assertEquals("Acme", back.getOrganizationList().get(0).getCompany());
		assertEquals("Boss", back.getOrganizationList().get(0).getTitle());
		assertEquals("1990-01-02", back.getBirthdayString());
		assertEquals("http://example.com/", back.getUrl());
		assertTrue(back.isBlocked());
		assertEquals("/sdcard/ring.mp3", back.getRingtoneFile());
		assertArrayEquals(contact.getPhotoBytes(), back.getPhotoBytes());
		assertEquals("image/png", back.getPhotoType());
	}

	@Test
	public void brokenOrUnknownVCardsGiveNoContacts() {
		// A card without END:VCARD and one with VERSION:4.0 must each give null from both
		// parseList and parse.
		String noEnd = lines("BEGIN:VCARD", "VERSION:2.1", "N:Doe;John");
		String unknownVersion = lines("BEGIN:VCARD", "VERSION:4.0", "N:Doe;John", "END:VCARD");
		String twoOne = lines("BEGIN:VCARD", "VERSION:2.1", "N:Doe;John", "END:VCARD");
		for (String text : Arrays.asList(noEnd, unknownVersion)) {
			assertNull(text, VcardOperator.parseList(text.getBytes(StandardCharsets.UTF_8), 3));
			assertNull(text, VcardOperator.parse(text, 3));
		}
		// an explicit version refuses a card of the other one
		assertNull(VcardOperator.parse(twoOne, 2));
		assertEquals("Doe", VcardOperator.parse(twoOne, 1).lastName);
	}
}
