/*
 * Creates the server-side sync adapter for Outlook notes. pimSync is the only way in, since the
 * constructor is private. It binds an OutlookNotesOperator and an OutlookNotesComposer to
 * GeneralOutlookPimSync with the vNote MIME type and the given connection.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesComposer;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesOperator;
import oms.ods.syncml.datastore.IPimSyncInterface;

public class NotesOutlookServerPimSync extends GeneralOutlookPimSync{
	private static final String DATA_TYPE = "text/x-vnote";
	private NotesOutlookServerPimSync(Connection conn, IOutlookOperator outlookOperator,IOutlookDataComposer dataOperator, String dataType){
		super(conn,outlookOperator,dataOperator,dataType);
	}
	
	/**
	 * A fresh operator and composer are built on every call.
	 */
	public static IPimSyncInterface pimSync(Connection conn){
		return new NotesOutlookServerPimSync(conn,new OutlookNotesOperator(),new OutlookNotesComposer(),DATA_TYPE);
	}
}
