package oms.ods.itune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.PhoneServer;

public class ObexClientITuneTest {

	private Display mDisplay;

	private Shell mShell;

	/** One phone for the class: a port closed by one test may not yet be free for the next. */
	private static File sPhoneFolder;

	private static PhoneServer sPhone;

	/** Each track sent, as "file name [playlists]". */
	private final List<String> mSent = new ArrayList<String>();

	/** The text of each message shown. */
	private final List<String> mMessages = new ArrayList<String>();

	private final ObexClientITune mClient;

	private TestLibrary mLibrary;

	private final Runnable mAnswerMessages = this::answerMessages;

	private final Runnable mCancelWhenSending = this::cancelWhenSending;

	public ObexClientITuneTest() {
		mDisplay = Display.getDefault();
		mShell = new Shell(mDisplay);
		mClient = new ObexClientITune(mShell) {
			@Override
			public boolean sendPlayList_1(String path, Vector<String> playlistName) {
				mSent.add(new File(path).getName() + " " + playlistName);
				return super.sendPlayList_1(path, playlistName);
			}
		};
	}

	@BeforeClass
	public static void startPhone() throws Exception {
		sPhoneFolder = Files.createTempDirectory("phone").toFile();
		sPhone = new PhoneServer(sPhoneFolder, 3650);
		sPhone.start();
	}

	@AfterClass
	public static void stopPhone() throws Exception {
		sPhone.stop();
	}

	/** The phone's music folder starts empty. */
	@Before
	public void emptyPhone() throws Exception {
		File music = new File(sPhoneFolder, "music");
		if (music.exists()) {
			try (Stream<Path> files = Files.walk(music.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	@After
	public void stop() throws Exception {
		mDisplay.timerExec(-1, mAnswerMessages);
		mDisplay.timerExec(-1, mCancelWhenSending);
		mLibrary.close();
		drain();
		mShell.dispose();
	}

	/**
	 * Both playlists ticked, one song of the second unticked: each chosen track goes to the phone
	 * once, with every ticked playlist holding it, and the phone files it under each.
	 */
	@Test
	public void sendsEachChosenTrackOnce() throws Exception {
		mLibrary = new TestLibrary(true);
		answerMessages();
		mDisplay.asyncExec(() -> {
			Tree tree = find(Tree.class);
			// playlists are listed last first: Evening, then Road
			check(tree.getItem(0), true);
			check(tree.getItem(0).getItem(1), false);
			check(tree.getItem(1), true);
			click(LanguageManager.ITUNE_SYNC);
		});
		mClient.startSynciTune();

		assertEquals("[First Song.mp3 [Road], Second Song.mp3 [Evening, Road]]", mSent.toString());
		assertEquals("[" + LanguageManager.ITUNE_SYNC_FINISH + "]", mMessages.toString());
		drain();
		assertEquals("the selection and progress windows closed", 1, mDisplay.getShells().length);
		assertTrue(new File(sPhoneFolder, "music/Road/First Song.mp3").length() == TestLibrary.SIZES[0]);
		assertTrue(new File(sPhoneFolder, "music/Road/Second Song.mp3").exists());
		assertTrue(new File(sPhoneFolder, "music/Evening/Second Song.mp3").exists());
		assertFalse(new File(sPhoneFolder, "music/Evening/Third Song.mp3").exists());
	}

	/** Cancel in the progress window while the first track goes: the rest is not sent. */
	@Test
	public void cancelStopsTheSending() throws Exception {
		mLibrary = new TestLibrary(true);
		answerMessages();
		mDisplay.asyncExec(() -> {
			Tree tree = find(Tree.class);
			check(tree.getItem(0), true);
			check(tree.getItem(1), true);
			cancelWhenSending();
			click(LanguageManager.ITUNE_SYNC);
		});
		mClient.startSynciTune();

		assertFalse(mSent.toString(), mSent.toString().contains("Third Song"));
		assertEquals("[" + LanguageManager.ITUNE_SYNC_CANCEL + "]", mMessages.toString());
		assertFalse(new File(sPhoneFolder, "music/Evening/Third Song.mp3").exists());
	}

	/** No library in the user's folders: the code's own message, and nothing is sent. */
	@Test
	public void missingLibraryIsReported() throws Exception {
		mLibrary = new TestLibrary(false);
		answerMessages();
		mClient.startSynciTune();

		assertEquals("[" + LanguageManager.NO_ITUNE_IN_PC + "]", mMessages.toString());
		assertTrue(mSent.isEmpty());
	}

	/** Runs what is left queued, such as the progress window's closing. */
	private void drain() {
		while (mDisplay.readAndDispatch()) {
		}
	}

	private void cancelWhenSending() {
		ProgressBar bar = find(ProgressBar.class);
		if (bar != null && bar.getSelection() > 0) {
			Button cancel = null;
			for (Control control : bar.getParent().getChildren()) {
				if (control instanceof Button) {
					cancel = (Button) control;
				}
			}
			cancel.notifyListeners(SWT.Selection, new Event());
		} else {
			mDisplay.timerExec(1, mCancelWhenSending);
		}
	}

	/** Notes and closes each message dialog as it opens. */
	private void answerMessages() {
		for (Shell shell : mDisplay.getShells()) {
			if (shell.isVisible() && find(shell, ProgressBar.class) == null && find(shell, Tree.class) == null
					&& shell != mShell) {
				for (Label label : findAll(shell, Label.class)) {
					if (label.getText().length() > 0) {
						mMessages.add(label.getText());
					}
				}
				shell.close();
			}
		}
		mDisplay.timerExec(20, mAnswerMessages);
	}

	private static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	private void click(String text) {
		for (Button button : findAll(find(Tree.class).getShell(), Button.class)) {
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private <T extends Control> T find(Class<T> type) {
		for (Shell shell : mDisplay.getShells()) {
			T control = find(shell, type);
			if (control != null) {
				return control;
			}
		}
		return null;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		List<T> all = findAll(parent, type);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T extends Control> List<T> findAll(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				found.addAll(findAll((Composite) control, type));
			}
		}
		return found;
	}
}
