package oms.util;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * An address anywhere in the text: callers hand in a whole vCard EMAIL line, so the address is
	 * searched for rather than matched against the whole string.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("[\\w.%+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)*\\.[A-Za-z]{2,}");

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Null and "" count as the same text; otherwise the order of String.compareTo, so 0 means
	 * equal.
	 */
	public static int compareString(String str1, String str2) {
		return (str1 == null ? "" : str1).compareTo(str2 == null ? "" : str2);
	}

	/**
	 * Null sorts before any value and equals only null.
	 */
	public static int compareLong(Long value1, Long value2) {
		if (value1 == null || value2 == null) {
			return value1 == value2 ? 0 : (value1 == null ? -1 : 1);
		}
		return value1.compareTo(value2);
	}

	/**
	 * Null counts as 0, as the stores write an unset number (a task's priority); otherwise the
	 * order of Integer.compare, so 0 means equal.
	 */
	public static int compareInteger(Integer value1, Integer value2) {
		return Integer.compare(value1 == null ? 0 : value1, value2 == null ? 0 : value2);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).find();
	}
}
