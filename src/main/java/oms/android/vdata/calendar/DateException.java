package oms.android.vdata.calendar;

/**
 * Exception thrown when there is a problem parsing or manipulating
 * a Date structure.
 */
public class DateException extends Exception {
    /**
     * Construct a Date exception object.
     *
     * @param msg The associated error message.
     */
    public DateException(String msg) {
        // The message goes to Exception unchanged; no cause is kept.
        super(msg);
    }
}
