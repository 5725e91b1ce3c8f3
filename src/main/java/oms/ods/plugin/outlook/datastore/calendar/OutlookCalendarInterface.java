/*
 * Wires the calendar parts together: datastore() pairs an OutlookCalendarOperator with an
 * OutlookCalendarComposer under the calendar MIME type. It hands them to GeneralDatastore with the
 * connection and a sync source id.
 */
package oms.ods.plugin.outlook.datastore.calendar;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookInterface;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookCalendarInterface extends GeneralOutlookPimInterface {

	private static final String DATA_TYPE = "text/x-vcalendar";

	public OutlookCalendarInterface(IOutlookOperator pim,
			IOutlookDataComposer vdata, String mimeType) {			
		super(pim, vdata, mimeType);
	}

	/**
	 * Each call creates new operator and composer objects, so datastores returned by separate
	 * calls share none of them.
	 */
	public static IDatastore datastore(Connection conn) {
		IOutlookOperator event = new OutlookCalendarOperator();
		IOutlookInterface pim = new OutlookCalendarInterface(event,
				new OutlookCalendarComposer(), DATA_TYPE);
		return new GeneralDatastore(pim, conn, getSyncSourceId(conn,
				1));
	}
}
