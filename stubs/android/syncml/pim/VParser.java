/*
 * Stand-in for the Android framework's android.syncml.pim.VParser (no registry serves it):
 * reads the 2.1-style grammar that vCard 2.1, vCalendar 1.0, vNote and vBookmark share and
 * reports it to a VBuilder. Subclasses refuse versions and unescape values as their format needs.
 */
package android.syncml.pim;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class VParser {

	/** Bare parameters that name an encoding; any other bare parameter is a TYPE. */
	private static final Set<String> ENCODINGS = new HashSet<String>(Arrays.asList(
			"7BIT", "8BIT", "QUOTED-PRINTABLE", "BASE64"));

	/**
	 * Reads the whole stream in the given charset. Lines may end in CRLF, CR or LF. A line
	 * starting with a space or tab continues the one before (the break and that one character go);
	 * a quoted-printable value continues while its line ends with "="; a BASE64 value runs on until
	 * a blank line. Lines outside every record are skipped.
	 *
	 * @return false when the text breaks the grammar: a line without ':', an END that does not
	 *         close the innermost open record, a record still open at the end, or a VERSION that
	 *         {@link #isSupportedVersion} refuses
	 */
	public boolean parse(InputStream is, String encoding, VBuilder builder) throws IOException {
		String[] lines = new String(is.readAllBytes(), encoding).split("\r\n|\r|\n", -1);
		Deque<String> open = new ArrayDeque<String>();
		builder.start();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() == 0) {
				continue;
			}
			int colon = lines[i].indexOf(':');
			if (colon < 0) {
				return false;
			}
			String head = lines[i].substring(0, colon);
			StringBuilder value = new StringBuilder(lines[i].substring(colon + 1));
			if (head.toUpperCase().contains("QUOTED-PRINTABLE")) {
				while (value.length() > 0 && value.charAt(value.length() - 1) == '='
						&& i + 1 < lines.length) {
					value.setLength(value.length() - 1);
					value.append(lines[++i]);
				}
			} else if (head.toUpperCase().contains("BASE64")) {
				while (i + 1 < lines.length && lines[i + 1].trim().length() > 0
						&& lines[i + 1].indexOf(':') < 0) {
					value.append(lines[++i].trim());
				}
			} else {
				while (i + 1 < lines.length && (lines[i + 1].startsWith(" ")
						|| lines[i + 1].startsWith("\t"))) {
					value.append(lines[++i].substring(1));
				}
			}
			String text = value.toString();
			String[] params = head.split(";");
			String name = params[0].trim();
			if (name.equalsIgnoreCase("BEGIN")) {
				open.push(text.trim());
				builder.startRecord(text.trim());
				continue;
			}
			if (name.equalsIgnoreCase("END")) {
				if (open.isEmpty() || !open.pop().equalsIgnoreCase(text.trim())) {
					return false;
				}
				builder.endRecord();
				continue;
			}
			if (open.isEmpty()) {
				continue;
			}
			if (name.equalsIgnoreCase("VERSION") && !isSupportedVersion(text.trim())) {
				return false;
			}
			builder.startProperty();
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				builder.propertyGroup(name.substring(0, dot));
				name = name.substring(dot + 1);
			}
			builder.propertyName(name);
			for (int p = 1; p < params.length; p++) {
				int eq = params[p].indexOf('=');
				if (eq < 0) {
					String bare = params[p].trim();
					builder.propertyParamType(ENCODINGS.contains(bare.toUpperCase()) ? "ENCODING" : "TYPE");
					builder.propertyParamValue(bare);
				} else {
					builder.propertyParamType(params[p].substring(0, eq).trim());
					for (String paramValue : params[p].substring(eq + 1).split(",")) {
						builder.propertyParamValue(paramValue.trim());
					}
				}
			}
			builder.propertyValues(Collections.singletonList(unescape(text)));
			builder.endProperty();
		}
		builder.end();
		return open.isEmpty();
	}

	/** Whether this format reads a record of the given VERSION; any version by default. */
	protected boolean isSupportedVersion(String version) {
		return true;
	}

	/** Resolves the escapes of a raw value; 2.1-style values keep theirs for the caller. */
	protected String unescape(String value) {
		return value;
	}
}
