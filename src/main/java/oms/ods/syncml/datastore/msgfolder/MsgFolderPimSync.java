package oms.ods.syncml.datastore.msgfolder;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

/**
 * Syncs the message folders (./msg_folders); each folder's SMS and MMS then sync through
 * ./sms/N and ./mms/N.
 */
public class MsgFolderPimSync extends GeneralPimSync {

	private final static String DATA_TYPE = "text/xml";

	public MsgFolderPimSync(Connection conn) {
		super(conn, "FOLDER_SYNC_KEY", new MsgFolderOperator(conn),
				new VMsgFolderOperator(), DATA_TYPE);
	}
}
