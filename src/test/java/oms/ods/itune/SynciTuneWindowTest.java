package oms.ods.itune;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import oms.ods.OdsWindow;
import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

import phone.PhoneServer;

/**
 * iTunes to the phone through ObexClientITune (the Dell skin's Device menu item runs it). The
 * iTunes stand-in is the library XML of the test resources in the user's home, where
 * ParsePlaylist looks (Music/iTunes/iTunes Music Library.xml), with its tracks in Music; the file
 * of "Lost Song" is missing.
 */
@Category(OdsWindow.class)
public class SynciTuneWindowTest {

	private static final String[] TRACKS = { "First Song.mp3", "Second Song.mp3", "Third Song.mp3" };

	private static final int[] SIZES = { 1048576, 2048, 3072 };

	private static OdsWindow program;

	private static File music;

	private static File phoneFolder;

	private static PhoneServer phone;

	/** Each track sent, as "file name [playlists]". */
	private final List<String> sent = new CopyOnWriteArrayList<String>();

	private final ObexClientITune client = new ObexClientITune(program.shell) {
		@Override
		public boolean sendPlayList_1(String path, Vector<String> playlistName) {
			sent.add(new File(path).getName() + " " + playlistName);
			return super.sendPlayList_1(path, playlistName);
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		program = OdsWindow.start();
		music = new File(program.dataFolder, "Music");
		phoneFolder = Files.createTempDirectory("phone").toFile();
		phone = new PhoneServer(phoneFolder, 3650);
		phone.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		phone.stop();
	}

	/** The library and its tracks in the user's Music folder; the phone's music folder empty. */
	@Before
	public void writeLibrary() throws Exception {
		new File(music, "iTunes").mkdirs();
		for (int i = 0; i < TRACKS.length; i++) {
			byte[] data = new byte[SIZES[i]];
			data[0] = (byte) (i + 1);
			Files.write(new File(music, TRACKS[i]).toPath(), data);
		}
		try (InputStream in = getClass().getResourceAsStream("iTunes Music Library.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@MUSIC@", music.getPath());
			Files.write(library().toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		if (new File(phoneFolder, "music").exists()) {
			try (Stream<Path> files = Files.walk(new File(phoneFolder, "music").toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/**
	 * Both playlists ticked, one song of the second unticked: each chosen track goes to the phone
	 * once, with every ticked playlist holding it, and the phone files it under each.
	 */
	@Test
	public void sendsEachChosenTrackOnce() throws Exception {
		Tree tree = startSync();
		program.display.syncExec(() -> {
			// playlists are listed last first: Evening, then Road
			check(tree.getItem(0), true);
			check(tree.getItem(0).getItem(1), false);
			check(tree.getItem(1), true);
		});
		clickSend(tree);
		answer(LanguageManager.ITUNE_SYNC_FINISH);

		assertEquals("[First Song.mp3 [Road], Second Song.mp3 [Evening, Road]]", sent.toString());
		assertArrayEquals(Files.readAllBytes(new File(music, TRACKS[0]).toPath()),
				Files.readAllBytes(new File(phoneFolder, "music/Road/First Song.mp3").toPath()));
		assertEquals(SIZES[1], new File(phoneFolder, "music/Road/Second Song.mp3").length());
		assertEquals(SIZES[1], new File(phoneFolder, "music/Evening/Second Song.mp3").length());
		assertFalse(new File(phoneFolder, "music/Evening/Third Song.mp3").exists());
	}

	/** Cancel in the progress window while the first track goes: the rest is not sent. */
	@Test
	public void cancelStopsTheSending() throws Exception {
		Tree tree = startSync();
		program.display.syncExec(() -> {
			check(tree.getItem(0), true);
			check(tree.getItem(1), true);
			cancelWhenSending();
		});
		clickSend(tree);
		answer(LanguageManager.ITUNE_SYNC_CANCEL);

		assertFalse(sent.toString(), sent.toString().contains("Third Song"));
		assertFalse(new File(phoneFolder, "music/Evening/Third Song.mp3").exists());
	}

	/** No library in the user's folders: the code's own message, nothing sent; About says so too. */
	@Test
	public void aMissingLibraryIsReported() throws Exception {
		library().delete();
		program.display.asyncExec(client::startSynciTune);
		answer(LanguageManager.NO_ITUNE_IN_PC);
		assertEquals(0, sent.size());

		program.display.asyncExec(() -> new AboutiTunesDialog(program.shell).open());
		answer(LanguageManager.SYNC_ITUNE + "\n" + LanguageManager.ITUNE_REFERENCE + ": " + LanguageManager.NO_ITUNE_IN_PC);
	}

	private static File library() {
		return new File(music, "iTunes/iTunes Music Library.xml");
	}

	/** Starts the sync on the program's window; the playlist dialog. */
	private Tree startSync() throws Exception {
		program.display.asyncExec(client::startSynciTune);
		return program.find(Tree.class, tree -> true);
	}

	private void clickSend(Tree tree) throws Exception {
		program.click(program.find(Button.class,
				button -> button.getShell() == tree.getShell() && LanguageManager.ITUNE_SYNC.equals(button.getText())));
	}

	/** Waits for the message and closes it with its button. */
	private void answer(String message) throws Exception {
		Label label = program.find(Label.class, found -> message.equals(found.getText()));
		program.click(program.find(Button.class, button -> button.getShell() == label.getShell()));
	}

	/** On the UI thread: the cancel button of the progress window pressed once it shows progress. */
	private void cancelWhenSending() {
		for (Shell shell : program.display.getShells()) {
			for (Control control : shell.getChildren()) {
				if (control instanceof ProgressBar && ((ProgressBar) control).getSelection() > 0) {
					for (Control button : shell.getChildren()) {
						if (button instanceof Button) {
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
					return;
				}
			}
		}
		program.display.timerExec(1, this::cancelWhenSending);
	}

	private static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}
}
