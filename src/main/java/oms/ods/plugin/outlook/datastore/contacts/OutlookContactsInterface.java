/*
 * Builds the contacts sync datastore. datastore creates an OutlookContactsOperator and an
 * OutlookContactsComposer, both with false. It hands them to the general PIM interface with the
 * "text/x-vcard" type, then wraps that in a GeneralDatastore bound to the given connection.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookInterface;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookContactsInterface extends GeneralOutlookPimInterface {
	private static final String DATA_TYPE = "text/x-vcard";
	
	public OutlookContactsInterface(IOutlookOperator pim, IOutlookDataComposer vdata, String dataType) {
		super(pim, vdata, dataType);

	}

	public static IDatastore datastore(Connection con) {
		IOutlookOperator pim = new OutlookContactsOperator(false);
		IOutlookInterface outlookInterface = new OutlookContactsInterface(pim, new OutlookContactsComposer(false), DATA_TYPE);
		// The sync source id comes from the inherited static getSyncSourceId, called with this
		// connection and 0.
		IDatastore datastore = new GeneralDatastore(outlookInterface, con, getSyncSourceId(con, 0));
		return datastore;
	}


}
