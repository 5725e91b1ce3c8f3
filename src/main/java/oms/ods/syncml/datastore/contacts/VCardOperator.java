/*
 * Turns ContactStruct objects into vCard version 3 bytes and back through ContactsVCardOperator.
 * Notes pass through NormalizeString.toLinux before composing and through toWindows after parsing.
 * When oneNameField is set, compose first packs both names into lastName.
 */
package oms.ods.syncml.datastore.contacts;

import android.text.TextUtils;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.ContactsVCardOperator;
import oms.ods.syncml.datastore.IVDataOperator;
import oms.ods.syncml.datastore.NormalizeString;

public class VCardOperator implements IVDataOperator {

	private ContactsVCardOperator mOperator = new ContactsVCardOperator();
	
	private boolean oneNameField;
	
	public VCardOperator() {
	}

	public void setOneNameField(boolean v) {
		this.oneNameField = v;
	}

	public VCardOperator(String charset) {
		mOperator.setCharset(charset);
	}
	
    
    @Override
    public byte[] compose(Object obj) {
        ContactStruct contact = (ContactStruct) obj;
        
        contact.notes = NormalizeString.toLinux(contact.notes);
        // The last name comes first, with a space only when both names are present, so Lee and Ann
        // give "Lee Ann" while Ann alone gives "Ann". This rewrites the caller's contact and
        // clears its firstName.
        if (this.oneNameField) {
        	StringBuilder nameBuilder = new StringBuilder();
        	if (!TextUtils.isEmpty(contact.lastName)) {
				nameBuilder.append(contact.lastName);
			}
        	if (!TextUtils.isEmpty(contact.firstName)) {
        		if (!TextUtils.isEmpty(contact.lastName)) {
            		nameBuilder.append(" ");
    			}
                nameBuilder.append(contact.firstName);
    		}
        	contact.lastName = nameBuilder.toString();
        	contact.firstName =null;
		}
        mOperator.setVcardVersion(3);
        String vcard = mOperator.create(contact, 0);
        if (vcard != null) {
        	// getBytes with no charset argument encodes with the platform default charset.
        	return vcard.getBytes();
		}else{
			return null;
		}
    }

    @Override
    public Object parse(byte[] data) {
    	ContactStruct contact = mOperator.parse(data);
    	if (contact != null){
    		contact.notes = NormalizeString.toWindows(contact.notes);
    	}
        return contact;
    }

}
