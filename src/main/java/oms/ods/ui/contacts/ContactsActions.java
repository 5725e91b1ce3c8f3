/*
 * Integer codes for contact-view actions; no constant takes the value 2.
 */
package oms.ods.ui.contacts;

public class ContactsActions {

	public final static int ACTION_NONE = 0;
	public final static int ACTION_SYNC = 1;
	public final static int ACTION_SEARCH = 3;
	public final static int ACTION_DELETE = 4;
	public final static int ACTION_EDIT = 5;
	public final static int ACTION_CREATE = 6;
	public final static int ACTION_EXPORT = 7;
	public final static int ACTION_IMPORT = 8;
	public final static int ACTION_SHOW_ALL = 9;
	public final static int ACTION_SHOW_SYNC_LOG = 10;
	public static final int ACTION_SYNC_DEVICE_OUTLOOK = 11;

}
