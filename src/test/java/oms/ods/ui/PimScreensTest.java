/*
 * Uses the contacts, tasks, notes and bookmarks screens of the started main window as a user
 * would. Buttons are found by tooltip or text and clicked, fields are filled on the UI thread, and
 * results are read from each screen's table and details view. Widgets are found two ways.
 * program.find is used to wait for a state. now and all search every shell's widget tree in one
 * pass and must run on the UI thread. Imports and exports answer GTK 3's native file chooser
 * through SWT's GTK bindings, since that window is not among the display's shells that all walks.
 */
package oms.ods.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.android.vdata.card.ContactStruct;
import oms.ods.OdsWindow;
import oms.ods.importdata.ParserTest;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.bookmark.BookmarkOperator;
import oms.ods.syncml.datastore.contacts.ContactsOperator;
import oms.ods.ui.bookmark.BookmarkPanel;
import oms.ods.ui.contacts.ContactsBottomPanel;
import oms.ods.ui.contacts.ContactsPanel;
import oms.ods.ui.contacts.ContactsTopPanel;
import oms.ods.ui.contacts.editor.EmailArea;
import oms.ods.ui.contacts.editor.NameArea;
import oms.ods.ui.contacts.editor.PhoneArea;
import oms.ods.ui.notes.NotesPanel;
import oms.ods.ui.tasks.TasksPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The contacts, tasks, notes and bookmarks screens run from the main window, and the old data
 * import through ParserTest.startImport. Each test chooses its screen with the source buttons.
 */
@Category(OdsWindow.class)
public class PimScreensTest {

	/**
	 * Started once in start and shared by every test of the class.
	 */
	private static OdsWindow program;

	/**
	 * The buttons that switch between the screens.
	 */
	private static SyncSourceButtons sources;

	@BeforeClass
	public static void start() throws Exception {
		program = OdsWindow.start();
		sources = program.find(SyncSourceButtons.class, buttons -> true);
	}

	/** A contact made in the editor is listed and shown; search narrows the list; delete removes it. */
	@Test
	public void aContactIsMadeFoundAndDeleted() throws Exception {
		// A second contact stored directly lets the search and delete steps show that they touch
		// only Ann Lee.
		ContactStruct other = new ContactStruct();
		other.setName("Bo Park");
		ContactsOperator.instance().add(other);
		contactsScreen();
		// The editor opens in its own shell; finding its NameArea waits for it.
		program.click(action(LanguageManager.CONTACT_NEW_DES));
		program.find(NameArea.class, area -> true);
		// Filled in one UI-thread call. get(0) relies on the new editor already holding one phone
		// row and one e-mail row.
		program.display.syncExec(() -> {
			type(now(NameArea.class), "Ann", "Lee");
			now(PhoneArea.class).getPhoneList().get(0).setPhoneNumber("5550100");
			now(EmailArea.class).getEmailList().get(0).setContent("ann@example.com");
		});
		closeWith(editor(), LanguageManager.CONTACT_EDITOR_BUTTON_OK);

		// Rows are matched on their column 1 text, as rows reads it. table waits until both names
		// are listed.
		Table table = table(ContactsPanel.class, rows -> rows.contains("Ann Lee") && rows.contains("Bo Park"));
		int ann = program.display.syncCall(() -> rows(table).indexOf("Ann Lee"));
		// Columns 1 to 3 hold the name, phone and e-mail.
		assertEquals(Arrays.asList("Ann Lee", "5550100", "ann@example.com"), program.display.syncCall(() -> {
			TableItem item = table.getItem(ann);
			return Arrays.asList(item.getText(1), item.getText(2), item.getText(3));
		}));
		select(table, ann);
		String details = program.display.syncCall(() -> now(ContactsBottomPanel.class).getDetails().getText());
		assertTrue(details, details.contains("Ann Lee") && details.contains("5550100") && details.contains("ann@example.com"));

		// The search text is set directly, then the search button runs the search.
		program.display.syncExec(() -> now(ContactsTopPanel.class).getSearchText().setText("ann"));
		program.click(action(LanguageManager.CONTACT_SEARCH_TOOLTIP));
		table(ContactsPanel.class, rows -> rows.equals(Arrays.asList("Ann Lee")));
		program.click(action(LanguageManager.CONTACT_SEARCH_CLEAR_TIP));
		table(ContactsPanel.class, rows -> rows.contains("Ann Lee") && rows.contains("Bo Park"));

		// The index is looked up afresh, because search and clear refilled the table.
		select(table, program.display.syncCall(() -> rows(table).indexOf("Ann Lee")));
		program.click(action(LanguageManager.CONTACT_DEL_DES));
		program.click(button(LanguageManager.CONTACT_DELETE_YES));
		table(ContactsPanel.class, rows -> !rows.contains("Ann Lee") && rows.contains("Bo Park"));
	}

