package oms.android.vdata.card;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class VCardUtil {
	protected static String unescapeText(String text) {
		return text.replaceAll("\\\\;", ";").replaceAll("\\\\:", ":")
				.replaceAll("\\\\,", ",").replaceAll("\\\\\\\\", "\\\\");
	}
	
	public static ArrayList<String> spliteString(String value) {
		String IMPOSSIBLE_STRING = "\0";
		// In the line "jobs;\;complete\\:!!" for example, we should recognize
		// "\\" will be two same characters (not one BACKSLASH and SEMI-COLON).
		value = value.replaceAll("\\\\\\\\", IMPOSSIBLE_STRING);
		// The lookbehind splits only on unescaped semicolons. Limit -1 keeps trailing empty
		// fields, so "a;;" yields three items. Example: "a\;b;c" gives "a;b" and "c".
		final Pattern pattern = Pattern.compile("(?<!\\\\);");
		final String[] strArray = pattern.split(value, -1);
		final ArrayList<String> arrayList = new ArrayList<String>();
		for (String str : strArray) {
			arrayList.add(unescapeText(str.replaceAll(IMPOSSIBLE_STRING,
					"\\\\\\\\")));
		}
		return arrayList;
	}
}
