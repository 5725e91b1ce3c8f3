/*
 * Turns one vCard address line into the type, value and label kept by ContactMember, and writes
 * them back out as a line. The String constructor passes the line to the base constructor and then
 * to parser. parser takes the text between the first ':' and the last CRLF, picks the type from
 * whichever prefix constant the line contains, and decodes the third ';' field through Charset.
 * toString reverses this: prefix, encoded value, padding semicolons, the encoded label for custom
 * addresses, then CRLF.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 通讯人地址
 * 
 */
public class Address extends ContactMember {
	// 地址类型定义
	// 自定义, 个人
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_HOME = 1;
	// 工作
	public static final int TYPE_WORK = 2;
	public static final int TYPE_OTHER = 3;

	// 地址格式定义
	public static final String CUSTOM_ADDR = "x-ADR;CUSTOM;CHARSET=UTF-8:;;"; // 用户自定义
	public static final String HOME_ADDR = "ADR;HOME;CHARSET=UTF-8:;;";
	public static final String WORK_ADDR = "ADR;WORK;CHARSET=UTF-8:;;";
	public static final String OTHER_ADDR = "x-ADR;OTHER;CHARSET=UTF-8:;;";

	// 分隔符
	private static final String NL = "\r\n";
	private static final String SPLIT = ";";
	// 空字符串
	private static final String EMPTY = "";

	/**
	 * Constructor
	 */
	public Address() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param type
	 * @param value
	 * @param label
	 */
	public Address(int type, String value, String label) {
		super(type, value, label);
	}

	/**
	 * Constructor
	 * 
	 * @param that
	 */
	public Address(ContactMember that) {
		super(that);
	}

	/**
	 * Constructor
	 * 
	 * @param vcf
	 */
	public Address(String vcf) {
		super(vcf);
		parser(vcf);
	}

	/**
	 * 解析vcf字符串
	 * 
	 * @param vcf
	 */
	public void parser(String vcf) {

		// 字符串为空
		if (StringUtil.isNullOrEmpty(vcf)) {
			return;
		}

		// 地址
		String value;
		// 地址(类型)标签
		String label = null;
		// 地址类型
		int type = -1;

		// end is the start of the final CRLF, so the trailing line break is cut from value.
		int start = vcf.indexOf(":");
		int end = vcf.lastIndexOf(NL);

		value = vcf.substring(start + 1, end);

		// Every prefix ends in ':;;', so value starts with two empty fields: ';;Main St;;;;'
		// splits into '', '', 'Main St', '', '', '', '' and tmp[2] holds the address.
		if (vcf.contains(CUSTOM_ADDR)) {
			// toString writes five semicolons after a custom value, which puts the label in field
			// 7; the limit of 8 keeps any ';' inside the label.
			String[] tmp = value.split(SPLIT, 8);
			type = TYPE_CUSTOM;
			value = Charset.decoding(tmp[2]);
			label = Charset.decoding(tmp[7]);
		} else if (vcf.contains(HOME_ADDR)) {
			String[] tmp = value.split(SPLIT, 7);
			type = TYPE_HOME;
			value = Charset.decoding(tmp[2]);
		} else if (vcf.contains(WORK_ADDR)) {
			String[] tmp = value.split(SPLIT, 7);
			type = TYPE_WORK;
			value = Charset.decoding(tmp[2]);
		} else if (vcf.contains(OTHER_ADDR)) {
			String[] tmp = value.split(SPLIT, 7);
			type = TYPE_OTHER;
			value = Charset.decoding(tmp[2]);
		}

		this.setType(type);
		this.setValue(value);
		this.setLabel(label);

	}

	/**
	 * 生成vcf字符串
	 * 
	 * @return vcf-Addr string
	 */
	public String toString() {
		String value = getValue();
		// An address with no value yields an empty string rather than a bare CRLF.
		if (StringUtil.isNullOrEmpty(value)) {
			return EMPTY;
		}

		StringBuffer vcf = new StringBuffer();

		// A type with no case here, such as the -1 that parser sets when no prefix matches,
		// produces only the CRLF.
		switch (this.getType()) {
		case TYPE_CUSTOM:
			vcf.append(CUSTOM_ADDR).append(Charset.encoding(value)).append(";")
					.append(";").append(";").append(";").append(";").append(
							Charset.encoding(this.getLabel()));
			break;
		case TYPE_HOME:
			vcf.append(HOME_ADDR).append(Charset.encoding(value)).append(";")
					.append(";").append(";").append(";");
			break;
		case TYPE_WORK:
			vcf.append(WORK_ADDR).append(Charset.encoding(value)).append(";")
					.append(";").append(";").append(";");
			break;
		case TYPE_OTHER:
			vcf.append(OTHER_ADDR).append(Charset.encoding(value)).append(";")
					.append(";").append(";").append(";");
			break;
		}

		vcf.append(NL);

		return new String(vcf);
	}
}
