package oms.android.vdata.card;

/**
 * Lightweight exception indicating that there was trouble generating or parsing
 * RFC 2426 data representations.
 * 
 */
public class VCardException extends Exception {
	public VCardException() {
		super();
	}

	/**
	 * Creates a VCardException with the given detail message.
	 * 
	 * @param message
	 *            a <code>String</code> containing the detail message.
	 */
	public VCardException(String message) {
		// VCardComposer throws this for an unsupported version or a photo encoding failure.
		super(message);
	}
}
