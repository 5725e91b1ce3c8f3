package oms.ods.syncml.datastore.contacts;

import java.sql.Connection;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.syncml.datastore.GeneralPimSync;

/**
 * Contacts sync source that exchanges vCards, with its sync anchor stored under CONTACTS_SYNC_KEY.
 */
public class ContactsPimSync extends GeneralPimSync {

    private static final String DATA_TYPE = "text/x-vcard";

    private ContactsPimSync(VCardOperator vCardOperator, ContactsOperator contactOperator,
            Connection conn) {
        super(conn, "CONTACTS_SYNC_KEY", contactOperator, vCardOperator, DATA_TYPE);
    }

    /**
     * The name-field flag is set only for phone syncs. The vCard operator is new each time and
     * starts false, and the shared ContactsOperator is reset to false for non-phone syncs.
     */
    public static ContactsPimSync pimSync(boolean syncWithPhone, Connection conn) {
        VCardOperator vCardOperator = new VCardOperator();
        ContactsOperator contactOperator = ContactsOperator.instance();
        if (syncWithPhone) {
			boolean oneField = DeviceInfOperator.instance().getDevInfData().contactsNameOneField();
			vCardOperator.setOneNameField(oneField);
			contactOperator.setOneNameField(oneField);
		} else {
			contactOperator.setOneNameField(false);
		}
        return new ContactsPimSync(vCardOperator, contactOperator, conn);
    }
}
