/*
 * Converts one vCard e-mail line to and from the type, value and label of ContactMember. parser
 * returns early unless StringUtil.isEmail accepts the whole line. Otherwise it takes the text
 * between the first ':' and the last CRLF and sets the type from whichever prefix the line
 * contains. toString writes the prefix and the address, adds ';' and the encoded label for custom
 * entries, and ends with CRLF.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 电子邮箱
 * 
 * 
 */
public class Email extends ContactMember {
	// 电子邮箱类型定义
	// 自定义, 个人
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_HOME = 1;
	// 工作
	public static final int TYPE_WORK = 2;
	public static final int TYPE_OTHER = 3;

	// 电子邮箱格式定义
	public static final String CUSTOM_EMAIL = "x-EMAIL;INTERNET;CUSTOM;CHARSET=UTF-8:"; // 用户自定义
	public static final String HOME_EMAIL = "EMAIL;INTERNET;HOME:";
	public static final String WORK_EMAIL = "EMAIL;INTERNET;WORK:";
	public static final String OTHER_EMAIL = "x-EMAIL;INTERNET;OTHER:";

	// 分隔符
	private static final String NL = "\r\n";
	private static final String SPLIT = ";";
	// 空字符串
	private static final String EMPTY = "";

	/**
	 * Constructor
	 */
	public Email() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param type
	 * @param value
	 * @param label
	 */
	public Email(int type, String value, String label) {
		super(type, value, label);
	}

	/**
	 * Constructor
	 * 
	 * @param that
	 */
	public Email(ContactMember that) {
		super(that);
	}

	/**
	 * Constructor
	 * 
	 * @param vcf
	 */
	public Email(String vcf) {
		super(vcf);
		parser(vcf);
	}

	/**
	 * 解析vcf字符串
	 * 
	 * @param vcf
	 */
	public void parser(String vcf) {

		// 字符串不是邮箱地址
		if (!StringUtil.isEmail(vcf)) {
			return;
		}

		String value; // 邮箱地址
		String label = null; // 邮箱地址类型标签
		int type = -1; // 邮箱地址类型(个人,工作,其他)

		int start = vcf.indexOf(":");
		int end = vcf.lastIndexOf(NL);

		value = vcf.substring(start + 1, end);

		if (vcf.contains(CUSTOM_EMAIL)) {
			String[] tmp = value.split(SPLIT, 2);
			type = TYPE_CUSTOM;
			value = tmp[0];
			label = Charset.decoding(tmp[1]);
		} else if (vcf.contains(HOME_EMAIL)) {
			type = TYPE_HOME;
		} else if (vcf.contains(WORK_EMAIL)) {
			type = TYPE_WORK;
		} else if (vcf.contains(OTHER_EMAIL)) {
			type = TYPE_OTHER;
		}

		// type stays -1 when no prefix matches, and toString then writes just CRLF.
		this.setType(type);
		this.setValue(value);
		this.setLabel(label);

	}

	/**
	 * 生成vcf字符串
	 * 
	 * @return vcf-Email string
	 */
	public String toString() {
		if (StringUtil.isNullOrEmpty(getValue())) {
			return EMPTY;
		}

		StringBuffer vcf = new StringBuffer();

		// The address itself is written exactly as stored and is never encoded.
		switch (this.getType()) {
		case TYPE_CUSTOM:
			vcf.append(CUSTOM_EMAIL).append(this.getValue()).append(";")
					.append(Charset.encoding(this.getLabel()));
			break;
		case TYPE_HOME:
			vcf.append(HOME_EMAIL).append(this.getValue());
			break;
		case TYPE_WORK:
			vcf.append(WORK_EMAIL).append(this.getValue());
			break;
		case TYPE_OTHER:
			vcf.append(OTHER_EMAIL).append(this.getValue());
			break;
		}

		vcf.append(NL);

		return new String(vcf);
	}
}
