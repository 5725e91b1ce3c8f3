/*
 * Models a read-report indication PDU whose header values all live in the mPduHeaders store
 * inherited from GenericPdu; each getter and setter reads or writes one field keyed by a
 * PduHeaders constant.
 */
package com.google.android.mms.pdu;

import com.google.android.mms.InvalidHeaderValueException;

public class ReadRecInd extends GenericPdu {

    public ReadRecInd(EncodedStringValue from,
            byte[] messageId,
            int mmsVersion,
            int readStatus,
            EncodedStringValue[] to) throws InvalidHeaderValueException {

        super();
        // The message type is set first, then the remaining fields; setReadStatus runs last, so an
        // InvalidHeaderValueException from it leaves the constructor and no object is returned.
        setMessageType(PduHeaders.MESSAGE_TYPE_READ_REC_IND);
        setFrom(from);
        setMessageId(messageId);
        setMmsVersion(mmsVersion);
        setTo(to);
        setReadStatus(readStatus);
    }

    /**
     * Wraps headers parsed elsewhere without setting the message type or any field.
     */
    ReadRecInd(PduHeaders headers) {
        super(headers);
    }

    public long getDate() {
        return mPduHeaders.getLongInteger(PduHeaders.DATE);
    }

    public void setDate(long value) {
        mPduHeaders.setLongInteger(value, PduHeaders.DATE);
    }

    @Override
    public EncodedStringValue getFrom() {
        return mPduHeaders.getEncodedStringValue(PduHeaders.FROM);
    }

    @Override
    public void setFrom(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, PduHeaders.FROM);
    }

    public byte[] getMessageId() {
        return mPduHeaders.getTextString(PduHeaders.MESSAGE_ID);
    }

    public void setMessageId(byte[] value) {
        mPduHeaders.setTextString(value, PduHeaders.MESSAGE_ID);
    }

    /**
     * Returns every TO address, unlike FROM, which holds a single value.
     */
    public EncodedStringValue[] getTo() {
        return mPduHeaders.getEncodedStringValues(PduHeaders.TO);
    }

    public void setTo(EncodedStringValue[] value) {
        mPduHeaders.setEncodedStringValues(value, PduHeaders.TO);
    }

    public int getReadStatus() {
        return mPduHeaders.getOctet(PduHeaders.READ_STATUS);
    }

    public void setReadStatus(int value) throws InvalidHeaderValueException {
        mPduHeaders.setOctet(value, PduHeaders.READ_STATUS);
    }
}
