/*
 * Builds the IDatastore for Outlook task sync. datastore pairs an OutlookTaskOperator with an
 * OutlookTasksComposer inside this interface, labelled with the vCalendar MIME type. It then wraps
 * them in a GeneralDatastore bound to the connection and the id that getSyncSourceId returns.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookInterface;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

public class OutlookTasksInterface extends GeneralOutlookPimInterface{
	private static final String DATA_TYPE = "text/x-vcalendar";
	/**
	 * All three arguments pass unchanged to GeneralOutlookPimInterface.
	 */
	public OutlookTasksInterface(IOutlookOperator pim,IOutlookDataComposer vdata, String dateType){
		super(pim, vdata, dateType);
	}
	public static IDatastore datastore(Connection conn){
		IOutlookOperator event = new OutlookTaskOperator();
		IOutlookInterface pim = new OutlookTasksInterface(event, new OutlookTasksComposer(),DATA_TYPE); 
		// 2 is the tasks sync source
		return new GeneralDatastore(pim, conn,getSyncSourceId(conn, 2));
	}
}
