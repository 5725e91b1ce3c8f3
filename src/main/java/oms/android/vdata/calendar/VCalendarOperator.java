package oms.android.vdata.calendar;

/**
 * Writes a CalendarStruct as vCalendar 1.0 or iCalendar 2.0 text.
 */
public class VCalendarOperator {
	private String charset;
	private boolean isEncoding;

	/**
	 * @param charset charset named in quoted-printable values
	 * @param isEncoding whether vCalendar 1.0 text values are written quoted-printable
	 */
	public VCalendarOperator(String charset, boolean isEncoding) {
		this.charset = charset;
		this.isEncoding = isEncoding;
	}

	/**
	 * VER_10 writes the tasks as vCalendar 1.0, VER_20 the events as iCalendar 2.0.
	 */
	public String create(CalendarStruct data, CalendarStruct.VERSION version) throws VCalException {
		if (version == CalendarStruct.VERSION.VER_20) {
			return MyICalendar.create(data);
		}
		return MyVCalendar.create(data, charset, isEncoding);
	}
}
