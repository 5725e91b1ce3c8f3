package oms.ods.syncml.datastore.calendar;

/**
 * Base64 without line breaks, as stored in the calendar data.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.encodeBase64(data);
	}

	public static byte[] decode(byte[] data) {
		return org.apache.commons.codec.binary.Base64.decodeBase64(data);
	}
}
