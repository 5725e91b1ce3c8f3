/*
 * Connects ContactStruct records to the PimSyncmlInterface contract. Parsing is passed to
 * VcardOperator with the version held in mVcardVersion. Creating vCard text is passed to
 * VcardOperator with the caller's version and the stored charset. The setters keep per-instance
 * state that later calls read. Private static helpers turn a contact's people, organization, phone
 * and contact-method data into ContentValues rows and leave out null strings. update runs delete
 * and then add, using the same identifier for both.
 */
package oms.android.vdata.card;

import android.content.ContentValues;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.PimSyncmlInterface;

public final class ContactsVCardOperator implements
		PimSyncmlInterface<ContactStruct> {
	/**
	 * Same values as VCardComposer.VERSION_VCARD21_INT and VERSION_VCARD30_INT, so a versionType
	 * passed to create can use either set.
	 */
	public final static int VERSION_VCARD21 = 1;
	public final static int VERSION_VCARD30 = 2;
	private static final String TAG = "ContactsVCardOperator";
	private static final String LAST_NAME_KEY = "ln";
	private static final String ORGANIZATION_UNIT = "unit";
	private boolean mNotLoadPhoto;
	public void setNotLoadPhoto(boolean notLoadPhoto){
		this.mNotLoadPhoto = notLoadPhoto;
	}
	/**
	 * Starts at 3, which equals neither version constant; every parse and parseList call passes
	 * this field unchanged to VcardOperator.
	 */
	private int mVcardVersion = 3;
	/**
	 * Only create reads this, passing it to VcardOperator.create; parsing ignores it.
	 */
	private String mCharset = "UTF-8";
	
	public void setCharset(String charset){
		this.mCharset = charset;
	}
	public void setVcardVersion(int version){
		mVcardVersion = version;
	}
	/**
	 * The result of delete is ignored, and true comes back only when add(oldObj, id) returns
	 * exactly the id passed in.
	 */
	public boolean update(long id, ContactStruct oldObj) {
		delete(id);
		if (add(oldObj, id) == id)
			return true;
		return false;
	}

	public boolean delete(long identify) {
		return false;
	}

	/**
	 * Uses 0 as the identifier for the two-argument add.
	 */
	public long add(ContactStruct newObj) {
		return add(newObj, 0);
	}
	
	public long add(ContactStruct newObj, long identify){
		return 0;
	}

	/**
	 * Stores the blocked flag as the integer 1 or 0, and stores the birthday only when the string
	 * is non-null.
	 */
	private static ContentValues getPeopleCV(ContactStruct newobj) {
		ContentValues peopleCV = new ContentValues();
		peopleCV.put("block", newobj.isBlocked() ? 1 : 0);
		putValue(peopleCV, "birthday",
				newobj.getBirthdayString());
		return peopleCV;
	}

	/**
	 * Returns null rather than an empty list when there are no organizations; otherwise it builds
	 * one row per entry, where type is always set and company, unit and title appear only if
	 * non-null.
	 */
	private static List<ContentValues> getOranizationCVs(ContactStruct newobj) {
		if(newobj.getOrganizationList() == null || newobj.getOrganizationList().size() <= 0){
			return null;
		}
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		ContentValues cv;
		for (ContactStruct.OrganizationData organizationData : newobj
				.getOrganizationList()) {
			cv = new ContentValues();
			putValue(cv, "company",
					organizationData.getCompany());
			putValue(cv, ORGANIZATION_UNIT,
					organizationData.getUnit());
			// 业务名称
			putValue(cv, "title",
					organizationData.getTitle());
			cv.put("type", organizationData
					.getType());
			cvList.add(cv);
		}
		return cvList;
	}
	
	/**
	 * Returns null for a null or empty phone list; each row always carries type and isprimary (1
	 * or 0), and number and label only when present.
	 */
	private static List<ContentValues> getPhoneCVs(ContactStruct newobj) {
		if(newobj.getPhoneList() == null || newobj.getPhoneList().size() <= 0){
			return null;
		}
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		ContentValues cv;
		for (ContactStruct.PhoneData phoneData : newobj.getPhoneList()) {
			cv = new ContentValues();
			putValue(cv, "number", phoneData
					.getData());
			putValue(cv, "label", phoneData
					.getLabel());
			cv.put("type", phoneData.getType());
			cv.put("isprimary", phoneData.isPref() ? 1 : 0);
			cvList.add(cv);
		}
		return cvList;
	}

	/**
	 * Returns null for a null or empty list; each row always holds type, kind and isprimary, and
	 * data, aux_data and label only when non-null.
	 */
	private static List<ContentValues> getContactMethodCVs(ContactStruct newobj) {
		if(newobj.getContactmethodList() == null || newobj.getContactmethodList().size() <= 0){
			return null;
		}
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		ContentValues cv;
		for (ContactStruct.ContactMethod method : newobj.getContactmethodList()) {
			cv = new ContentValues();
			putValue(cv,"data", method.getData());
			putValue(cv,"aux_data", method.getAuxData());
			putValue(cv,"label", method.getLabel());
			cv.put("type", method.getType());
			cv.put("kind", method.getKind());
			cv.put("isprimary", method.isPref() ? 1 : 0);
			cvList.add(cv);
		}
		return cvList;
	}
	
	/**
	 * A null value leaves the key absent instead of storing null; empty strings are still stored.
	 */
	private static void putValue(ContentValues cv, String row,
			String value) {
		if (value != null) {
			cv.put(row, value);
		}
	}

	public List<ContactStruct> parseList(String content) {
		return VcardOperator.parseList(content, mVcardVersion);
	}
	
	public List<ContactStruct> parseList(byte[] data){
		return VcardOperator.parseList(data, mVcardVersion);
	}
	
	public ContactStruct parse(String content) {
		return VcardOperator.parse(content, mVcardVersion);
	}
	
	public ContactStruct parse(byte[] data){
		return VcardOperator.parse(data, mVcardVersion);
	}

	public ContactStruct load(long identify) {
		return null;
	}
	
	static final String[] EXTENSION_PROJECTS = new String[] { "name",
		"value" };

	/**
	 * create VCard String by item
	 * 
	 * @param item
	 * @param versionType
	 *            VERSION_VCARD21,VERSION_VCARD30
	 * @return
	 */
	public String create(ContactStruct item, int versionType){
		// Uses the caller's versionType, not mVcardVersion, together with the stored charset.
		return VcardOperator.create(item, versionType, mCharset);
	}

	public ContactStruct load(ResultSet resultSet) {
		return null;
	}
}
