package oms.ods.plugin.outlook;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SyncMLClientTest {

	/** OutlookSync waits for the client's next request; an alert the client cannot use ends it. */
	@Test(timeout = 10000)
	public void anAlertTheClientCannotReadLeavesNoRequestInsteadOfHanging() throws Exception {
		SyncMLClient client = new SyncMLClient();
		client.handleRequest(new ByteArrayInputStream(new byte[0]));
		assertNull(client.getClientRequest());
	}
}
