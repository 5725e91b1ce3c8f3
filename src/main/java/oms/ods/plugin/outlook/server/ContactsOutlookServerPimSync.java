/*
 * Creates the server-side sync adapter for Outlook contacts, tagged with the vCard MIME type.
 * Construction goes through the pimSync factory because the constructor is private.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.devinf.DeviceInfOperator;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsComposer;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class ContactsOutlookServerPimSync extends GeneralOutlookPimSync{
	private static final String DATA_TYPE = "text/x-vcard";
	private ContactsOutlookServerPimSync(Connection conn, IOutlookOperator outlookOperator,IOutlookDataComposer dataOperator, String dataType){
		super(conn,outlookOperator,dataOperator,dataType);
	}
	public static IPimSyncInterface pimSync(boolean syncWithPhone,Connection conn){
		// The one-name-field setting is read from device info only when syncing with a phone, and
		// otherwise stays false. The same flag goes to both the composer and the operator, so both
		// are built with the same setting.
		boolean oneNameField = false;
		if(syncWithPhone)
			oneNameField = DeviceInfOperator.instance().getDevInfData().contactsNameOneField();
		OutlookContactsComposer composer = new OutlookContactsComposer(oneNameField); 
		return new ContactsOutlookServerPimSync(conn, new OutlookContactsOperator(oneNameField),composer,DATA_TYPE);
	}
}
