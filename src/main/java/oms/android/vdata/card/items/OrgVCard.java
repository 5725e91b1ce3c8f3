package oms.android.vdata.card.items;

import android.text.TextUtils;

import java.util.List;

import oms.android.vdata.VComposer;
import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.VCardComposer;

/**
 * Writes organizations as vCard ORG and TITLE lines.
 */
public class OrgVCard {

	/**
	 * Per organization an ORG line (company, then the unit when there is one) and a TITLE line,
	 * each left out when empty, encoded and ended with CRLF as AddrVCard writes ADR.
	 */
	public static String compose(List<ContactStruct.OrganizationData> organizations,
			String encoding) {
		StringBuilder result = new StringBuilder();
		for (ContactStruct.OrganizationData org : organizations) {
			if (!TextUtils.isEmpty(org.getCompany()) || !TextUtils.isEmpty(org.getUnit())) {
				String company = VCardComposer.escapeTranslator(org.getCompany());
				String[] data = TextUtils.isEmpty(org.getUnit()) ? new String[] { company }
						: new String[] { company, VCardComposer.escapeTranslator(org.getUnit()) };
				result.append("ORG").append(VCardComposer.foldingString(
						VComposer.qpUtf8Encode(data, encoding), 1)).append("\r\n");
			}
			if (!TextUtils.isEmpty(org.getTitle())) {
				result.append("TITLE").append(VCardComposer.foldingString(
						VComposer.qpUtf8Encode(org.getTitle(), encoding), 1)).append("\r\n");
			}
		}
		return result.toString();
	}
}
