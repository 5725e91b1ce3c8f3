/*
 * Checks that ContactItem reads vCard 2.1 bytes into its name, phone, email, address, organization
 * and note fields, that the text getContent writes back reads to the same values, that a card
 * lacking a final line break is read, and that setContent replaces the contact rather than merging
 * into it.
 */
package oms.ods.importdata;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContactItemTest {

	@Test
	public void oldContactFileIsReadAndWrittenBack() {
		// CRLF line ends; the x- lines carry the first name, a custom phone whose label follows
		// the semicolon, and a title following the company.
		String card = "BEGIN:VCARD\r\n"
				+ "N;CHARSET=UTF-8:Li Si\r\n"
				+ "x-FIRSTNAME;CHARSET=UTF-8:Si\r\n"
				+ "x-TEL;CUSTOM;CHARSET=UTF-8:123;Boat\r\n"
				+ "TEL;CELL:456\r\n"
				+ "EMAIL;INTERNET;WORK:li@work.example\r\n"
				+ "ADR;HOME;CHARSET=UTF-8:;;Main St;;;;\r\n"
				+ "x-ORG;TITLE;WORK;CHARSET=UTF-8:Acme;Dev\r\n"
				+ "NOTE;CHARSET=UTF-8:Hello\r\n"
				+ "VERSION:2.1\r\n"
				+ "END:VCARD\r\n";
		// The id and state play no part in the checks; only the card bytes matter.
		ContactItem item = new ContactItem("0123", ContactItem.MIME, SyncItem.STATE_NEW, card.getBytes());

		// Round trip: a second item built from the text the first one generates.
		ContactItem back = new ContactItem("0123", ContactItem.MIME, SyncItem.STATE_NEW, item.getContent());

		// Identical checks on both, so anything lost or changed in the writing shows up on back.
		for (ContactItem contact : new ContactItem[] { item, back }) {
			assertEquals("Li Si", contact.mFullName);
			assertEquals("Si", contact.mFirstName);
			assertEquals(2, contact.getPhoneList().size());
			// The custom phone keeps its label from after the semicolon; the TEL;CELL line comes
			// second, as a mobile.
			assertEquals(Phone.TYPE_CUSTOM, contact.getPhoneList().get(0).getType());
			assertEquals("123", contact.getPhoneList().get(0).getValue());
			assertEquals("Boat", contact.getPhoneList().get(0).getLabel());
			assertEquals(Phone.TYPE_MOBILE, contact.getPhoneList().get(1).getType());
			assertEquals(Email.TYPE_WORK, contact.getEmailList().get(0).getType());
			assertEquals("li@work.example", contact.getEmailList().get(0).getValue());
			// Of ";;Main St;;;;", only the street part is the address value.
			assertEquals("Main St", contact.getAddressList().get(0).getValue());
			assertEquals("Acme", contact.getOrganizationList().get(0).getCompany());
			assertEquals("Dev", contact.getOrganizationList().get(0).getTitle());
			assertEquals("Hello", contact.mNotes);
		}
	}

	@Test
	public void oldContactFileWithoutFinalLineBreakIsRead() {
		// No CRLF after END:VCARD; the property lines before it must still be read.
		String card = "BEGIN:VCARD\r\nN;CHARSET=UTF-8:Li Si\r\nTEL;CELL:456\r\nEND:VCARD";
		ContactItem item = new ContactItem("0123", ContactItem.MIME, SyncItem.STATE_NEW, card.getBytes());

		assertEquals("Li Si", item.mFullName);
		assertEquals("456", item.getPhoneList().get(0).getValue());
	}

	/** New content replaces the contact's old phones and fields instead of adding to them. */
	@Test
	public void newContentReplacesTheContact() {
		ContactItem item = new ContactItem("0123", ContactItem.MIME, SyncItem.STATE_NEW,
				"BEGIN:VCARD\r\nN;CHARSET=UTF-8:Li Si\r\nTEL;CELL:456\r\nNOTE;CHARSET=UTF-8:Old\r\nEND:VCARD\r\n".getBytes());
		// setContent on a filled item: the old phone 456 and the note must not survive.
		item.setContent("BEGIN:VCARD\r\nN;CHARSET=UTF-8:Li Si\r\nTEL;CELL:789\r\nEND:VCARD\r\n".getBytes());

		assertEquals(1, item.getPhoneList().size());
		assertEquals("789", item.getPhoneList().get(0).getValue());
		// The new card has no NOTE, so the note is cleared rather than kept.
		assertNull(item.mNotes);
	}
}
