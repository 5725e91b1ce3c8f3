package oms.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.custom.CLabel;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

@Category(OdsWindow.class)
public class ExitWindowTest {

	/**
	 * In a JVM of its own: the program on the data folder given, its window closed once it shows
	 * "connected" in Chinese.
	 */
	public static void main(String[] args) throws Exception {
		OdsWindow program = new OdsWindow(new File(args[0]));
		String connected = ResourceBundle.getBundle("oms.ods.language.ch").getString("CONNECTED");
		program.find(CLabel.class, label -> connected.equals(label.getText()));
		program.display.asyncExec(program.shell::close);
	}

	/**
	 * The program starts in the language saved in ods.properties, which PreferenceOperator reads;
	 * closing its window releases the phone and ends the program's loop and its process.
	 */
	@Test
	public void startsInTheSavedLanguageAndEndsWhenClosed() throws Exception {
		File folder = Files.createTempDirectory("odsdata").toFile();
		Files.write(new File(folder, "ods.properties").toPath(), "default.Language=zh\n".getBytes());
		PhoneServer phone = new PhoneServer(Files.createTempDirectory("phone").toFile(), 3650);
		phone.start();
		Process program = null;
		try {
			program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
					"-cp", System.getProperty("java.class.path"), getClass().getName(), folder.getPath())
					.redirectErrorStream(true).redirectOutput(new File(folder, "out.txt")).start();
			assertTrue("see " + folder, program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
		} finally {
			phone.stop();
			program.destroyForcibly();
		}
		String log = new String(Files.readAllBytes(new File(folder, "odslog/odslog.0").toPath()));
		assertTrue(log, log.contains("STOP_LOCAL_SYNC OK") && log.contains("DevicesManager/Finalize")
				&& log.contains("ods/Bye"));
	}
}
