/*
 * Stand-in for Android's com.google.android.mms.pdu.PduHeaders (no registry serves it): MMS PDU
 * headers kept by field number (OMA MMS encapsulation field codes), with the accessors that
 * ReadRecInd and GenericPdu call.
 */
package com.google.android.mms.pdu;

import java.util.HashMap;
import java.util.Map;

import com.google.android.mms.InvalidHeaderValueException;

public class PduHeaders {

	public static final int DATE = 0x85;
	public static final int FROM = 0x89;
	public static final int MESSAGE_TYPE = 0x8C;
	public static final int MESSAGE_ID = 0x8B;
	public static final int MMS_VERSION = 0x8D;
	public static final int TO = 0x97;
	public static final int READ_STATUS = 0x9B;

	public static final int MESSAGE_TYPE_READ_REC_IND = 0x87;

	public static final int READ_STATUS_READ = 0x80;
	public static final int READ_STATUS__DELETED_WITHOUT_BEING_READ = 0x81;

	private final Map<Integer, Object> mHeaders = new HashMap<Integer, Object>();

	/** An octet header reads 0 when absent. */
	public int getOctet(int field) {
		Integer value = (Integer) mHeaders.get(field);
		return value == null ? 0 : value;
	}

	public void setOctet(int value, int field) throws InvalidHeaderValueException {
		if (field == READ_STATUS && value != READ_STATUS_READ
				&& value != READ_STATUS__DELETED_WITHOUT_BEING_READ) {
			throw new InvalidHeaderValueException("Invalid read status: " + value);
		}
		if (field == MESSAGE_TYPE && (value < 0x80 || value > 0x98)) {
			throw new InvalidHeaderValueException("Invalid message type: " + value);
		}
		// Any field number is stored here, while Android's PduHeaders throws RuntimeException for
		// a field that does not take an octet.
		mHeaders.put(field, value);
	}

	/** A long header reads -1 when absent. */
	public long getLongInteger(int field) {
		Long value = (Long) mHeaders.get(field);
		return value == null ? -1 : value;
	}

	public void setLongInteger(long value, int field) {
		mHeaders.put(field, value);
	}

	public byte[] getTextString(int field) {
		return (byte[]) mHeaders.get(field);
	}

	public void setTextString(byte[] value, int field) {
		mHeaders.put(field, value);
	}

	public EncodedStringValue getEncodedStringValue(int field) {
		return (EncodedStringValue) mHeaders.get(field);
	}

	/**
	 * A null value is stored here, while Android's class throws NullPointerException for it.
	 */
	public void setEncodedStringValue(EncodedStringValue value, int field) {
		mHeaders.put(field, value);
	}

	public EncodedStringValue[] getEncodedStringValues(int field) {
		return (EncodedStringValue[]) mHeaders.get(field);
	}

	public void setEncodedStringValues(EncodedStringValue[] value, int field) {
		mHeaders.put(field, value);
	}
}
