/*
 * Runs the backup-and-restore wizard from the Device menu against a PhoneServer that holds
 * contacts, tasks and notes. The backup run picks a zip path, ticks the first top item in the
 * component tree, unticks its second child, and checks which entries the zip holds. The restore
 * run first deletes and alters contact files on the phone, then checks that the zip brings back
 * their content. chooseZip opens the wizard and fills its first page; finish waits for an enabled
 * Finish button, checks the FinishPage and closes the wizard; click presses a button found by its
 * text within one shell.
 */
package oms.ods.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.ui.TopPanel;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

@Category(OdsWindow.class)
public class BackupWindowTest {

	private OdsWindow mProgram;

	/**
	 * Device, backup and restore: two of the phone's three components backed up to the zip
	 * chosen, then the zip restored to the phone, each ending on its finish page.
	 */
	@Test
	public void backupOfTwoComponentsThenItsRestoreEndOnTheFinishPage() throws Exception {
		mProgram = OdsWindow.start();
		File folder = Files.createTempDirectory("phone").toFile();
		Files.write(new File(folder, "phone.properties").toPath(), "model=B1\n".getBytes(StandardCharsets.ISO_8859_1));
		// Each file holds its own path as bytes, so a restored file can be checked against its
		// name.
		for (String item : new String[] { "contacts/1", "contacts/2", "tasks/3", "notes/7" }) {
			new File(folder, item).getParentFile().mkdirs();
			Files.write(new File(folder, item).toPath(), item.getBytes(StandardCharsets.UTF_8));
		}
		File zip = new File(Files.createTempDirectory("pc").toFile(), "phone.zip");
		PhoneServer phone = new PhoneServer(folder, 3650);
		try {
			phone.start();
			// Waiting for this label makes sure the phone is connected before the Device menu is
			// used; version 1.0 is not in phone.properties, so it comes from PhoneServer itself.
			mProgram.find(CLabel.class, label -> (LanguageManager.PHONE_MODEL + "B1 "
					+ LanguageManager.PHONE_VERSION + "1.0").equals(label.getText()));

			Shell wizard = chooseZip(true, zip);
			// Waits for a tree in the wizard's shell that already has items, so no item is ticked
			// before it exists.
			Tree tree = mProgram.find(Tree.class, found -> found.getShell() == wizard && found.getItemCount() > 0);
			mProgram.display.syncExec(() -> {
				// Ticking the first top item and then unticking its second child leaves two
				// components; the expected entries below hold contacts and notes, so tasks is that
				// second child.
				OdsWindow.check(tree.getItem(0), true);
				OdsWindow.check(tree.getItem(0).getItem(1), false);
			});
			click(wizard, LanguageManager.UpdateWizardDialog_Next);
			finish(wizard, LanguageManager.WorkingPage_Backupfinished);
			Set<String> entries = new TreeSet<String>();
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
				for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
					entries.add(entry.getName());
				}
			}
			// TreeSet sorts the names, so each folder entry comes before its files in the expected
			// string.
			assertEquals("[contacts/, contacts/1, contacts/2, notes/, notes/7]", entries.toString());

			// One contact is deleted and the other overwritten, so the restore must bring back
			// both from the zip.
			new File(folder, "contacts/1").delete();
			Files.write(new File(folder, "contacts/2").toPath(), new byte[] { 2 });
			finish(chooseZip(false, zip), LanguageManager.UploadFilePage_checkphone);
			for (String item : new String[] { "contacts/1", "contacts/2" }) {
				assertArrayEquals(item.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, item).toPath()));
			}
		} finally {
			phone.stop();
		}
	}

	/** Opens the wizard from the Device menu, chooses backup or restore and the zip, and goes on. */
	private Shell chooseZip(boolean backup, File zip) throws Exception {
		mProgram.click(mProgram.menuItem(mProgram.find(TopPanel.class, panel -> true).deviceMenuButton,
				LanguageManager.ACTION_BACKUP_RESTORE));
		// JFace sets a dialog's shell data to the dialog, so this finds the Text on the wizard's
		// first page.
		Text file = mProgram.find(Text.class, text -> text.getShell().getData() instanceof UpdateWizardDialog);
		Shell wizard = mProgram.display.syncCall(file::getShell);
		Button restore = mProgram.find(Button.class, button -> button.getShell() == wizard
				&& LanguageManager.ChooseTypePage_Restore.equals(button.getText()));
		mProgram.display.syncExec(() -> {
			if (!backup) {
				// The restore radio is selected and the group's first child cleared by hand; the
				// Selection event is then sent because setSelection alone notifies no listener.
				for (Button radio : new Button[] { restore, (Button) restore.getParent().getChildren()[0] }) {
					radio.setSelection(radio == restore);
				}
				restore.notifyListeners(SWT.Selection, new Event());
			}
			// The zip path is typed in both modes: backup writes to it and restore reads from it.
			file.setText(zip.getPath());
		});
		click(wizard, LanguageManager.UpdateWizardDialog_Next);
		return wizard;
	}

	/** Waits for the finish page, checks its message and closes the wizard. */
	private void finish(Shell wizard, String message) throws Exception {
		// Waiting for an enabled Finish button gives the working page time to finish before the
		// current page is read.
		mProgram.find(Button.class, button -> button.getShell() == wizard && button.isEnabled()
				&& LanguageManager.UpdateWizardDialog_Finish.equals(button.getText()));
		IWizardPage page = mProgram.display.syncCall(() -> ((UpdateWizardDialog) wizard.getData()).getCurrentPage());
		assertEquals(FinishPage.class, page.getClass());
		assertEquals(LanguageManager.FinishPage_complete, page.getTitle());
		assertEquals(message, page.getDescription());
		click(wizard, LanguageManager.UpdateWizardDialog_Finish);
		// find's predicate runs on the UI thread, so it can test isDisposed to wait until the
		// wizard has closed.
		mProgram.find(Shell.class, shell -> shell == mProgram.shell && wizard.isDisposed());
	}

	private void click(Shell shell, String text) throws Exception {
		mProgram.click(mProgram.find(Button.class, button -> button.getShell() == shell && text.equals(button.getText())));
	}
}
