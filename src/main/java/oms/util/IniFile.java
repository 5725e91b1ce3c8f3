package oms.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A Windows-style ini file: "[section]" lines open a section, "key=value" lines belong to the
 * last section opened, lines starting with ';' or '#' are comments.
 */
public class IniFile {

	private final Map<String, Map<String, String>> mSections = new HashMap<String, Map<String, String>>();

	public void load(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(fileName), "UTF-8"));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					section = mSections.get(name);
					if (section == null) {
						section = new HashMap<String, String>();
						mSections.put(name, section);
					}
				} else if (section != null) {
					int p = line.indexOf('=');
					if (p > 0) {
						section.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Null when the section or the key is absent.
	 */
	public String get(String section, String key) {
		Map<String, String> values = mSections.get(section);
		return values == null ? null : values.get(key);
	}
}
