package oms.android.vdata;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Helpers for composing VData properties.
 */
public class VComposer {

	/**
	 * get QP formatted string.
	 *
	 * @param message the value to encode; null is written as "".
	 * @return the encoded property part; a value that fails to encode is written as "".
	 */
	public static String qpUtf8Encode(String message, String charset) {
		return qpUtf8Encode(new String[]{message}, charset);
	}

	/**
	 * get QP formatted string.
	 *
	 * @param message the values to encode, joined with ";"; null items are written as "".
	 * @return the encoded property part; a value that fails to encode is written as "".
	 */
	public static String qpUtf8Encode(String[] message, String charset) {

		StringBuilder sb = new StringBuilder();

		// The result starts with ";" so it can be appended right after a property name, e.g.
		// "TITLE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:...".
		sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=").append(charset).append(":");

		boolean isFirstOne = true;
		// An empty array yields only the parameter prefix, ending in ":".
		for (String item : message) {

			if (!isFirstOne) {
				sb.append(";");
			}
			else {
				isFirstOne = false;
			}

			// Each value is encoded separately. The ";" separators between values are added as
			// plain text.
			item = encode(item, charset);
			sb.append(item);
		}

		return sb.toString();
	}

	private static String encode(String value, String charset) {

		if(value == null) {
			return "";
		}

		QuotedPrintableCodec qpc = new QuotedPrintableCodec(charset);

		String result;
		try {
			result = qpc.encode(value);
		} catch (EncoderException e) {

			result = "";
		}

		return result;
	}
}
