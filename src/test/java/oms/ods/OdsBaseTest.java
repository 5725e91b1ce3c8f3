/*
 * Tests two helpers: OdsUtil.GetConfig reading a key from a cfg file in the program's folder, and
 * OdsLog.init routing standard output lines into the log file under user.home.
 */
package oms.ods;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.Test;

public class OdsBaseTest {

	@Test
	public void getConfigTakesTheFirstLineStartingWithTheKey() throws Exception {
		File cfg = new File(OdsUtil.getOdsPath(), "getconfig-test.cfg");
		FileWriter w = new FileWriter(cfg);
		w.write("  buildver=2.1\nbuild=9\nvendor\n");
		w.close();
		try {
			// Leading blanks are skipped and the key matches as a prefix, so the first line,
			// buildver=2.1, wins over build=9.
			assertEquals("2.1", OdsUtil.GetConfig(cfg.getName(), "build"));
			// A matching line with no '=' yields the whole line; a key that no line starts with
			// yields null.
			assertEquals("vendor", OdsUtil.GetConfig(cfg.getName(), "vendor"));
			assertNull(OdsUtil.GetConfig(cfg.getName(), "serverurl"));
		} finally {
			cfg.delete();
		}
	}

	@Test
	public void initSendsStandardOutputLinesToTheLog() throws Exception {
		String home = System.getProperty("user.home");
		File dir = Files.createTempDirectory("home").toFile();
		// The log goes under user.home, so pointing it at a temporary folder keeps the test's log
		// apart; the old value is restored in finally.
		System.setProperty("user.home", dir.getPath());
		try {
			OdsLog.init(Level.INFO);
			System.out.println("first line");
			// A line printed in two parts must reach the log as one line.
			System.out.print("second ");
			System.out.println("line");
			OdsLog.reset();
			// Resetting LogManager closes its handlers, so the file is flushed before it is read.
			java.util.logging.LogManager.getLogManager().reset();
			String log = new String(Files.readAllBytes(new File(dir, "odslog/odslog.0").toPath()));
			assertTrue(log, log.contains("first line"));
			assertTrue(log, log.contains("second line"));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
