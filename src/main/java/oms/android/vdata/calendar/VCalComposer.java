package oms.android.vdata.calendar;

import oms.android.vdata.VComposer;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.android.vdata.calendar.items.Priority;

/**
 * Writes the tasks of a CalendarStruct as vCalendar 1.0 VTODO records, with the properties
 * MyVCalendar reads back: SUMMARY, DESCRIPTION, DTSTART, DUE, DCREATED, PRIORITY and STATUS.
 */
public class VCalComposer {
	private static final String NEWLINE = "\r\n";

	private String charset;
	private boolean isEncoding;

	/**
	 * @param charset charset named in quoted-printable values
	 * @param isEncoding true to write SUMMARY and DESCRIPTION quoted-printable, so that any text
	 *            and line breaks pass; false writes them as they are
	 */
	public VCalComposer(String charset, boolean isEncoding) {
		this.charset = charset;
		this.isEncoding = isEncoding;
	}

	/**
	 * Times of 0 or null are left out, as is an empty SUMMARY or DESCRIPTION. STATUS is
	 * COMPLETED for state 1, NEEDS ACTION for any other state, and left out without one.
	 *
	 * @throws VCalException when the calendar holds no task
	 */
	public String createVCal(CalendarStruct data) throws VCalException {
		if (data.getTaskList() == null) {
			throw new VCalException("No task to write");
		}
		StringBuilder text = new StringBuilder();
		text.append("BEGIN:VCALENDAR").append(NEWLINE);
		text.append("VERSION:1.0").append(NEWLINE);
		for (TaskStruct task : data.getTaskList()) {
			text.append("BEGIN:VTODO").append(NEWLINE);
			appendText(text, "SUMMARY", task.getTitle());
			appendText(text, "DESCRIPTION", task.getNotes());
			appendTime(text, "DTSTART", task.getDueStart());
			appendTime(text, "DUE", task.getDueEnd());
			appendTime(text, "DCREATED", task.getCreated());
			text.append("PRIORITY:").append(Priority.compose(task.getPriority())).append(NEWLINE);
			if (task.getState() != null) {
				text.append("STATUS:").append(task.getState() == 1 ? "COMPLETED" : "NEEDS ACTION")
						.append(NEWLINE);
			}
			text.append("END:VTODO").append(NEWLINE);
		}
		text.append("END:VCALENDAR").append(NEWLINE);
		return text.toString();
	}

	private void appendText(StringBuilder text, String name, String value) {
		if (isNull(value)) {
			return;
		}
		text.append(name);
		if (isEncoding) {
			text.append(VComposer.qpUtf8Encode(value, charset));
		} else {
			text.append(':').append(value);
		}
		text.append(NEWLINE);
	}

	private static void appendTime(StringBuilder text, String name, Long time) {
		if (time != null && time != 0) {
			text.append(name).append(':').append(CalendarStruct.formatDateTime(time)).append(NEWLINE);
		}
	}

	/**
	 * True for null or empty text.
	 */
	public static boolean isNull(String value) {
		return value == null || value.length() == 0;
	}
}
