package oms.android.vdata.pim.vcard;

import android.syncml.pim.VParser;

import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.pim.vcard.exception.VCardException;

/**
 * Parser for vCard 2.1: bare parameters (HOME, QUOTED-PRINTABLE), quoted-printable soft line
 * breaks and BASE64 values that end at a blank line. Values keep their backslash escapes.
 */
public class VCardParser_V21 extends VCardParser {

	@Override
	public boolean parse(InputStream is, VCardBuilder builder) throws IOException,
			VCardException {
		return parse(is, "UTF-8", builder);
	}

	/**
	 * @throws VCardException when the text is not a whole vCard of this version, e.g. END:VCARD
	 *             is missing or VERSION names another version
	 */
	@Override
	public boolean parse(InputStream is, String charset, VCardBuilder builder)
			throws IOException, VCardException {
		VParser parser = new VParser() {
			@Override
			protected boolean isSupportedVersion(String version) {
				return getVersion().equals(version);
			}

			@Override
			protected String unescape(String value) {
				return unescapeValue(value);
			}
		};
		if (!parser.parse(is, charset, builder)) {
			throw new VCardException("Not a vCard " + getVersion() + " text");
		}
		return true;
	}

	@Override
	public void parse(InputStream is, String charset, VCardBuilder builder, boolean canceled)
			throws IOException, VCardException {
		if (!canceled) {
			parse(is, charset, builder);
		}
	}

	/** The VERSION value this parser reads. */
	protected String getVersion() {
		return "2.1";
	}

	/** 2.1 values are passed on as written. */
	protected String unescapeValue(String value) {
		return value;
	}
}
