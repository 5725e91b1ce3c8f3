/*
 * Drives the phone file browser end to end against a local PhoneServer serving a temporary folder,
 * plus one parser-only check. The UI test opens the browser asynchronously, finds its table by
 * shell title, then walks folders through open(), which fires the table's default-selection event
 * and reads back the path label and row names. Pulling and pushing call FileExplorer directly,
 * while deleting goes through the tool bar and the confirm dialog. mProgram and mTable are set by
 * the UI test and shared with the helpers, so open() and tool() work only after the table is
 * found.
 */
package oms.ods.explore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;
import oms.ods.obex.client.BaseObexClientImp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

/**
 * The phone's files in the browser, opened as the Device menu's entry opens it (the entry is in
 * the Dell skin only).
 */
@Category(OdsWindow.class)
public class FileExplorerWindowTest {

	private OdsWindow mProgram;

	private Table mTable;

	@Test
	public void aListingWithLineBreaksIsRead() {
		// An empty-named folder serves as root; the parsed entry ends up as its child.
		FileStruct root = new FileStruct(null, "", true);
		// Line breaks sit between the tags; only the single file element may become a child, as
		// the count checks.
		new FolderListXmlParser().buildDataFromXml(root,
				"<folder-listing>\n<file name=\"a.txt\" size=\"3\"/>\n</folder-listing>".getBytes(StandardCharsets.UTF_8));
		assertEquals(1, root.getChildFiles().length);
	}

	@Test
	public void foldersOpenAndFilesArePulledPushedAndDeleted() throws Exception {
		mProgram = OdsWindow.start();
		File phone = Files.createTempDirectory("phone").toFile();
		// The phone's sdcard sits under files/sdcard, so the root listing shows just [sdcard].
		File sdcard = new File(phone, "files/sdcard");
		new File(sdcard, "empty").mkdirs();
		Files.write(new File(sdcard, "a.txt").toPath(), "on the phone".getBytes(StandardCharsets.UTF_8));
		// b.txt gets its own temp folder, whose path with a trailing separator is also where the
		// pulled file is written.
		File local = new File(Files.createTempDirectory("pc").toFile(), "b.txt");
		Files.write(local.toPath(), "from the pc".getBytes(StandardCharsets.UTF_8));
		// Progress is not checked, so the listener ignores its calls.
		BaseObexClientImp.WorkListener listener = (position, length, read) -> {
		};
		PhoneServer server = new PhoneServer(phone, 3650);
		try {
			server.start();
			FileExplorer explorer = new FileExplorer(mProgram.shell);
			// Opened asynchronously so this thread stays free to search for the window with find.
			mProgram.display.asyncExec(explorer::open);
			mTable = mProgram.find(Table.class, table -> LanguageManager.ShellTitle.equals(table.getShell().getText()));
			assertEquals("/ [sdcard]", open(null));
			assertEquals("/sdcard/ [a.txt, empty]", open("sdcard"));
			assertEquals("/sdcard/empty/ []", open("empty"));
			// Tool button 0 goes up one level, as the sdcard listing that follows shows.
			tool(0);
			assertEquals("/sdcard/ [a.txt, empty]", open(null));
			// The first row's parent is the sdcard folder's FileStruct; read on the display thread
			// because it comes from a widget.
			FileStruct card = mProgram.display.syncCall(() -> ((FileStruct) mTable.getItem(0).getData()).getParentFile());

			// a.txt is child 0, as the listing order shows; pullFile returns the local path it
			// wrote.
			String pulled = explorer.pullFile(card.getChildFiles()[0], local.getParent() + File.separator, listener);
			assertEquals("on the phone", new String(Files.readAllBytes(new File(pulled).toPath()), StandardCharsets.UTF_8));
			explorer.pushFile(card, local.getPath(), listener);
			assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File(sdcard, "b.txt").toPath()));

			// Row 0 is still a.txt here; tool button 4 then asks to delete the selection.
			mProgram.display.syncExec(() -> mTable.setSelection(0));
			tool(4);
			Label confirm = mProgram.find(Label.class, label -> LanguageManager.DeteleConfirmInfo.equals(label.getText()));
			// OK is looked for only in the confirm dialog's shell, so a same-text button elsewhere
			// is not clicked.
			mProgram.click(mProgram.find(Button.class, button -> button.getShell() == confirm.getShell()
					&& LanguageManager.LABEL_OK.equals(button.getText())));
			// find waits for the relisting: two rows with b.txt first means a.txt is gone and the
			// pushed file is shown.
			mProgram.find(Table.class, table -> table == mTable && table.getItemCount() == 2
					&& "b.txt".equals(table.getItem(0).getText()));
			assertFalse(new File(sdcard, "a.txt").exists());
			mProgram.display.syncExec(() -> mTable.getShell().close());
		} finally {
			server.stop();
		}
	}

	/** Opens the folder of that name as a double click does (null: none), and gives the listing shown. */
	private String open(String name) throws Exception {
		Label path = mProgram.display.syncCall(() -> {
			for (TableItem item : mTable.getItems()) {
				// A null name matches no row, so open(null) only reads the current listing.
				if (item.getText().equals(name)) {
					Event event = new Event();
					event.item = item;
					mTable.notifyListeners(SWT.DefaultSelection, event);
				}
			}
			// The path label is taken as the shell's second child.
			return (Label) mTable.getShell().getChildren()[1];
		});
		return mProgram.display.syncCall(() -> {
			List<String> names = new ArrayList<String>();
			for (TableItem item : mTable.getItems()) {
				names.add(item.getText());
			}
			// The localized prefix and the one character after it are cut off, leaving for example
			// "/sdcard/" before the names.
			return path.getText().substring(LanguageManager.detailsContentsOftext.length() + 1) + " " + names;
		});
	}

	/** Presses the tool button at that index, as a click does. */
	private void tool(int index) throws Exception {
		// The tool bar of the browser's shell, not the main window's.
		ToolBar bar = mProgram.find(ToolBar.class, found -> found.getShell() == mTable.getShell());
		mProgram.click(mProgram.display.syncCall(() -> bar.getItem(index)));
	}
}
