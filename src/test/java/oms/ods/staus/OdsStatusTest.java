package oms.ods.staus;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The build puts stubs/bin on PATH and sets up the Outlook stand-in (ODS_OUTLOOK_STORE).
 */
public class OdsStatusTest {

	@Test
	public void outlookCountsAsInstalledOnlyWhileItsStandInIsSetUp() throws Exception {
		// reg's output ends a moment before reg does; asked often enough, some answer comes in between
		for (int i = 0; i < 20; i++) {
			OdsStatus.checkOutlook();
			assertTrue(OdsStatus.isOutlookInstalled());
		}

		ProcessBuilder query = new ProcessBuilder("reg", "query",
				"\"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App", "Paths\\OUTLOOK.EXE\"", "/v", "\"Path\"");
		query.environment().remove("ODS_OUTLOOK_STORE");
		assertEquals(1, query.start().waitFor());
	}
}
