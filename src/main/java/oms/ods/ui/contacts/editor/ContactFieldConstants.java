/*
 * Holds the localized labels shown in each type combo and the arrays that map a combo position to
 * a stored type code. A line class fills its combo from the matching nested class in a fixed order
 * and uses the matching array both ways: reading code = array[selectedIndex], and writing by
 * searching the array for the code and selecting that position. Each array must stay the same
 * length and order as its combo's items.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

public class ContactFieldConstants {
	
	/**
	 * Position i is the stored phone type code for combo item i; the eight entries match the eight
	 * labels in PhoneType.
	 */
	public static final int[] PHONE_TYPE_INDEXS = { 2, 3, 1, 4, 5, 6, 7, 0 };

	/**
	 * EmailLine lists Work, Home, Other, Custom, so, for example, choosing Home (index 1) stores
	 * code 1 and choosing Work (index 0) stores 2.
	 */
	public static final int[] EMAIL_TYPE_INDEXS = { 2, 1, 3, 0 };

	/**
	 * Identity mapping: each IM combo index is stored unchanged as the code.
	 */
	public static final int[] IM_TYPE_INDEXS = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

	public static final int[] ADDRESS_TYPE_INDEXS = { 2, 1, 3, 0 };

	/**
	 * Three entries, one for each label in OrganizationType.
	 */
	public static final int[] ORG_TYPE_INDEXS = { 1, 2, 0 };

	/**
	 * Three entries to match PostalType, which has no custom label.
	 */
	public static final int[] POSTAL_TYPE_INDEXS = { 2, 1, 3 };

	/**
	 * The labels come from LanguageManager, so their text follows the language it has loaded.
	 * Package-private nested classes keep them inside this package.
	 */
	static class PhoneType {
		public static final String MOBILE_PHONE = LanguageManager.CONTACT_EDITOR_MOBILE_PHONE;
		public static final String WORK_PHONE = LanguageManager.CONTACT_EDITOR_WORK_PHONE;
		public static final String HOME_PHONE = LanguageManager.CONTACT_EDITOR_HOME_PHONE;
		public static final String WORK_FAX = LanguageManager.CONTACT_EDITOR_WORK_FAX;
		public static final String HOME_FAX = LanguageManager.CONTACT_EDITOR_HOME_FAX;
		public static final String PAGER = LanguageManager.CONTACT_EDITOR_PAGER_NUMBER;
		public static final String OTHER_PHONE = LanguageManager.CONTACT_EDITOR_OTHER_PHONE;
		public static final String CUSTOM_PHONE = LanguageManager.CONTACT_EDITOR_CUSTOM_PHONE;
	}

	static class EmailType {
		public static final String WORK_EMAIL = LanguageManager.CONTACT_EDITOR_WORK_EMAIL;
		public static final String HOME_EMAIL = LanguageManager.CONTACT_EDITOR_HOME_EMAIL;
		public static final String OTHER_EMAIL = LanguageManager.CONTACT_EDITOR_OTHER_EMAIL;
		public static final String CUSTOM_EMAIL = LanguageManager.CONTACT_EDITOR_CUSTOM_EMAIL;
	}

	static class IMType {
		public static final String AIM = LanguageManager.CONTACT_EDITOR_AIM;
		public static final String MSN = LanguageManager.CONTACT_EDITOR_MSN;
		public static final String YAHOO = LanguageManager.CONTACT_EDITOR_YAHOO;
		public static final String SKYPE = LanguageManager.CONTACT_EDITOR_SKYPE;
		public static final String QQ = LanguageManager.CONTACT_EDITOR_QQ;
		public static final String GTALK = LanguageManager.CONTACT_EDITOR_GTALK;
		public static final String ICQ = LanguageManager.CONTACT_EDITOR_ICQ;
		public static final String JABBER = LanguageManager.CONTACT_EDITOR_JABBER;
		public static final String FETION = LanguageManager.CONTACT_EDITOR_FETION;
	}
	static class AddressType {
		public static final String WORK_ADDRESS = LanguageManager.CONTACT_EDITOR_WORK_ADDRESS;
		public static final String HOME_ADDRESS = LanguageManager.CONTACT_EDITOR_HOME_ADDRESS;
		public static final String OTHER_ADDRESS = LanguageManager.CONTACT_EDITOR_OTHER_ADDRESS;
		public static final String CUSTOM_ADDRESS = LanguageManager.CONTACT_EDITOR_CUSTOM_ADDRESS;
	}

	static class OrganizationType {
		public static final String WORK_ORG = LanguageManager.CONTACT_EDITOR_WORK_ORG;
		public static final String OTHER_ORG = LanguageManager.CONTACT_EDITOR_OTHER_ORG;
		public static final String CUSTOM_ORG = LanguageManager.CONTACT_EDITOR_CUSTOM_ORG;

	}

	static class PostalType {
		public static final String WORK_POSTAL = LanguageManager.CONTACT_METHOD_WORK_POSTAL;
		public static final String HOME_POSTAL = LanguageManager.CONTACT_METHOD_HOME_POSTAL;
		public static final String OTHER_POSTAL = LanguageManager.CONTACT_METHOD_OTHER_POSTAL;
	}

}
