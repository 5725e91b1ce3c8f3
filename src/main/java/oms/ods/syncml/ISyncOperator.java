/*
 * Contract for starting a sync of one path and data type, returning its end result, and for
 * cancelling the sync in progress.
 */
package oms.ods.syncml;

import java.io.IOException;
import java.sql.SQLException;

import oms.ods.syncml.server.exception.SyncServerStatusException;

import org.xmlpull.v1.XmlPullParserException;

public interface ISyncOperator {
	public SyncEndResult sync(String path, int dataType) 
		throws IOException, SQLException, XmlPullParserException, SyncServerStatusException;
	
    public void cancel();
}
