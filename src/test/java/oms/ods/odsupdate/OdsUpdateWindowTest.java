/*
 * Runs the program's update flow in a separate JVM against a local UpdateServer and checks the end
 * result. The test writes a shell-script installer under the served folder, starts the server on
 * the port of the configured update URL, then launches this class's main, which clicks About, then
 * check for updates, then Yes on two questions. Success means the child exits with code 0 and the
 * script creates the installed marker file.
 */
package oms.ods.odsupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import oms.ods.OdsUtil;
import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.ui.TopPanel;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import updateserver.UpdateServer;

@Category(OdsWindow.class)
public class OdsUpdateWindowTest {

	/** In a JVM of its own: About, check for updates, yes to the download and yes to the restart. */
	public static void main(String[] args) throws Exception {
		// main runs only in the child JVM that the test starts.
		OdsWindow program = OdsWindow.start();
		program.click(program.menuItem(program.find(TopPanel.class, panel -> true).helpMenuButton,
				LanguageManager.ACTION_ABOUT));
		program.click(program.find(Button.class, button -> LanguageManager.LABEL_CHECK_UPDATE.equals(button.getText())));
		// The two questions come in this order; each Yes is looked up on its own question's shell.
		for (String message : new String[] { LanguageManager.OdsUpdate_available, LanguageManager.OdsUpdate_Downloadrestart }) {
			Label question = program.find(Label.class, label -> message.equals(label.getText()));
			program.click(program.find(Button.class, button -> button.getShell() == question.getShell()
					&& LanguageManager.Label_Yes.equals(button.getText())));
		}
	}

	/**
	 * The newer suite offered is downloaded; the restart answered yes starts the downloaded
	 * installer and closes the window, which ends the program.
	 */
	@Test
	public void aNewerSuiteIsDownloadedAndItsInstallerStartedAsTheProgramCloses() throws Exception {
		File offered = Files.createTempDirectory("offered").toFile();
		File installed = new File(offered, "installed");
		// The installer's place under the served folder; when run, it touches the installed file.
		File installer = new File(offered, "appupgrade/ODS/99.0/setup.exe");
		installer.getParentFile().mkdirs();
		Files.write(installer.toPath(), ("#!/bin/sh\ntouch '" + installed + "'\n").getBytes(StandardCharsets.UTF_8));
		// The port comes from the program's own update URL, so the child reaches this server.
		UpdateServer server = new UpdateServer(offered, new URL(OdsUtil.GetUpdateConfig("serverurl")).getPort());
		server.start();
		Process program = null;
		try {
			// Same java and class path as the test, with sun.awt.shell exported to unnamed
			// modules; output goes to out.txt, which the failure message points at.
			program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED",
					"-cp", System.getProperty("java.class.path"), getClass().getName())
					.redirectErrorStream(true).redirectOutput(new File(offered, "out.txt")).start();
			// The program must end on its own within a minute, which closing the window does.
			assertTrue("see " + offered, program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
			// The installer may still be running after the program ends, so its file is polled up
			// to 50 times at 100 ms, about 5 seconds.
			for (int i = 0; i < 50 && !installed.exists(); i++) {
				Thread.sleep(100);
			}
			assertTrue(installed.exists());
		} finally {
			server.stop();
			// Kills the child if it is still alive.
			program.destroyForcibly();
		}
	}
}
