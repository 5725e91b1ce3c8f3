/*
 * Encodes and decodes a binary SyncML server alert message. AlertInfo and SyncItem pack version,
 * UI mode, initiator, session id, server id and per-sync entries into bit fields; buildAlert
 * writes them in a fixed order and prefixes an MD5 digest that getDigest computes from server id,
 * password, nonce and the body. parseAlert reads the same layout back, expecting that 16-byte
 * digest first and treating trailing bytes as vendor data.
 */
package oms.ods.syncml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class SyncMLAlert {

	public final static String VER1_0 = "SyncML/1.0";
	public final static String VER1_1 = "SyncML/1.1";
	public final static String VER1_2 = "SyncML/1.2";

	// ui mode
	public final static int UI_MODE_NOT_SPECIFIED = 0;
	public final static int UI_MODE_BACKGROUND = 1;
	public final static int UI_MODE_INFORMATIVE = 2;
	public final static int UI_MODE_USER_INTERACTION = 3;

	// initiator
	public final static int INITIATOR_USER = 0;
	public final static int INITIATOR_SERVER = 1;

	private static final int SyncTypeBase = 200;

	public static class AlertInfo {

		public byte Version_HIGH8;

		public byte Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3;

		public byte[] Future = new byte[3];

		public byte Session_ID_HI;
		public byte Session_ID_LO;
		public byte Server_ID_Length;
		public String Server_ID;
		public byte Num_Future;

		public SyncItem[] Syncs;

		public String Vendor;

		public byte[] digit;
		public String Password;
		public String Nonce;

		public AlertInfo(double vertion, int uiMode, int initiator,
				int sessionID, String serverID, SyncItem[] items, String vendor,
				String password, String nonce) {
			// The version times ten is split over ten bits: for 1.0, ver is 10, Version_HIGH8
			// becomes 10>>2 = 2 and the low bits 10&3 = 2 go to bits 7-6 (0x80); uiMode 2 and
			// initiator 1 add 0x20 and 0x08, giving 0xA8.
			int ver = (int) (vertion * 10);
			Version_HIGH8 = (byte) (ver >> 2);
			Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3 = (byte) (((ver & 0x03) << 6)
					| ((uiMode & 0x03) << 4) | ((initiator & 0x01) << 3));
			// Only the low 16 bits of the session id are kept, high byte first on the wire: 0x1234
			// becomes HI 0x12 and LO 0x34.
			Session_ID_LO = (byte) sessionID;
			Session_ID_HI = (byte) (sessionID >> 8);
			Server_ID = serverID;
			Server_ID_Length = (byte) Server_ID.getBytes().length;
			Syncs = items;
			if (this.Syncs == null) {
				Num_Future = 0;
			} else {
				// The sync count sits in the upper four bits, so it must be at most 15 to survive
				// getNum.
				Num_Future = (byte) (this.Syncs.length << 4);
			}
			this.Vendor = vendor;
			Password = password;
			Nonce = nonce;
		}

		protected AlertInfo() {
		}

		public int getNum() {
			// Masking with 0x0F drops the sign bits that the shift of a byte extends, so a count
			// byte of 0xF0 still reads as 15.
			return (Num_Future >> 4) & 0x0F;
		}

	}

	/**
	 * 解析通知消息
	 * 
	 * @param bytes
	 * @return
	 */
	public static AlertInfo parseAlert(byte[] bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		try {
			AlertInfo info = new AlertInfo();
			info.digit = new byte[16];
			// The first 16 bytes are the digest, matching the MD5 length that buildAlert prepends.
			bis.read(info.digit);
			info.Version_HIGH8 = (byte) bis.read();
			info.Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3 = (byte) bis.read();
			bis.read(info.Future);
			info.Session_ID_HI = (byte) bis.read();
			info.Session_ID_LO = (byte) bis.read();
			info.Server_ID_Length = (byte) bis.read();
			byte[] b = new byte[info.Server_ID_Length];
			bis.read(b);
			info.Server_ID = new String(b);
			info.Num_Future = (byte) bis.read();
			int num = info.getNum();
			if (num > 0) {
				info.Syncs = new SyncItem[num];
			}
			for (int i = 0; i < num; i++) {
				info.Syncs[i] = new SyncItem();
				info.Syncs[i].SyncType4_Future4 = (byte) bis.read();
				bis.read(info.Syncs[i].Content_Type_URI);
				info.Syncs[i].Server_URI_LEN = (byte) bis.read();
				b = new byte[info.Syncs[i].Server_URI_LEN];
				bis.read(b);
				info.Syncs[i].Server_URI = new String(b);
			}
			// 剩余数据作为Vendor

			if (bis.available() > 0) {
				b = new byte[bis.available()];
				bis.read(b);
				info.Vendor = new String(b);
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 创建数据对象
	 * 
	 * @param info
	 * @return
	 */
	public static byte[] buildAlert(AlertInfo info) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(info.Version_HIGH8);
			bos.write(info.Version_LOW2_UI_MODE2_INITIATOR1_FUTURE3);
			bos.write(info.Future);
			bos.write(info.Session_ID_HI);
			bos.write(info.Session_ID_LO);
			bos.write(info.Server_ID_Length);
			bos.write(info.Server_ID.getBytes());
			bos.write(info.Num_Future);
			// Items are written only when the count encoded in Num_Future is nonzero, in the same
			// field order parseAlert reads.
			if (info.getNum() > 0) {
				for (SyncItem item : info.Syncs) {
					bos.write(item.SyncType4_Future4);
					bos.write(item.Content_Type_URI);
					bos.write(item.Server_URI_LEN);
					bos.write(item.Server_URI.getBytes());
				}
			}
			// The vendor data is optional, as parseAlert reads it.
			if (info.Vendor != null)
				bos.write(info.Vendor.getBytes());

			// 计算DIGIT
			byte[] data = bos.toByteArray();
			// The digest covers only the body written so far and is then placed in front of it, so
			// receivers read 16 digest bytes before the version.
			info.digit = getDigest(info.Server_ID, info.Password, info.Nonce,
					data);
			ByteArrayOutputStream ret = new ByteArrayOutputStream();
			ret.write(info.digit);
			ret.write(bos.toByteArray());
			return ret.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class SyncItem {

		public byte SyncType4_Future4;

		public byte[] Content_Type_URI = new byte[3];

		public byte Server_URI_LEN;

		public String Server_URI;

		public SyncItem(int syncType, int contentType, String uri) {
			// The type is stored as an offset from SyncTypeBase in the top four bits: syncType 206
			// becomes 6 << 4 = 0x60, and getType turns 0x60 back into 206.
			SyncType4_Future4 = (byte) ((byte) (syncType - SyncTypeBase) << 4);
			// contentType is written as three big-endian bytes; 0x010203 becomes 01, 02, 03, and
			// anything above 24 bits is dropped.
			Content_Type_URI[0] = (byte) (contentType >> 16);
			Content_Type_URI[1] = (byte) (contentType >> 8);
			Content_Type_URI[2] = (byte) contentType;
			Server_URI_LEN = (byte) uri.length();
			Server_URI = uri;
		}

		protected SyncItem() {
		}

		public int getType() {
			return ((byte) (SyncType4_Future4 >> 4) & 0x0F) + SyncTypeBase;
		}
	}

	/**
	 * 计算digest参数
	 * 
	 * @param id
	 * @param password
	 * @param nonce
	 * @param notification
	 * @return
	 */
	private static byte[] getDigest(String id, String password, String nonce,
			byte[] notification) {
		try {
			// Each digest() call resets the MessageDigest, so the one instance serves all three
			// hashes.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// ID:密码
			String login = id + ':' + password;
			byte[] Md5_1 = digest.digest(login.getBytes());
			byte[] B64_1 = Base64.encodeBase64(Md5_1);
			// 通知数据的MD5及base64
			byte[] Md5_2 = digest.digest(notification);
			byte[] B64_2 = Base64.encodeBase64(Md5_2);
			// 登入的base64+Nonce+通知数据的base64
			String tmp = new String(B64_1) + ':' + nonce + ':'
					+ new String(B64_2);
			return digest.digest(tmp.getBytes());
		}
		// should never happen
		catch (NoSuchAlgorithmException re) {
			return null;
		}
	}
}
