/*
 * Builds a little-endian byte record for one recipient. It holds a 4-byte flag word, the fixed
 * 16-byte ProviderUID and a 4-byte mask, then the display name, the address type "SMTP" and the
 * address. Each string is the StringToUnicode bytes followed by a two-byte zero terminator.
 * Returns null when either the name or the address is null or empty.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import oms.ods.plugin.outlook.datastore.calendar.NativeHelper;
import oms.util.StringUtil;

public class OneOffEntryIdBuilder {
	private static final int Flags = 0x00000000;
	private static final byte[] ProviderUID = {
		(byte)0x81, (byte)0x2B, (byte)0x1F, (byte)0xA4, (byte)0xBE, (byte)0xA3,
		(byte)0x10, (byte)0x19, (byte)0x9D, (byte)0x6E, (byte)0x00,(byte) 0xDD,
		(byte)0x01, (byte)0x0F, (byte)0x54, (byte)0x02
	};
	private static final int BitMask = 0x80010000;
	private static final String AddressType = "SMTP";
	private static final byte[] NullTerminator = new byte[2];
	
	public static byte[] build(final String displayName, final String address) {
		if (StringUtil.isNullOrEmpty(displayName) || StringUtil.isNullOrEmpty(address)) {
			return null;
		}
		
		// Sizes each string at two bytes per character plus two for its terminator. For example,
		// name "Al" and address "a@b" give 4+16+4 + 6 + 10 + 8 = 48 bytes.
		int size = 4 + ProviderUID.length + 4
				+ (displayName.length() + 1) * 2
				+ (AddressType.length() + 1) * 2
				+ (address.length() + 1) * 2;
		byte[] result = new byte[size];
		ByteBuffer buf = ByteBuffer.wrap(result);
		// Byte order affects only the two putInt writes; the string bytes are copied exactly as
		// StringToUnicode returns them.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(Flags);
		buf.put(ProviderUID);
		buf.putInt(BitMask);
		
		buf.put(NativeHelper.StringToUnicode(displayName));
		buf.put(NullTerminator);
		buf.put(NativeHelper.StringToUnicode(AddressType));
		buf.put(NullTerminator);
		buf.put(NativeHelper.StringToUnicode(address));
		buf.put(NullTerminator);
		return result;
	}
}
