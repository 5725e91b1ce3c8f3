/*
 * Holds one synchronized record: a key, a type string, a change state, the source it came from,
 * raw content bytes and several marker flags. The state and root values are the char constants
 * declared here, and the conflict flag is kept apart from the boolean markers. getName,
 * getCompareString and toString return null in this class, and clear does nothing.
 */
package oms.ods.importdata;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

public class SyncItem implements Cloneable {
	/**
	 * A static collator for the China locale, shared by all instances; nothing in this class uses
	 * it.
	 */
	public static final RuleBasedCollator collator = (RuleBasedCollator) Collator
			.getInstance(Locale.CHINA);

	public static final char STATE_NEW = 'N';
	public static final char STATE_UPDATED = 'U';
	public static final char STATE_DELETED = 'D';
	public static final char STATE_UNDEF = ' ';
	// source
	public static final char ROOT_OUTLOOK = 'O';
	public static final char ROOT_PHONE = 'P';
	public static final char ROOT_LOCAL = 'L';
	public static final char ROOT_UNDEF = ' ';

	private String key;
	private String type;
	private char state;
	private boolean isEmpty = false;
	private boolean isSync = false;
	private boolean isDel = false;
	/**
	 * No constructor assigns root, so it holds the char zero rather than ROOT_UNDEF until setRoot
	 * is called.
	 */
	private char root;
	private byte[] content;

	// associated properties
	public static final char FLAG_UNDEF = ' ';
	public static final char FLAG_CONFLICT = 'F';
	/**
	 * A second empty marker, separate from isEmpty, read and written only through getEmptyFlag and
	 * setEmptyFlag.
	 */
	private boolean FLAG_EMPTY = false;
	private char flag;

	public SyncItem() {
		this(null, "text/plain", STATE_UNDEF, null);
		flag = FLAG_UNDEF;
	}

	public SyncItem(String key) {
		this(key, "text/plain", STATE_UNDEF, null);
		flag = FLAG_UNDEF;
	}

	public SyncItem(String key, String type, char state, byte[] content) {
		this.key = key;
		this.type = type;
		this.state = state;
		this.content = content;
		flag = FLAG_UNDEF;
	}
	/**
	 * Copies field references, so the content array is shared with the source; FLAG_EMPTY is not
	 * copied and stays false.
	 */
	public SyncItem(SyncItem that){
		this.key=that.key;
		this.type=that.type;
		this.state=that.state;
		this.content=that.content;
		this.flag=that.flag;
		this.isEmpty=that.isEmpty;
		this.root=that.root;
		this.isSync = that.isSync;
		this.isDel=that.isDel;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public char getState() {
		return state;
	}

	public void setState(char state) {
		this.state = state;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * 获得项目的比较字符串
	 * 
	 * @return String
	 */
	public String getCompareString() {
		return null;
	}

	public void setFlag(char flag) {
		this.flag = flag;

	}

	public char getFlag() {
		return flag;
	}

	public void setEmptyFlag(boolean b) {
		FLAG_EMPTY = b;
	}

	public boolean getEmptyFlag() {
		return FLAG_EMPTY;
	}

	/**
	 * 获得项目名字
	 * 
	 * @return String
	 */
	public String getName() {
		return null;
	}

	public String toString() {
		return null;
	}

	public void setIsEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	public boolean getIsEmpty() {
		return this.isEmpty;
	}

	public void setIsSyc(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean getIsSync() {
		return this.isSync;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	public boolean getIsDel() {
		return this.isDel;
	}

	public char getRoot() {
		return root;
	}

	public void setRoot(char root) {
		this.root = root;
	}

	public void clear() {

	}

	/**
	 * Shallow copy through Object.clone, so the content array is shared; because the class
	 * implements Cloneable, the catch path that would return null is not reached.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
