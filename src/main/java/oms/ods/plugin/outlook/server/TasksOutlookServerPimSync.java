/*
 * Creates the server-side sync adapter for Outlook tasks through pimSync, since the constructor is
 * private. The vCalendar MIME type is shared with the calendar adapter, so the bound
 * OutlookTaskOperator and OutlookTasksComposer, not the type, set task handling apart.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTaskOperator;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTasksComposer;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class TasksOutlookServerPimSync extends GeneralOutlookPimSync{
	private static final String DATA_TYPE = "text/x-vcalendar";
	private TasksOutlookServerPimSync(Connection conn, IOutlookOperator outlookOperator,IOutlookDataComposer dataOperator, String dataType){
		super(conn,outlookOperator,dataOperator,dataType);
	}
	/**
	 * Each call builds a new operator and composer.
	 */
	public static IPimSyncInterface pimSync(Connection conn){
		return new TasksOutlookServerPimSync(conn,new OutlookTaskOperator(),new OutlookTasksComposer(),DATA_TYPE);
	}
}
