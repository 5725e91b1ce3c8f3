package oms.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import oms.ods.language.LanguageManager;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

@Category(OdsWindow.class)
public class DellWindowTest {

	/**
	 * In a JVM of its own, run from an install folder whose update.cfg says vendor=dell: the
	 * program on the data folder given. To "choose", it checks the Dell window and, once the
	 * phone is connected, its Device menu, then chooses Portuguese in Preferences; to "check", it
	 * checks that the strings are Portuguese. Exits 0 when all holds.
	 */
	public static void main(String[] args) {
		try {
			OdsWindow program = new OdsWindow(new File(args[0]));
			if ("check".equals(args[1])) {
				assertEquals(ResourceBundle.getBundle("oms.ods.language.pt").getString("CONNECTED"),
						LanguageManager.CONNECTED);
				System.exit(0);
			}
			TopPanel top = program.find(TopPanel.class, panel -> true);
			SyncSourceButtons sources = program.find(SyncSourceButtons.class, buttons -> true);
			assertEquals(LanguageManager.CONTACT + " - " + LanguageManager.DELL_PC_SUITE,
					program.display.syncCall(program.shell::getText));
			assertEquals(45, (int) program.display.syncCall(() -> top.getSize().y));
			assertEquals(50, (int) program.display.syncCall(() -> sources.mContactsButton.getSize().y));

			program.find(CLabel.class, label -> LanguageManager.CONNECTED.equals(label.getText()));
			assertTrue(program.display.syncCall(
					program.menuItem(top.deviceMenuButton, LanguageManager.ACTION_EXPLORE)::getEnabled));
			assertTrue(program.display.syncCall(
					program.menuItem(top.deviceMenuButton, LanguageManager.SYNC_ITUNE)::getEnabled));

			program.click(program.menuItem(top.toolsMenuButton, LanguageManager.ACTION_PREFERENCE));
			Button portuguese = program.find(Button.class,
					button -> LanguageManager.PREFERENCES_LANGUAGE_PORTUGUESE.equals(button.getText()));
			program.display.syncExec(() -> {
				assertEquals(5, portuguese.getParent().getChildren().length);
				for (Control radio : portuguese.getParent().getChildren()) {
					((Button) radio).setSelection(radio == portuguese);
				}
			});
			program.click(program.find(Button.class, button -> (button.getStyle() & SWT.PUSH) != 0
					&& button.getShell() == portuguese.getShell() && LanguageManager.LABEL_OK.equals(button.getText())));
			program.find(Label.class, label -> LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_MSG.equals(label.getText()));
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * The install folder is a copy of target/classes/ and bin/ made of links, but for its
	 * update.cfg: the skin is chosen there, where the program finds it beside its classes.
	 */
	@Test
	public void theDellSkinOpensAndStartsInTheLanguageChosen() throws Exception {
		File install = Files.createTempDirectory("odsinstall").toFile();
		File classes = new File(OdsUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File bin = new File(install, "bin");
		File copy = new File(install, "target/classes");
		link(classes, copy);
		link(new File(OdsUtil.getOdsPath()), bin);
		File config = new File(bin, "update.cfg");
		String dell = new String(Files.readAllBytes(config.toPath())).replaceFirst("vendor=.*", "vendor=dell");
		Files.delete(config.toPath()); // the link: writing through it would change bin/update.cfg
		Files.write(config.toPath(), dell.getBytes());
		String classPath = System.getProperty("java.class.path").replace(classes.getPath(), copy.getPath());

		File data = Files.createTempDirectory("odsdata").toFile();
		PhoneServer phone = new PhoneServer(Files.createTempDirectory("phone").toFile(), 3650);
		phone.start();
		try {
			run(bin, classPath, data, "choose");
			run(bin, classPath, data, "check");
		} finally {
			phone.stop();
		}
	}

	private static void link(File from, File to) throws Exception {
		to.mkdirs();
		for (File file : from.listFiles()) {
			Files.createSymbolicLink(new File(to, file.getName()).toPath(), file.getAbsoluteFile().toPath());
		}
	}

	private void run(File bin, String classPath, File data, String job) throws Exception {
		File out = new File(data, job + ".txt");
		Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.desktop/sun.awt.shell=ALL-UNNAMED", "-cp", classPath,
				getClass().getName(), data.getPath(), job).directory(bin)
				.redirectErrorStream(true).redirectOutput(out).start();
		try {
			assertTrue("see " + out, program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(new String(Files.readAllBytes(out.toPath())), 0, program.exitValue());
		} finally {
			program.destroyForcibly();
		}
	}
}
