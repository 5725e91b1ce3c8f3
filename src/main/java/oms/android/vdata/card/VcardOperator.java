package oms.android.vdata.card;

import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oms.android.vdata.card.items.AddrVCard;
import oms.android.vdata.card.items.BdayVCard;
import oms.android.vdata.card.items.ImVCard;
import oms.android.vdata.card.items.Label;
import oms.android.vdata.card.items.MSpaceVCard;
import oms.android.vdata.card.items.Name;
import oms.android.vdata.pim.vcard.VCardBuilder;

/**
 * Reads vCard text into ContactStructs and writes them back. The version argument of the parse
 * methods is 1 for vCard 2.1, 2 for vCard 3.0 and anything else (3) to detect it from the VERSION
 * line.
 */
public class VcardOperator {

	/** The node tree builder in the form the vCard parsers take. */
	private static class VCardNodeBuilder extends VDataBuilder implements VCardBuilder {
	}

	/**
	 * @return the first contact of the text, or null when there is none or the text is no vCard
	 */
	public static ContactStruct parse(String content, int version) {
		return first(parseList(content, version));
	}

	public static ContactStruct parse(byte[] data, int version) {
		return first(parseList(data, version));
	}

	public static List<ContactStruct> parseList(String content, int version) {
		return parseList(content.getBytes(StandardCharsets.UTF_8), version);
	}

	/**
	 * Reads UTF-8 text; quoted-printable values are decoded in their CHARSET.
	 *
	 * @return one contact per VCARD record, or null when the text is not a whole vCard of the
	 *         version asked for (END:VCARD missing, another VERSION, a line without ':')
	 */
	public static List<ContactStruct> parseList(byte[] data, int version) {
		VCardNodeBuilder builder = new VCardNodeBuilder();
		VCardDataParser parser = new VCardDataParser();
		InputStream is = new ByteArrayInputStream(data);
		try {
			if (version == VCardDataParser.VERSION_VCARD21_INT) {
				parser.parseVcard21(is, builder);
			} else if (version == VCardDataParser.VERSION_VCARD30_INT) {
				parser.parseVcard30(is, builder);
			} else {
				parser.parse(is, builder);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (oms.android.vdata.pim.vcard.exception.VCardException e) {
			e.printStackTrace();
			return null;
		}
		List<ContactStruct> contacts = new ArrayList<ContactStruct>();
		for (VNode node : builder.vNodeList) {
			if ("VCARD".equalsIgnoreCase(node.VName)) {
				contacts.add(toContact(node));
			}
		}
		return contacts;
	}

	/**
	 * Writes the contact with VCardComposer, which always writes vCard 2.1.
	 *
	 * @param charset charset of the quoted-printable values
	 * @return the vCard text, or null when it cannot be composed
	 */
	public static String create(ContactStruct item, int version, String charset) {
		try {
			return new VCardComposer(charset).createVCard(item, version);
		} catch (VCardException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static ContactStruct first(List<ContactStruct> contacts) {
		return contacts == null || contacts.isEmpty() ? null : contacts.get(0);
	}

	/**
	 * Empty properties are skipped. N, ADR and ORG are split at unescaped ';'; the text of the
	 * other properties of a 3.0 card is unescaped. A TITLE belongs to the ORG just before it, or
	 * makes an organization of its own.
	 */
	private static ContactStruct toContact(VNode node) {
		ContactStruct contact = new ContactStruct();
		Name name = new Name();
		boolean version30 = false;
		for (PropertyNode prop : node.propList) {
			if ("VERSION".equalsIgnoreCase(prop.propName)) {
				version30 = "3.0".equals(prop.propValue.trim());
			}
		}
		ContactStruct.OrganizationData untitledOrg = null;
		for (PropertyNode prop : node.propList) {
			if (TextUtils.isEmpty(prop.propValue)) {
				continue;
			}
			String propName = prop.propName.toUpperCase();
			List<String> parts = VCardUtil.spliteString(prop.propValue);
			if (version30) {
				prop.propValue = VCardUtil.unescapeText(prop.propValue);
			}
			String value = prop.propValue;
			Set<String> types = new HashSet<String>();
			for (String type : prop.paramMap_TYPE) {
				types.add(type.toUpperCase());
			}
			if (propName.equals("N") || propName.equals("FN")) {
				name.parser(propName, parts, value, contact);
			} else if (propName.equals("ADR")) {
				AddrVCard.parser(Collections.<String, Collection<String>>singletonMap("TYPE",
						types), parts, contact);
			} else if (propName.equals("ORG")) {
				untitledOrg = new ContactStruct.OrganizationData();
				untitledOrg.setCompany(parts.get(0));
				if (parts.size() > 1) {
					untitledOrg.setUnit(parts.get(1));
				}
				contact.addOrganization(untitledOrg);
			} else if (propName.equals("TITLE")) {
				if (untitledOrg == null) {
					untitledOrg = new ContactStruct.OrganizationData();
					contact.addOrganization(untitledOrg);
				}
				untitledOrg.setTitle(value);
				untitledOrg = null;
			} else if (propName.equals("TEL")) {
				contact.addPhone(value, phoneType(types), null, types.contains("PREF"));
			} else if (propName.equals("EMAIL")) {
				contact.addContactmethod(Contacts.KIND_EMAIL, value, emailType(types), null,
						types.contains("PREF"));
			} else if (propName.equals("NOTE")) {
				contact.setNotes(value);
			} else if (propName.equals("URL")) {
				contact.setUrl(value);
			} else if (propName.equals("BDAY")) {
				BdayVCard.parser(value, contact);
			} else if (propName.equals("PHOTO")) {
				contact.setPhotoBytes(prop.propValue_bytes);
				for (String type : types) {
					contact.setPhotoType("image/" + type.toLowerCase());
				}
			} else if (propName.endsWith("-RING-TONE")) {
				// the ring tone and block properties that VCardComposer writes
				contact.setRingtoneFile(value);
			} else if (propName.endsWith("_BLOCK")) {
				contact.setBlocked("1".equals(value.trim()));
			} else if (!ImVCard.parser(propName, value, contact)
					&& !Label.parser(prop, contact)) {
				MSpaceVCard.parser(prop, contact);
			}
		}
		return contact;
	}

	/**
	 * TEL types as ContactStruct numbers them: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax,
	 * 6 pager, 7 other.
	 */
	private static int phoneType(Set<String> types) {
		if (types.contains("FAX")) {
			return types.contains("HOME") ? 5 : 4;
		} else if (types.contains("CELL")) {
			return 2;
		} else if (types.contains("PAGER")) {
			return 6;
		} else if (types.contains("WORK")) {
			return 3;
		} else if (types.contains("HOME")) {
			return 1;
		}
		return 7;
	}

	private static int emailType(Set<String> types) {
		if (types.contains("HOME")) {
			return Contacts.ContactMethodsColumns.TYPE_HOME;
		} else if (types.contains("WORK")) {
			return Contacts.ContactMethodsColumns.TYPE_WORK;
		}
		return Contacts.ContactMethodsColumns.TYPE_OTHER;
	}
}
