/*
 * Stand-in for Android's com.google.android.mms.pdu.EncodedStringValue (no registry serves it):
 * a header text with its character set (MIBenum).
 */
package com.google.android.mms.pdu;

import java.nio.charset.StandardCharsets;

public class EncodedStringValue {

	private final int mCharacterSet;
	private final byte[] mData;

	public EncodedStringValue(int charset, byte[] data) {
		mCharacterSet = charset;
		mData = data.clone();
	}

	public EncodedStringValue(String data) {
		this(106 /* UTF-8 */, data.getBytes(StandardCharsets.UTF_8));
	}

	public int getCharacterSet() {
		return mCharacterSet;
	}

	public byte[] getTextString() {
		return mData.clone();
	}

	public String getString() {
		return new String(mData, StandardCharsets.UTF_8);
	}
}
