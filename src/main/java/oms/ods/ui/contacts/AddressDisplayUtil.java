/*
 * Builds one display line from a structured address. The seven fields are taken in order from
 * mailbox to country, and empty ones are skipped.
 */
package oms.ods.ui.contacts;

import oms.android.vdata.card.items.AddressFieldsParser;
import oms.util.StringUtil;

public class AddressDisplayUtil {

	public static String getDisplayString(String fullData) {
		AddressFieldsParser address = new AddressFieldsParser(fullData);

		// "mailbox", PO Box
		// "detail", street number, building, apt number
		// "street", street name
		// "locality", city, village
		// "region", state, province
		// "postalCode"
		// "country"

		StringBuffer buffer = new StringBuffer();
		buildString(buffer, address.getMailbox());
		buildString(buffer, address.getDetail());
		buildString(buffer, address.getStreet());
		buildString(buffer, address.getLocality());
		buildString(buffer, address.getRegion());
		buildString(buffer, address.getPostalCode());
		buildString(buffer, address.getCountry());

		return buffer.toString();
	}

	/**
	 * Adds a space only when the buffer already holds text. For example, street "Main" followed by
	 * locality "Springfield" gives "Main Springfield", with no leading or doubled spaces when
	 * fields are missing.
	 */
	private static void buildString(StringBuffer buffer, String content) {
		if (!StringUtil.isNullOrEmpty(content)) {
			if (StringUtil.isNullOrEmpty(buffer.toString())) {
				buffer.append(content);
			} else {
				buffer.append(" ").append(content);
			}
		}
	}
}
