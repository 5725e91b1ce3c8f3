/*
 * Configures the generic sync engine for email accounts, pairing EmailAccountOperator's table
 * access with VEmailAccountOperator's text/xml conversion and the EMAIL_ACCOUNT_SYNC_KEY table.
 */
package oms.ods.syncml.datastore.email.account;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class EmailAccountInterface extends GeneralPimSync{
	private static final String DATA_TYPE = "text/xml";
	public EmailAccountInterface(Connection conn) {
		super(conn, "EMAIL_ACCOUNT_SYNC_KEY", new EmailAccountOperator(conn),
				new VEmailAccountOperator(), DATA_TYPE);
		
	}

}
