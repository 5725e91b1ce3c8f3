/*
 * Stand-in for Android's com.google.android.mms.InvalidHeaderValueException (no registry serves
 * it): thrown when a PDU header is given a value outside its range.
 */
package com.google.android.mms;

public class InvalidHeaderValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidHeaderValueException(String message) {
		super(message);
	}
}
