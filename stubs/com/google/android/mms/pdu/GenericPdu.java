/*
 * Stand-in for Android's com.google.android.mms.pdu.GenericPdu (no registry serves it): the base
 * of the PDU classes, holding their headers.
 */
package com.google.android.mms.pdu;

import com.google.android.mms.InvalidHeaderValueException;

public class GenericPdu {

	protected PduHeaders mPduHeaders;

	public GenericPdu() {
		mPduHeaders = new PduHeaders();
	}

	GenericPdu(PduHeaders headers) {
		mPduHeaders = headers;
	}

	public int getMessageType() {
		return mPduHeaders.getOctet(PduHeaders.MESSAGE_TYPE);
	}

	public void setMessageType(int value) throws InvalidHeaderValueException {
		mPduHeaders.setOctet(value, PduHeaders.MESSAGE_TYPE);
	}

	public int getMmsVersion() {
		return mPduHeaders.getOctet(PduHeaders.MMS_VERSION);
	}

	public void setMmsVersion(int value) throws InvalidHeaderValueException {
		mPduHeaders.setOctet(value, PduHeaders.MMS_VERSION);
	}

	public EncodedStringValue getFrom() {
		return mPduHeaders.getEncodedStringValue(PduHeaders.FROM);
	}

	/**
	 * A null value is stored here, unlike Android's header class, which throws
	 * NullPointerException.
	 */
	public void setFrom(EncodedStringValue value) {
		mPduHeaders.setEncodedStringValue(value, PduHeaders.FROM);
	}
}
