/*
 * Wraps the inherited mOperator for contacts, with each method forwarding one call. Add and modify
 * first call buildEmails on the contact before handing it over. Modify also writes the given
 * identifier into EntryId, so the update is aimed at that item.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

public class ContactsOutlookOperator extends OutlookInteropBase {
	private static final String TAG = "ContactsOutlookOperator";
	
	public ContactsOutlookOperator() {
		super(1);
	}

	public OutlookContactItem getItemOutlook(final String itemIdentifier) {
		return mOperator.getContact(itemIdentifier);
	}
	
	public OutlookContactItem addItemOutlook(final OutlookContactItem contact) {
		contact.buildEmails();
		mOperator.addContact(contact);
		return contact;
	}
	
	public boolean deleteItemOutlook(final String itemIdentifier) {
		mOperator.deleteContact(itemIdentifier);
		// Always returns true; a failing deleteContact can only show up as an exception.
		return true;
	}
	
	public void modifyItemOutlook(final String itemIdentifier, final OutlookContactItem contact) {
		contact.EntryId = itemIdentifier;
		contact.buildEmails();
		mOperator.updateContact(contact);
	}
	
	public String[] search(final OutlookContactItem contact) {
	    return mOperator.searchContact(contact);
	}
}
