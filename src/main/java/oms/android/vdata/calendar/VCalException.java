package oms.android.vdata.calendar;

/**
 * Thrown when vCalendar or iCalendar text cannot be read or written.
 */
public class VCalException extends Exception {

	public VCalException(String message) {
		super(message);
	}
}
