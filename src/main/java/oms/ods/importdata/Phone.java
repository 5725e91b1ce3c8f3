/*
 * Converts one phone entry between a vCard TEL line and the type, value and label held by
 * ContactMember. parser picks the type by which prefix constant the line contains, and toString
 * writes the matching prefix, the value and CRLF, so for a non-custom type a line written by
 * toString parses back to the same type and value. Only the custom type carries a label, kept
 * after a ';' and passed through Charset.encoding on output and Charset.decoding on input.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 
 * 包括电话号码和类型
 *
 */
public class Phone extends ContactMember {
	/**
	 * Type codes that parser sets and toString switches on; each maps to one prefix constant
	 * below.
	 */
	public final static int TYPE_CUSTOM = 0;
	public final static int TYPE_HOME = 1;
	public final static int TYPE_MOBILE = 2;
	public final static int TYPE_WORK = 3;
	public final static int TYPE_FAX_WORK = 4;
	public final static int TYPE_FAX_HOME = 5;
	public final static int TYPE_PAGER = 6;
	public final static int TYPE_OTHER = 7;
	

	public final static String LABEL_BUSINESS = "Business";

	/**
	 * 对应自定义
	 */
	public final static String CUSTOM_PHONE = "x-TEL;CUSTOM;CHARSET=UTF-8:";

	/**
	 * 对应Home
	 */
	public final static String HOME_PHONE = "TEL;VOICE;HOME:";

	/**
	 * 对应mobile
	 */
	public final static String MOBILE = "TEL;CELL:";

	/**
	 * 对应work
	 */
	public final static String WORK_PHONE = "TEL;VOICE;WORK:";

	/**
	 * 对应work_FAX
	 */
	public final static String WORK_FAX = "TEL;WORK;FAX:";

	/**
	 * 对应Home_FAX
	 */
	public final static String HOME_FAX = "TEL;HOME;FAX:";

	/**
	 * 对应pager
	 */
	public final static String PAGER_PHONE = "x-TEL;PAGER:";

	/**
	 * 对应other
	 */
	public final static String OTHER_PHONE = "x-TEL;OTHER:";

	private static final String NL = "\r\n";

	private final static String SPLIT = ";";

	private static final String EMPTY = "";

	public Phone() {
	}

	public Phone(int type, String value, String label) {
		super(type, value, label);

	}

	public Phone(ContactMember cm) {
		super(cm);
	}

	public Phone(String vcf) {
		super(vcf);
		// Fills type, value and label from the line once the superclass constructor has run.
		parser(vcf);
	}

	@Override
	public void parser(String vcf) {
		if (StringUtil.isNullOrEmpty(vcf))
			return;
		// The value runs from just after the first ':' up to the last CRLF; for
		// "TEL;CELL:12345\r\n" start is 8, end is 14 and the value is "12345".
		int start = vcf.indexOf(":");
		int end = vcf.lastIndexOf(NL);
		String value = vcf.substring(start + 1, end);
		String label = null;
		int type = -1;
		// The custom prefix is tested first, and its value is split only at the first ';', so
		// "555;x" gives the number "555" and the raw label "x".
		if (vcf.contains(CUSTOM_PHONE)) {
			String[] tmp = value.split(SPLIT, 2);
			type = TYPE_CUSTOM;
			value = tmp[0];
			label = Charset.decoding(tmp[1]);
		} else if (vcf.contains(HOME_PHONE)) {
			type = TYPE_HOME;
		} else if (vcf.contains(MOBILE)) {
			type = TYPE_MOBILE;
		} else if (vcf.contains(WORK_PHONE)) {
			type = TYPE_WORK;
		} else if (vcf.contains(WORK_FAX)) {
			type = TYPE_FAX_WORK;
		} else if (vcf.contains(HOME_FAX)) {
			type = TYPE_FAX_HOME;
		} else if (vcf.contains(PAGER_PHONE)) {
			type = TYPE_PAGER;
		} else if (vcf.contains(OTHER_PHONE)) {
			type = TYPE_OTHER;
		}
		// If no prefix matches, type stays -1 and label stays null.
		setType(type);
		setValue(value);
		setLabel(label);
	}

	@Override
	public String toString() {
		// An entry with no value yields an empty string, so no TEL line is written for it.
		if (StringUtil.isNullOrEmpty(getValue())) {
			return EMPTY;
		}
		StringBuffer vcf = new StringBuffer();
		switch (getType()) {
		case TYPE_CUSTOM:
			vcf.append(CUSTOM_PHONE).append(getValue()).
			append(SPLIT).append(Charset.encoding(getLabel()));
			break;
		case TYPE_HOME:
			vcf.append(HOME_PHONE).append(getValue());
			break;
		case TYPE_MOBILE:
			vcf.append(MOBILE).append(getValue());
			break;
		case TYPE_WORK:
			vcf.append(WORK_PHONE).append(getValue());
			break;
		case TYPE_FAX_WORK:
			vcf.append(WORK_FAX).append(getValue());
			break;
		case TYPE_FAX_HOME:
			vcf.append(HOME_FAX).append(getValue());
			break;
		case TYPE_PAGER:
			vcf.append(PAGER_PHONE).append(getValue());
			break;
		case TYPE_OTHER:
			vcf.append(OTHER_PHONE).append(getValue());
			break;
		default:
			break;
		}
		vcf.append(NL);
		return new String(vcf);
	}

}
