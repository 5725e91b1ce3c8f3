package oms.android.vdata.calendar;

import android.syncml.pim.VBuilder;
import android.syncml.pim.VParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Parser for vCalendar text (BEGIN:VCALENDAR with VEVENT and VTODO records) in the 2.1-style
 * grammar; values keep their escapes.
 */
public class VCalParser extends VParser {

	/**
	 * Reads the text into the builder.
	 *
	 * @throws VCalException when the text is not a whole vCalendar of a version this parser reads
	 */
	public void parse(String data, VBuilder builder) throws VCalException {
		try {
			if (!parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), "UTF-8", builder)) {
				throw new VCalException("Not a vCalendar text");
			}
		} catch (IOException e) {
			throw new VCalException(e.getMessage());
		}
	}
}
