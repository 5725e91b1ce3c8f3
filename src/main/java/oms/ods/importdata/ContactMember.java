package oms.ods.importdata;

/**
 * One typed entry of a contact (phone, e-mail, IM, address, organization, space): its type
 * number, its value and, for custom types, a label. Each subclass reads and writes its own line
 * of the old contact files.
 */
public abstract class ContactMember {
	private int mType;
	private String mValue;
	private String mLabel;

	public ContactMember() {
	}

	public ContactMember(int type, String value, String label) {
		mType = type;
		mValue = value;
		mLabel = label;
	}

	public ContactMember(ContactMember that) {
		this(that.getType(), that.getValue(), that.getLabel());
	}

	/**
	 * The subclass reads the line itself, through {@link #parser(String)}.
	 */
	public ContactMember(String vcf) {
	}

	/**
	 * Sets type, value and label from one line, CRLF included.
	 */
	public abstract void parser(String vcf);

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}
}
