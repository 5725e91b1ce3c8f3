/*
 * Event-specific sync store that passes its sync-key table name, operators and data type to
 * GeneralPimSync and keeps the connection to list the current sync keys itself.
 */
package oms.ods.syncml.datastore.calendar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.GeneralPimSync;

public class EventInterface extends GeneralPimSync {
	
	private Connection mConn;
	private static final String DATA_TYPE = "text/x-vcalendar";
	public EventInterface(Connection con) {
		super(con, "EVENTS_SYNC_KEY", 
				EventOperator.instance(), new VEventOperator(),DATA_TYPE);
		mConn = con;
	}
	
	@Override
	public ArrayList<IdSyncKey> getCurSyncKeys () throws SQLException {
		ArrayList<IdSyncKey> currentItems = null;
		Statement stat = mConn.createStatement();
		try {
		// Lists only IDs whose EVENTS row has ORIGINALEVENT equal to 0, sorted by ascending ID.
		ResultSet result = stat.executeQuery("SELECT ID,SYNC_KEY FROM EVENTS_SYNC_KEY WHERE ID IN (SELECT ID FROM EVENTS WHERE ORIGINALEVENT = 0) ORDER BY ID");
		
		// The fetch size serves only as the list's starting capacity; the loop adds every row
		// regardless.
		int itemsListSize = result.getFetchSize();
		currentItems = new ArrayList<IdSyncKey> (itemsListSize);
		
		while (result.next()) {
			int id = result.getInt(1);
			int syncKey = result.getInt(2);			
			currentItems.add(new IdSyncKey(id, syncKey));
		}
		result.close();
		} finally {
			// The statement is closed whether the query succeeds or throws.
			stat.close();
		}

		return currentItems;
	}
	
}
