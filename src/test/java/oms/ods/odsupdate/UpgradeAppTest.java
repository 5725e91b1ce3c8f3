package oms.ods.odsupdate;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class UpgradeAppTest {

	private static void write(File folder, String path, String content) throws Exception {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes());
	}

	@Test
	public void upgradeCopiesTheUpdateOverTheInstallFolderAndRemovesIt() throws Exception {
		File install = install();
		File update = Files.createTempDirectory("update").toFile();
		write(update, "bin/update.cfg", "new");
		write(update, "res/drawable/a.png", "a");

		upgrade(install, update);

		assertFalse(new File(install, "OdsUpgradeError.txt").exists());
		assertEquals("new", new String(Files.readAllBytes(new File(install, "bin/update.cfg").toPath())));
		assertEquals("a", new String(Files.readAllBytes(new File(install, "res/drawable/a.png").toPath())));
		assertFalse(update.exists());
	}

	/** A copy that fails keeps the update folder and writes the error file. */
	@Test
	public void failedCopyKeepsTheUpdate() throws Exception {
		File install = install();
		new File(install, "res/drawable/a.png").mkdirs();
		File update = Files.createTempDirectory("update").toFile();
		write(update, "res/drawable/a.png", "a");

		upgrade(install, update);

		assertTrue(new File(install, "OdsUpgradeError.txt").exists());
		assertTrue(new File(update, "res/drawable/a.png").exists());
	}

	/** An install folder holding the updater jar, update.cfg and the launcher. */
	private static File install() throws Exception {
		// The updater runs from <install>/libs/ODSUpgrade.jar, so it updates <install>.
		File install = Files.createTempDirectory("install").toFile();
		File jar = new File(install, "libs/ODSUpgrade.jar");
		jar.getParentFile().mkdirs();
		String entry = "oms/ods/odsupdate/UpgradeApp.class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// folder entries too, as the jar tool writes them: the updater looks up its package
			for (String folder : new String[] { "oms/", "oms/ods/", "oms/ods/odsupdate/" })
				out.putNextEntry(new JarEntry(folder));
			out.putNextEntry(new JarEntry(entry));
			out.write(UpgradeApp.class.getResourceAsStream("/" + entry).readAllBytes());
		}
		write(install, "bin/update.cfg", "old");
		write(install, "bin/ods.exe", "#!/bin/sh\n");
		new File(install, "bin/ods.exe").setExecutable(true);
		return install;
	}

	/** Runs the updater of install on the update folder, as the suite starts it. */
	private static void upgrade(File install, File update) throws Exception {
		// cmd is the stand-in in stubs/bin
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", new File(install, "libs/ODSUpgrade.jar").getPath(), UpgradeApp.class.getName(), update.getPath());
		pb.directory(install);
		pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		assertEquals(0, pb.inheritIO().start().waitFor());
	}
}
