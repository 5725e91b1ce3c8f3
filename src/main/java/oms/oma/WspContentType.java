package oms.oma;

/**
 * Media types as single-byte codes; each value must fit in a byte.
 */
public class WspContentType {

	/**
	 * the media type is compoundent with three parts:the type,subtype,parameter
	 */
	public static final byte ALL_ALL = 0x00;
	public static final byte TEXT_ALL = 0x01;
	public static final byte TEXT_X_VCALENDAR = 0x06;
	public static final byte TEXT_X_VCARD = 0x07;
}
