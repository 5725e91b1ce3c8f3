package oms.android.vdata.card;

/**
 * Lightweight exception indicating that there was trouble generating or parsing
 * RFC 2426 data representations.
 * 
 */
public class VCardVersionException extends VCardException {
	/**
	 * Extends VCardException, so handlers catching VCardException also catch this.
	 */
	public VCardVersionException() {
		super();
	}

	/**
	 * Creates a VCardVersionException with the given detail message.
	 * 
	 * @param message
	 *            a <code>String</code> containing the detail message.
	 */
	public VCardVersionException(String message) {
		super(message);
	}
}
