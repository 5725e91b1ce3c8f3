package oms.ods.importdata;

/**
 * The text of the old contact files' "CHARSET=UTF-8" fields: UTF-8 bytes, while the files are
 * read and written in the platform's default charset.
 */
public class Charset {

	/**
	 * @return the UTF-8 bytes of the text as default-charset characters; "" for null
	 */
	public static String encoding(String text) {
		if (text == null) {
			return "";
		}
		return new String(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * The inverse of {@link #encoding(String)}; null stays null.
	 */
	public static String decoding(String text) {
		if (text == null) {
			return null;
		}
		return new String(text.getBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}
}
