/*
 * Creates the server-side sync adapter for Outlook calendar items. The constructor is private, so
 * construction goes through pimSync, which binds an OutlookCalendarOperator and an
 * OutlookCalendarComposer to GeneralOutlookPimSync with the vCalendar MIME type.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarComposer;
import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class CalendarOutlookServerPimSync extends GeneralOutlookPimSync{
	private static final String DATA_TYPE = "text/x-vcalendar";
	private CalendarOutlookServerPimSync(Connection conn, IOutlookOperator outlookOperator,IOutlookDataComposer dataOperator, String dataType){
		super(conn,outlookOperator,dataOperator,dataType);
	}
	/**
	 * Each call returns a new adapter with its own operator and composer.
	 */
	public static IPimSyncInterface pimSync(Connection conn){
		return new CalendarOutlookServerPimSync(conn,new OutlookCalendarOperator(),new OutlookCalendarComposer(),DATA_TYPE);
	}
}
