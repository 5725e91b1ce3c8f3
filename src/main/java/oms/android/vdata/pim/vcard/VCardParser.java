package oms.android.vdata.pim.vcard;

import java.io.IOException;
import java.io.InputStream;

import oms.android.vdata.pim.vcard.exception.VCardException;

/**
 * Reads vCard text from a stream and reports it to a {@link VCardBuilder}.
 */
public abstract class VCardParser {

	/**
	 * Parses the stream as UTF-8.
	 */
	public abstract boolean parse(InputStream is, VCardBuilder builder)
			throws IOException, VCardException;

	public abstract boolean parse(InputStream is, String charset, VCardBuilder builder)
			throws IOException, VCardException;

	/**
	 * Parses unless canceled is true.
	 */
	public abstract void parse(InputStream is, String charset, VCardBuilder builder,
			boolean canceled) throws IOException, VCardException;
}
