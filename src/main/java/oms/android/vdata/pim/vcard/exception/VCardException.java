package oms.android.vdata.pim.vcard.exception;

/**
 * Thrown by the vCard parsers when a text is not a vCard of the version they read.
 */
public class VCardException extends Exception {

	public VCardException(String message) {
		super(message);
	}
}