	/** An e-mail address without '@' shows the editor's message, and nothing is saved. */
	@Test
	public void aBadEmailShowsItsMessageAndSavesNothing() throws Exception {
		contactsScreen();
		program.click(action(LanguageManager.CONTACT_NEW_DES));
		program.find(NameArea.class, area -> true);
		program.display.syncExec(() -> {
			type(now(NameArea.class), "Eve");
			now(EmailArea.class).getEmailList().get(0).setContent("eve.example.com");
		});
		// press, not closeWith: the editor is expected to stay open behind the message.
		press(editor(), LanguageManager.CONTACT_EDITOR_BUTTON_OK);
		Label message = program.find(Label.class,
				label -> LanguageManager.CONTACT_EDITOR_EMAIL_INVALID.equals(label.getText()));
		// Any button in the message's own shell dismisses the message; Cancel then closes the
		// editor.
		program.click(program.find(Button.class, button -> button.getShell() == message.getShell()));
		closeWith(editor(), LanguageManager.CONTACT_EDITOR_BUTTON_CANCEL);
		// The table is read without waiting for a change, since nothing should have been added.
		assertFalse(program.display.syncCall(() -> rows(table(ContactsPanel.class, rows -> true)).contains("Eve")));
	}

	/**
	 * A two-contact .vcf imported gives two contacts; editing one keeps its postal label and
	 * ringtone; exported as .vcf files they import back the same.
	 */
	@Test
	public void importedContactsEditAndExportWithoutLoss() throws Exception {
		File folder = Files.createTempDirectory("vcards").toFile();
		File two = new File(folder, "two.vcf");
		// Two vCard 2.1 entries. The second carries a home address with a LABEL and an
		// X-PHONE-RING-TONE, the fields that editing and export must keep.
		Files.write(two.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Export;Quinn\r\nFN:Quinn Export\r\n"
				+ "TEL;CELL:5550111\r\nEMAIL;INTERNET:quinn@example.com\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Export;Ruth\r\nFN:Ruth Export\r\nTEL;HOME:5550222\r\n"
				+ "ADR;HOME:;;1 Main St;Town;;12345;Land\r\nLABEL;HOME:1 Main St Town\r\n"
				+ "X-PHONE-RING-TONE:ring.mp3\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
		contactsScreen();
		importFile(two);
		Table table = table(ContactsPanel.class, rows -> rows.contains("Quinn Export") && rows.contains("Ruth Export"));
		// Details are captured as shown after import. They are later compared whole: after an
		// edit, and again after export and reimport.
		String quinn = details(table, "Quinn Export");
		String ruth = details(table, "Ruth Export");
		assertTrue(ruth, ruth.contains("1 Main St Town\n") && ruth.contains("ring.mp3"));

		// details left Ruth Export selected, so Edit opens her. OK with no change must leave her
		// details as they were.
		program.click(action(LanguageManager.CONTACT_EDIT_DES));
		closeWith(editor(), LanguageManager.CONTACT_EDITOR_BUTTON_OK);
		assertEquals(ruth, details(table, "Ruth Export"));

		// The search narrows the table to the two imported contacts, so select all picks only them
		// for export and delete.
		program.display.syncExec(() -> now(ContactsTopPanel.class).getSearchText().setText("Export"));
		program.click(action(LanguageManager.CONTACT_SEARCH_TOOLTIP));
		table(ContactsPanel.class, rows -> rows.equals(Arrays.asList("Quinn Export", "Ruth Export")));
		program.display.syncExec(() -> {
			table.selectAll();
			table.notifyListeners(SWT.Selection, new Event());
		});
		File exported = Files.createTempDirectory("exported").toFile();
		program.click(action(LanguageManager.CONTACT_EXPORT_DES));
		// The target is a folder, so choose sets the chooser's current folder.
		choose(exported);
		closeResult(LanguageManager.CONTACT_EXPORT_RESULT);
		// One .vcf per contact, named after its display name. listFiles gives no fixed order, so
		// the files are sorted.
		File[] files = exported.listFiles();
		Arrays.sort(files);
		assertEquals(Arrays.asList("Quinn Export.vcf", "Ruth Export.vcf"),
				Arrays.asList(files[0].getName(), files[1].getName()));

		program.display.syncExec(() -> {
			table.selectAll();
			table.notifyListeners(SWT.Selection, new Event());
		});
		// Deleting the selected pair is expected to leave the searched table empty before the
		// exported files are imported back.
		program.click(action(LanguageManager.CONTACT_DEL_DES));
		program.click(button(LanguageManager.CONTACT_DELETE_YES));
		table(ContactsPanel.class, rows -> rows.isEmpty());
		for (File file : files) {
			importFile(file);
		}
		table(ContactsPanel.class, rows -> rows.equals(Arrays.asList("Quinn Export", "Ruth Export")));
		// Each reimported contact must show details identical to those captured after the first
		// import.
		assertEquals(quinn, details(table, "Quinn Export"));
		assertEquals(ruth, details(table, "Ruth Export"));
	}

	/** The contacts of two old-version .vcf files are imported with the progress dialog. */
	@Test
	public void oldDataIsImported() throws Exception {
		// The old-version contact files go under the program's data folder, each with a random
		// name, for ParserTest to find.
		File old = new File(program.dataFolder, "Application Data/ODS/Default/Contact");
		old.mkdirs();
		for (String name : new String[] { "Olga Old", "Otto Old" }) {
			Files.write(new File(old, UUID.randomUUID() + ".vcf").toPath(), ("BEGIN:VCARD\r\nN;CHARSET=UTF-8:" + name
					+ "\r\nTEL;CELL:5550333\r\nVERSION:2.1\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
		}
		contactsScreen();
		// startImport opens its progress shell, so the shell is started and found in the same
		// UI-thread call.
		Shell progress = program.display.syncCall(() -> {
			new ParserTest(program.shell).startImport();
			return now(Shell.class, shell -> LanguageManager.CONTACT_IMPORT.equals(shell.getText()));
		});
		// find only waits here: the test ignores the table and passes once the progress shell is
		// disposed.
		program.find(Table.class, table -> progress.isDisposed());
		// Clearing the search refills the table with every contact, including the imported ones.
		program.click(action(LanguageManager.CONTACT_SEARCH_CLEAR_TIP));
		table(ContactsPanel.class, rows -> rows.contains("Olga Old") && rows.contains("Otto Old"));
	}

	/** A task is added, edited and deleted. */
	@Test
	public void aTaskIsAddedEditedAndDeleted() throws Exception {
		program.click(sources.mTasksButton);
		program.click(action(LanguageManager.TASK_NEW_TOOLTIP));
		// A new task gets only a title and a description; nothing else in the dialog is changed.
		fill(LanguageManager.TASK_WINDOW_TITLE_NEW, "Water plants", "on the balcony", dialog -> { });
		closeWith(dialog(LanguageManager.TASK_WINDOW_TITLE_NEW), LanguageManager.TASK_OK);
		Table table = table(TasksPanel.class, rows -> rows.contains("Water plants"));
		assertTrue(details(table, "Water plants").contains("on the balcony"));

		program.click(action(LanguageManager.TASK_EDIT_TOOLTIP));
		// null keeps the description. The dialog's two-item combo is set to its second item, which
		// the details then show as finished.
		fill(LanguageManager.TASK_WINDOW_TITLE_EDIT, "Water the plants", null,
				dialog -> now(Combo.class, combo -> combo.getShell() == dialog && combo.getItemCount() == 2).select(1));
		closeWith(dialog(LanguageManager.TASK_WINDOW_TITLE_EDIT), LanguageManager.TASK_OK);
		table(TasksPanel.class, rows -> rows.contains("Water the plants") && !rows.contains("Water plants"));
		assertTrue(details(table, "Water the plants").contains(LanguageManager.TASK_COMPLETE_STATUS_FINISHED));

		// Deletes the task that details left selected.
		program.click(action(LanguageManager.TASK_DELETE_TOOLTIP));
		program.click(button(LanguageManager.TASK_DELETE_YES));
		table(TasksPanel.class, rows -> !rows.contains("Water the plants"));
	}

	/** A note is added, edited and deleted. */
	@Test
	public void aNoteIsAddedEditedAndDeleted() throws Exception {
		program.click(sources.mNotesButton);
		program.click(action(LanguageManager.NOTE_NEW_TOOLTIP));
		// Only the multi-line body is set, and the table lists the note by that body text.
		fill(LanguageManager.NOTE_WINDOW_NEW, null, "Call the bank", dialog -> { });
		closeWith(dialog(LanguageManager.NOTE_WINDOW_NEW), LanguageManager.NOTE_OK);
		Table table = table(NotesPanel.class, rows -> rows.contains("Call the bank"));
		assertTrue(details(table, "Call the bank").contains("Call the bank"));

		program.click(action(LanguageManager.NOTE_EDIT_TOOLTIP));
		fill(LanguageManager.NOTE_WINDOW_EDIT, null, "Call the bank at nine", dialog -> { });
		closeWith(dialog(LanguageManager.NOTE_WINDOW_EDIT), LanguageManager.NOTE_OK);
		table(NotesPanel.class, rows -> rows.contains("Call the bank at nine") && !rows.contains("Call the bank"));

		select(table, program.display.syncCall(() -> rows(table).indexOf("Call the bank at nine")));
		program.click(action(LanguageManager.NOTE_DELETE_TOOLTIP));
		program.click(button(LanguageManager.NOTE_DELETE_YES));
		table(NotesPanel.class, rows -> !rows.contains("Call the bank at nine"));
	}

	/** The bookmarks button opens the bookmarks screen, which lists, shows and deletes a stored bookmark. */
	@Test
	public void theBookmarkScreenOpensFromItsButton() throws Exception {
		BookmarkStruct bookmark = new BookmarkStruct();
		bookmark.setTitle("Docs");
		bookmark.setUrl("http://docs.example/");
		// Stored straight through the operator, so the screen has to read it from the database.
		int id = BookmarkOperator.instance().add(bookmark);
		program.click(sources.mBookmarkButton);
		// For bookmarks, column 1 holds the URL, not the title.
		Table table = table(BookmarkPanel.class, rows -> rows.contains("http://docs.example/"));
		// The window title is expected to be the screen name, a dash, then the suite name.
		assertEquals(LanguageManager.BOOKMARK + " - " + LanguageManager.OPHONE_DESKTOP_SUITE,
				program.display.syncCall(program.shell::getText));
		assertTrue(details(table, "http://docs.example/").contains("Docs"));

		// The bookmark delete is expected to act with no confirmation, and to remove the stored
		// row.
		program.click(action(LanguageManager.BOOKMARK_DELETE_TOOLTIP));
		table(BookmarkPanel.class, rows -> !rows.contains("http://docs.example/"));
		assertNull(BookmarkOperator.instance().load(id));
	}

	/** Types the first name, then the last name, into the editor's name fields. */
	private static void type(NameArea name, String... names) {
		// The name area's StyledText children, in widget order; more names than fields raise
		// IndexOutOfBoundsException.
		List<StyledText> fields = all(StyledText.class, text -> text.getParent() == name);
		for (int i = 0; i < names.length; i++) {
			// insert replaces the current selection, which in a new editor's empty field is
			// nothing.
			fields.get(i).insert(names[i]);
		}
	}

	/** Opens the contacts screen showing all contacts. */
	private static void contactsScreen() throws Exception {
		program.click(sources.mContactsButton);
		// Clears any search left by an earlier test, so every contact is listed.
		program.click(action(LanguageManager.CONTACT_SEARCH_CLEAR_TIP));
	}

	/** The visible action button with the tooltip. */
	private static ODSButton action(String tooltip) throws Exception {
		// Buttons of hidden screens are skipped, so a tooltip shared with a hidden button does not
		// pick that button.
		return program.find(ODSButton.class, button -> button.isVisible() && tooltip.equals(button.getToolTipText()));
	}

	private static Button button(String text) throws Exception {
		// The first button anywhere with that text; used to answer confirmations.
		return program.find(Button.class, button -> text.equals(button.getText()));
	}

	/** Presses the push button with the text in the dialog. */
	private static void press(Shell dialog, String text) throws Exception {
		program.click(program.find(Button.class, button -> button.getShell() == dialog && text.equals(button.getText())));
	}

	/** Presses the button with the text in the dialog and waits for the dialog to close. */
	private static void closeWith(Shell dialog, String text) throws Exception {
		press(dialog, text);
		// The Table type and predicate only serve as a wait: find returns once the dialog is
		// disposed.
		program.find(Table.class, table -> dialog.isDisposed());
	}

	/** The open contact editor. */
	private static Shell editor() throws Exception {
		// The editor dialog is the shell that holds the NameArea.
		NameArea name = program.find(NameArea.class, area -> true);
		return program.display.syncCall(name::getShell);
	}

	private static Shell dialog(String title) throws Exception {
		return program.find(Shell.class, shell -> title.equals(shell.getText()));
	}

	/** Sets the one-line and the multi-line text of a task or note dialog (null leaves one), then more. */
	private static void fill(String title, String line, String lines, Consumer<Shell> more) throws Exception {
		Shell dialog = dialog(title);
		// Waits for the dialog's text fields to exist before filling them.
		program.find(Text.class, text -> text.getShell() == dialog);
		program.display.syncExec(() -> {
			for (Text text : all(Text.class, text -> text.getShell() == dialog)) {
				// A multi-line Text takes lines and a one-line Text takes line; every field of one
				// kind gets the same value.
				String value = (text.getStyle() & SWT.MULTI) != 0 ? lines : line;
				if (value != null) {
					text.setText(value);
				}
			}
			// more runs in the same UI-thread call, after the texts are set.
			more.accept(dialog);
		});
	}

	/** The screen's table, once its first-column texts pass the test. */
	private static Table table(Class<? extends Composite> screen, Predicate<List<String>> test)
			throws Exception {
		return program.find(Table.class, table -> screen.isInstance(table.getParent()) && test.test(rows(table)));
	}

	/** The texts of column 1: the name or title after the check column, or a bookmark's URL. */
	private static List<String> rows(Table table) {
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			// Column 0 is the check column and is skipped.
			rows.add(item.getText(1));
		}
		return rows;
	}

	private static void select(Table table, int index) {
		// setSelection sends no event, so the Selection listeners are told explicitly, as a click
		// would tell them.
		program.display.syncExec(() -> {
			table.setSelection(index);
			table.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Selects the row and returns the details the screen shows for it. */
	private static String details(Table table, String row) throws Exception {
		select(table, program.display.syncCall(() -> rows(table).indexOf(row)));
		// Contacts show their details in the bottom panel. The other screens show them in a
		// read-only StyledText beside the table.
		return program.display.syncCall(() -> {
			Control screen = table.getParent();
			if (screen instanceof ContactsPanel) {
				return now(ContactsBottomPanel.class).getDetails().getText();
			}
			// Requiring a read-only StyledText picks the details view over any editable text on
			// the same screen.
			return now(StyledText.class, text -> text.getParent() == screen && !text.getEditable()).getText();
		});
	}

	/** Imports the file through the import button and closes the result dialog. */
	private static void importFile(File file) throws Exception {
		program.click(action(LanguageManager.CONTACT_IMPORT_DES));
		choose(file);
		// A label starting with the success text shows that the import worked. String.valueOf
		// turns a label without text into "null" instead of throwing.
		program.find(CLabel.class, label -> String.valueOf(label.getText()).startsWith(LanguageManager.CONTACT_SUCCEED));
		closeResult(LanguageManager.CONTACT_IMPORT_RESULT);
	}

	private static void closeResult(String title) throws Exception {
		// Result dialogs are closed with the contacts OK label.
		closeWith(dialog(title), LanguageManager.CONTACT_LABEL_OK);
	}

	/**
	 * Answers the GTK file chooser that the program opens (SWT's FileDialog and DirectoryDialog on
	 * GTK 3): points it at the file or folder, and accepts once the chooser has taken it.
	 */
	private static void choose(File file) throws Exception {
		String wanted = "file://" + new URI(null, null, file.getAbsolutePath(), null).getRawPath();
		// true appends the terminating zero that the C string needs.
		byte[] uri = Converter.wcsToMbcs(wanted, true);
		long chooser = 0;
		// Polls every 100 ms, for up to 20 seconds, for the chooser window; each look runs in the
		// GTK loop.
		for (long end = System.currentTimeMillis() + 20000; chooser == 0; Thread.sleep(100)) {
			assertTrue("no file chooser", System.currentTimeMillis() < end);
			chooser = program.callInGtkLoop(PimScreensTest::fileChooser);
		}
		// Copied into an effectively final local so that the lambdas below can use it.
		long dialog = chooser;
		program.callInGtkLoop(() -> {
			// A folder becomes the chooser's current folder; a file is selected itself.
			if (file.isDirectory()) {
				GTK3.gtk_file_chooser_set_current_folder_uri(dialog, uri);
			} else {
				GTK3.gtk_file_chooser_set_uri(dialog, uri);
			}
			return null;
		});
		// Polls every 100 ms, for up to 20 seconds, until the chooser reports the wanted URI back;
		// only then is it answered.
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(100)) {
			assertTrue("the chooser did not take " + wanted, System.currentTimeMillis() < end);
			boolean taken = program.callInGtkLoop(() -> {
				long chosen = GTK3.gtk_file_chooser_get_uri(dialog);
				// A zero pointer means no URI is set yet. true frees the string that GTK allocated
				// for the answer.
				return chosen != 0 && wanted.equals(Converter.cCharPtrToJavaString(chosen, true));
			});
			if (taken) {
				break;
			}
		}
		program.callInGtkLoop(() -> {
			// Emitting response on the dialog answers it as one of its buttons would.
			OS.g_signal_emit_by_name(dialog, Converter.wcsToMbcs("response", true), -3);
			return null;
		});
	}

	/** The first widget of the type that passes the test in any window, or null; on the UI thread. */
	private static <T extends Control> T now(Class<T> type, Predicate<T> test) {
		// The first match in breadth-first order: shells first, then their children level by
		// level.
		List<T> found = all(type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	private static <T extends Control> T now(Class<T> type) {
		return now(type, control -> true);
	}

	private static <T extends Control> List<T> all(Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		// The search starts from every shell of the display, so dialogs are searched too; a shell
		// is a Composite, so its children follow.
		List<Control> controls = new ArrayList<Control>(Arrays.asList(program.display.getShells()));
		while (!controls.isEmpty()) {
			// Taking from the front and adding children to the back visits the widget tree level
			// by level.
			Control control = controls.remove(0);
			if (type.isInstance(control) && test.test(type.cast(control))) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				controls.addAll(Arrays.asList(((Composite) control).getChildren()));
			}
		}
		return found;
	}

	/** The visible GTK file chooser window, or 0. */
	private static long fileChooser() {
		// The list is freed in finally, on both return paths; the windows it points to are not
		// freed.
		long windows = GTK.gtk_window_list_toplevels();
		try {
			for (int i = 0; i < OS.g_list_length(windows); i++) {
				long window = OS.g_list_nth_data(windows, i);
				// Only a visible window of that GTK type counts. false leaves the type name
				// unfreed, since GTK owns it.
				if (GTK.gtk_widget_get_visible(window) && "GtkFileChooserDialog"
						.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))) {
					return window;
				}
			}
			return 0L;
		} finally {
			OS.g_list_free(windows);
		}
	}
}
