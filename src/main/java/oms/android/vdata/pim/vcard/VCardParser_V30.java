package oms.android.vdata.pim.vcard;

/**
 * Parser for vCard 3.0 (RFC 2426): folded lines, "TYPE=a,b" lists and ENCODING=b values, and the
 * "\n" escape turned into a line break. The escapes of ';', ',', ':' and '\' are kept, so that
 * structured values can still be split at unescaped ';'.
 */
public class VCardParser_V30 extends VCardParser_V21 {

	@Override
	protected String getVersion() {
		return "3.0";
	}

	@Override
	protected String unescapeValue(String value) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				if (next == 'n' || next == 'N') {
					text.append('\n');
					continue;
				}
				text.append(c);
				c = next;
			}
			text.append(c);
		}
		return text.toString();
	}
}
