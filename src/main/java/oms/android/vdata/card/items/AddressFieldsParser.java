package oms.android.vdata.card.items;

import java.util.regex.Pattern;

/**
 * The seven parts of a postal address as a contact method keeps them: mailbox, detail, street,
 * locality, region, postal code and country, in ADR order, joined by ";" with each ';' inside a
 * part written as "\;" (the form the address editor writes).
 */
public class AddressFieldsParser {

	private static final int FIELD_COUNT = 7;

	/** A ';' not preceded by a backslash. */
	private static final Pattern SEPARATOR = Pattern.compile("(?<!\\\\);");

	private String[] mFields = new String[FIELD_COUNT];

	/**
	 * Missing parts, or all of them for null, are read as "".
	 */
	public AddressFieldsParser(String fullData) {
		String[] parts = fullData == null ? new String[0] : SEPARATOR.split(fullData, -1);
		for (int i = 0; i < FIELD_COUNT; i++) {
			mFields[i] = i < parts.length ? parts[i].replace("\\;", ";") : "";
		}
	}

	public AddressFieldsParser(String mailbox, String detail, String street, String locality,
			String region, String postalCode, String country) {
		mFields = new String[] { mailbox, detail, street, locality, region, postalCode, country };
	}

	public String getMailbox() {
		return mFields[0];
	}

	public String getDetail() {
		return mFields[1];
	}

	public String getStreet() {
		return mFields[2];
	}

	public String getLocality() {
		return mFields[3];
	}

	public String getRegion() {
		return mFields[4];
	}

	public String getPostalCode() {
		return mFields[5];
	}

	public String getCountry() {
		return mFields[6];
	}

	/**
	 * @return the seven parts joined by ";", null parts as ""; e.g. ";;Main St;;;;"
	 */
	public String getFullData() {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < FIELD_COUNT; i++) {
			if (i > 0) {
				data.append(';');
			}
			if (mFields[i] != null) {
				data.append(mFields[i].replace(";", "\\;"));
			}
		}
		return data.toString();
	}
}
