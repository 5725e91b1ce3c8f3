/*
 * Holds a contact's company and job title in two fields and maps them to the ContactMember value
 * in the form 'company;title'. getValue and getEncodingValue rebuild that string from the fields
 * and also write it into the base value. setValue works the other way, splitting a string that
 * contains ';' back into decoded company and title. parser reads the fields and label from a vCard
 * ORG line by prefix, and toString writes them back encoded.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 通讯人所属机构(公司,职位)
 * 
 * 
 */
public class Organization extends ContactMember {
	// 机构类型定义
	public static final int TYPE_CUSTOM = 0;
	public static final int TYPE_WORK = 1;
	public static final int TYPE_OTHER = 2;

	// 机构格式定义
	public static final String CUSTOM_ORG = "x-ORG;TITLE;CUSTOM;CHARSET=UTF-8:"; // 用户自定义
	public static final String HOME_ORG = "x-ORG;TITLE;HOME;CHARSET=UTF-8:";
	public static final String WORK_ORG = "x-ORG;TITLE;WORK;CHARSET=UTF-8:";
	public static final String OTHER_ORG = "x-ORG;TITLE;OTHER;CHARSET=UTF-8:";

	// 分隔符
	private static final String NL = "\r\n";
	private static final String SPLIT = ";";
	// 空字符串
	private static final String EMPTY = "";

	// 公司名称 | 职位
	private String mCompany;
	private String mTitle;

	public Organization() {
		super();
	}

	public Organization(int type, String value, String label) {
		super(type, value, label);
		// 'Acme;Eng' splits into company 'Acme' and title 'Eng'; here neither part is decoded.
		if (!StringUtil.isNullOrEmpty(value)) {
			String[] tmp = value.split(SPLIT, 2);
			mCompany = tmp[0];
			mTitle = tmp[1];
		}
	}

	public Organization(ContactMember that) {
		super(that);
		String value = that.getValue();
		if (!StringUtil.isNullOrEmpty(value)) {
			String[] tmp = value.split(SPLIT, 2);
			mCompany = tmp[0];
			mTitle = tmp[1];
		}
	}

	public Organization(String vcf) {
		super(vcf);
		parser(vcf);
	}

	public void parser(String vcf) {
		// 字符串为空
		if (StringUtil.isNullOrEmpty(vcf)) {
			return;
		}

		// 公司;职位
		String value;
		// 标签
		String label = null;
		// 类型
		int type = -1;

		int start = vcf.indexOf(":");
		int end = vcf.lastIndexOf(NL);
		value = vcf.substring(start + 1, end);

		if (vcf.contains(CUSTOM_ORG)) {
			// Custom lines carry the label as a third field: 'Acme;Eng;Team' gives company, title
			// and label.
			String[] tmp = value.split(SPLIT, 3);
			type = TYPE_CUSTOM;
			mCompany = Charset.decoding(tmp[0]);
			mTitle = Charset.decoding(tmp[1]);
			label = Charset.decoding(tmp[2]);
		} else if (vcf.contains(WORK_ORG)) {
			String[] tmp = value.split(SPLIT, 2);
			type = TYPE_WORK;
			mCompany = Charset.decoding(tmp[0]);
			mTitle = Charset.decoding(tmp[1]);
		} else if (vcf.contains(OTHER_ORG)) {
			String[] tmp = value.split(SPLIT, 2);
			type = TYPE_OTHER;
			mCompany = Charset.decoding(tmp[0]);
			mTitle = Charset.decoding(tmp[1]);
		}
		this.setType(type);
		// Called for its side effect: it rebuilds 'company;title' from the decoded fields just set
		// and stores it as the base value.
		this.getValue();
		this.setLabel(label);

	}

	/**
	 * 生成vcf字符串
	 * 
	 * @return vcf-Org string
	 */
	public String toString() {
		// Output is skipped only when both parts are empty; one missing part still yields a line,
		// such as ';Eng' for a title alone.
		if (StringUtil.isNullOrEmpty(getCompany())
				&& StringUtil.isNullOrEmpty(getTitle())) {
			return EMPTY;
		}

		StringBuffer vcf = new StringBuffer();

		switch (this.getType()) {
		case TYPE_CUSTOM:
			vcf.append(CUSTOM_ORG).append(getEncodingValue()).append(";")
					.append(Charset.encoding(getLabel()));
			break;
		case TYPE_WORK:
			vcf.append(WORK_ORG).append(getEncodingValue());
			break;
		case TYPE_OTHER:
			vcf.append(OTHER_ORG).append(getEncodingValue());
			break;
		}

		vcf.append(NL);

		return new String(vcf);
	}

	/**
	 * @return the value
	 */
	public String getValue() {

		StringBuffer value = new StringBuffer();

		if (!StringUtil.isNullOrEmpty(mCompany)) {
			value.append(mCompany);
		}
		value.append(";");
		if (!StringUtil.isNullOrEmpty(mTitle)) {
			value.append(mTitle);
		}

		super.setValue(new String(value));
		return new String(value);
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		// Strings without ';' are ignored, which leaves both the base value and the fields
		// unchanged.
		if (StringUtil.isNullOrEmpty(value)) {
			return;
		} else if (value.indexOf(SPLIT) == -1) {
			return;
		} else {
			super.setValue(value);

			String[] tmp = value.split(SPLIT, 2);

			mCompany = Charset.decoding(tmp[0]);
			mTitle = Charset.decoding(tmp[1]);
		}
	}

	public String getCompany() {
		return mCompany;
	}

	public void setCompany(String company) {
		mCompany = company;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Works like getValue but Charset-encodes each part, so after toString the base value holds
	 * the encoded form.
	 */
	private String getEncodingValue() {

		StringBuffer value = new StringBuffer();

		if (!StringUtil.isNullOrEmpty(mCompany)) {
			value.append(Charset.encoding(mCompany));
		}
		value.append(SPLIT);
		if (!StringUtil.isNullOrEmpty(mTitle)) {
			value.append(Charset.encoding(mTitle));
		}

		super.setValue(new String(value));
		return new String(value);
	}
}
