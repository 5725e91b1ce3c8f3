/*
 * Drives the program's main window through the one OdsWindow shared by this class. The tests check
 * three things: the opening contacts screen and its six source buttons, the status bar following a
 * PhoneServer on port 3650 as it starts and stops, and a language chosen in Preferences being
 * written to ods.properties. The tests share one program, so each closes the dialogs it opens by
 * clicking their buttons. The phone test stops its server in finally.
 */
package oms.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oms.ods.language.LanguageManager;
import oms.ods.res.OdsPropertyConsts;
import oms.ods.res.Res;
import oms.ods.ui.SyncSourceButtons;
import oms.ods.ui.TopPanel;
import oms.ods.ui.contacts.ContactsPanel;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

@Category(OdsWindow.class)
public class MainWindowTest {

	private static OdsWindow program;

	@BeforeClass
	public static void start() throws Exception {
		// OdsWindow.start starts the program only once, so every test below acts on the same
		// windows.
		program = OdsWindow.start();
	}

	@Test
	public void opensOnTheContactsScreenWithTheSourceButtons() throws Exception {
		SyncSourceButtons sources = program.find(SyncSourceButtons.class, buttons -> true);
		// find waits up to its timeout for a visible contacts panel, so the test fails if another
		// screen stays up.
		program.find(ContactsPanel.class, Control::isVisible);
		assertEquals(LanguageManager.CONTACT + " - " + LanguageManager.OPHONE_DESKTOP_SUITE,
				program.display.syncCall(program.shell::getText));
		Control[] buttons = { sources.mContactsButton, sources.mCalendarButton, sources.mTasksButton,
				sources.mMsgButton, sources.mEmailButton, sources.mNotesButton };
		// isVisible runs through syncCall because SWT widgets may be read only on the UI thread.
		for (Control button : buttons) {
			assertTrue(program.display.syncCall(button::isVisible));
		}
	}

	/**
	 * The phone stand-in appears: connected, with its model and version, and the device menu
	 * enabled; it stops: disconnected, the menu disabled and the disconnect dialog shown.
	 */
	@Test
	public void theStatusFollowsThePhone() throws Exception {
		File folder = Files.createTempDirectory("phone").toFile();
		Files.write(new File(folder, "phone.properties").toPath(),
				"model=X10\nsoftwareVersion=2.5\n".getBytes(StandardCharsets.ISO_8859_1));
		// The menu item is taken before the phone starts, so its enabled state can be read both
		// while connected and after the disconnect.
		MenuItem backup = program.menuItem(program.find(TopPanel.class, panel -> true).deviceMenuButton,
				LanguageManager.ACTION_BACKUP_RESTORE);
		PhoneServer phone = new PhoneServer(folder, 3650);
		try {
			phone.start();
			CLabel status = program.find(CLabel.class, label -> LanguageManager.CONNECTED.equals(label.getText()));
			// The == compares identity, so Res.image must return the same Image instance that the
			// label holds.
			assertTrue(program.display.syncCall(() -> status.getImage() == Res.image("icon_dot_connect.png")));
			// The expected text is the model label, X10, a space, the version label, then 2.5, the
			// last two taken from phone.properties.
			program.find(CLabel.class, label -> (LanguageManager.PHONE_MODEL + "X10 "
					+ LanguageManager.PHONE_VERSION + "2.5").equals(label.getText()));
			assertTrue(program.display.syncCall(backup::getEnabled));
		} finally {
			phone.stop();
		}
		// These waits run after phone.stop, so they see the disconnected state and its dialog.
		program.find(CLabel.class, label -> LanguageManager.DISCONNECTED.equals(label.getText()));
		Label message = program.find(Label.class,
				label -> LanguageManager.PHONE_DISCONNECTED_MESSAGE.equals(label.getText()));
		assertFalse(program.display.syncCall(backup::getEnabled));
		// Clicks a button in the disconnect dialog's shell, which closes it so the shared program
		// is left with no dialog open.
		program.click(program.find(Button.class, button -> button.getShell() == message.getShell()));
	}

	/** A language chosen in Preferences is saved to ods.properties in the data folder, read at start. */
	@Test
	public void aPreferenceIsSavedForTheNextStart() throws Exception {
		TopPanel top = program.find(TopPanel.class, panel -> true);
		program.click(program.menuItem(top.toolsMenuButton, LanguageManager.ACTION_PREFERENCE));
		Button chinese = program.find(Button.class,
				button -> LanguageManager.PREFERENCES_LANGUAGE_CHINESE.equals(button.getText()));
		// The radios are set by hand on the UI thread; setSelection fires no event, so the Chinese
		// choice takes effect only when OK is clicked.
		program.display.syncExec(() -> {
			for (Control radio : chinese.getParent().getChildren()) {
				((Button) radio).setSelection(radio == chinese);
			}
		});
		// OK is matched by push style and by the dialog's shell, so that no other button with the
		// same text is clicked.
		program.click(program.find(Button.class, button -> (button.getStyle() & SWT.PUSH) != 0
				&& button.getShell() == chinese.getShell() && LanguageManager.LABEL_OK.equals(button.getText())));
		Label restart = program.find(Label.class,
				label -> LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_MSG.equals(label.getText()));

		// A separate PreferenceStore reads the file back, so the check is on what reached disk.
		PreferenceStore saved = new PreferenceStore(new File(program.dataFolder, "ods.properties").getPath());
		saved.load();
		assertEquals(OdsPropertyConsts.CHINESE, saved.getString(OdsPropertyConsts.LANGUAGE));
		// Closes the restart notice so the shared program has no dialog left open.
		program.click(program.find(Button.class, button -> button.getShell() == restart.getShell()));
	}
}
