/*
 * Converts one vCard IMPP line to and from the protocol type and account stored in ContactMember.
 * parser keeps the text after the last ':' up to the last CRLF and picks the protocol from
 * whichever IMPP_ prefix the line contains; the label is always left null. toString writes the
 * prefix for the stored protocol, then the account and CRLF. Each PROTOCOL_ number is a type value
 * paired with one IMPP_ prefix.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 即时消息
 * 
 * 
 */
public class Impp extends ContactMember {
	/**
	 * These numbers are what getType returns and what toString switches on, so changing one
	 * changes which prefix is written for stored entries.
	 */
	public static final int PROTOCOL_FETION = 0;
	public static final int PROTOCOL_MSN = 1;
	public static final int PROTOCOL_YAHOO = 2;
	public static final int PROTOCOL_SKYPE = 3;
	public static final int PROTOCOL_QQ = 4;
	public static final int PROTOCOL_GOOGLE_TALK = 5;
	public static final int PROTOCOL_ICQ = 6;
	public static final int PROTOCOL_JABBER = 7;
	public static final int PROTOCOL_AIM = 8;

	public static final String IMPP_FETION = "IMPP;TYPE=FETION:im:";
	public static final String IMPP_MSN = "IMPP;TYPE=MSN:im:";
	public static final String IMPP_YAHOO = "IMPP;TYPE=YAHOO:im:";
	public static final String IMPP_SKYPE = "IMPP;TYPE=SKYPE:im:";
	public static final String IMPP_QQ = "IMPP;TYPE=QQ:im:";
	public static final String IMPP_GOOGLE_TALK = "IMPP;TYPE=GOOGLE_TALK:im:";
	public static final String IMPP_ICQ = "IMPP;TYPE=ICQ:im:";
	public static final String IMPP_JABBER = "IMPP;TYPE=JABBER:im:";
	public static final String IMPP_AIM = "IMPP;TYPE=AIM:im:";

	// 分隔符
	public static final String NL = "\r\n";
	// 空字符串
	private static final String EMPTY = "";

	/**
	 * Constructor
	 */
	public Impp() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param type
	 * @param value
	 * @param label
	 */
	public Impp(int type, String value, String label) {
		super(type, value, label);
	}

	/**
	 * Constructor
	 * 
	 * @param that
	 */
	public Impp(ContactMember that) {
		super(that);
	}

	/**
	 * Constructor
	 * 
	 * @param vcf
	 */
	public Impp(String vcf) {
		super(vcf);
		parser(vcf);
	}

	public void parser(String vcf) {
		// 字符串为空
		if (StringUtil.isNullOrEmpty(vcf)) {
			return;
		}

		// 即时消息账号
		String value;
		// 账号(类型)标签
		String label = null;
		// 协议类型
		int type = -1;

		// Unlike the other members, this parser cuts at the last colon, because every prefix ends
		// in ':im:' and itself holds two colons: 'IMPP;TYPE=QQ:im:12345\r\n' gives '12345'.
		int start = vcf.lastIndexOf(":");
		int end = vcf.lastIndexOf(NL);

		value = vcf.substring(start + 1, end);

		if (vcf.contains(IMPP_FETION)) {
			type = PROTOCOL_FETION;
		} else if (vcf.contains(IMPP_AIM)) {
			type = PROTOCOL_AIM;
		} else if (vcf.contains(IMPP_MSN)) {
			type = PROTOCOL_MSN;
		} else if (vcf.contains(IMPP_YAHOO)) {
			type = PROTOCOL_YAHOO;
		} else if (vcf.contains(IMPP_SKYPE)) {
			type = PROTOCOL_SKYPE;
		} else if (vcf.contains(IMPP_QQ)) {
			type = PROTOCOL_QQ;
		} else if (vcf.contains(IMPP_GOOGLE_TALK)) {
			type = PROTOCOL_GOOGLE_TALK;
		} else if (vcf.contains(IMPP_ICQ)) {
			type = PROTOCOL_ICQ;
		} else if (vcf.contains(IMPP_JABBER)) {
			type = PROTOCOL_JABBER;
		}

		// With no matching prefix the type is -1, but the account is still stored.
		this.setType(type);
		this.setValue(value);
		this.setLabel(label);
	}

	/**
	 * 生成vcf字符串
	 * 
	 * @return vcf-Impp string
	 */
	public String toString() {
		if (StringUtil.isNullOrEmpty(getValue())) {
			return EMPTY;
		}

		StringBuffer vcf = new StringBuffer();

		// A type with no case here writes the account and CRLF with no prefix.
		switch (this.getType()) {
		case PROTOCOL_FETION:
			vcf.append(IMPP_FETION);
			break;
		case PROTOCOL_MSN:
			vcf.append(IMPP_MSN);
			break;
		case PROTOCOL_YAHOO:
			vcf.append(IMPP_YAHOO);
			break;
		case PROTOCOL_SKYPE:
			vcf.append(IMPP_SKYPE);
			break;
		case PROTOCOL_QQ:
			vcf.append(IMPP_QQ);
			break;
		case PROTOCOL_GOOGLE_TALK:
			vcf.append(IMPP_GOOGLE_TALK);
			break;
		case PROTOCOL_ICQ:
			vcf.append(IMPP_ICQ);
			break;
		case PROTOCOL_JABBER:
			vcf.append(IMPP_JABBER);
			break;
		case PROTOCOL_AIM:
			vcf.append(IMPP_AIM);
			break;
		}

		vcf.append(this.getValue()).append(NL);
		return new String(vcf);
	}
}
