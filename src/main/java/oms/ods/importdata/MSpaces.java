/*
 * Converts a vCard 'URL:' line to and from ContactMember. The web address is stored as the value
 * and the text after the first ';' as the label. parser cuts at the first ':' and the last CRLF;
 * toString writes 'URL:', value, ';', label and CRLF.
 */
package oms.ods.importdata;

import oms.util.StringUtil;

/**
 * 通讯人网址
 * 
 * 
 */
public class MSpaces extends ContactMember {

	// 类型定义
	public static final int TYPE_DEFAULT = 0;

	// 格式定义
	public static final String DEFAULT_MSPACES = "URL:";

	// 分隔符
	private static final String NL = "\r\n";
	private static final String SPLIT = ";";
	// 空字符串
	private static final String EMPTY = "";

	/**
	 * Constructor
	 */
	public MSpaces() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param type
	 * @param value
	 * @param label
	 */
	public MSpaces(int type, String value, String label) {
		super(type, value, label);
	}

	/**
	 * Constructor
	 * 
	 * @param that
	 */
	public MSpaces(ContactMember that) {
		super(that);
	}

	/**
	 * Constructor
	 * 
	 * @param vcf
	 */
	public MSpaces(String vcf) {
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
		String value; 
		String label = null;
		int type = -1;
		int start = vcf.indexOf(":");
		int end = vcf.lastIndexOf(NL);
		value = vcf.substring(start + 1, end);
		
		if (vcf.contains(DEFAULT_MSPACES)) {
			String[] tmp = value.split(SPLIT, 2);
			type = TYPE_DEFAULT;
			value = tmp[0];
			// Unlike the other members, the label here is not passed through Charset.
			label = tmp[1];
		} 

		this.setType(type);
		this.setValue(value);
		this.setLabel(label);

	}

	/**
	 * 生成vcf字符串
	 * 
	 * @return vcf-MSpaces string
	 */
	public String toString() {
		if (StringUtil.isNullOrEmpty(getValue())) {
			return EMPTY;
		}

		StringBuffer vcf = new StringBuffer();

		switch (this.getType()) {
		case TYPE_DEFAULT:
			vcf.append(DEFAULT_MSPACES).append(this.getValue()).append(";")
					.append(this.getLabel());
			break;
		}

		vcf.append(NL);

		return new String(vcf);
	}
}
