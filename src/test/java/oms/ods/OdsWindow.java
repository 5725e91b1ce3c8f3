package oms.ods;

import java.io.File;
import java.nio.file.Files;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import oms.ods.ui.ODSButton;
import oms.ods.ui.TopPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * The program for window tests: Main.main run in the test's JVM on a UI thread of its own, on a
 * temporary data folder that is also the user home (the program's log is in odslog/ there). A
 * window test class is marked @Category(OdsWindow.class): the build runs each such class under X
 * (xvfb-run) in a JVM of its own with bin/ as the working directory, as the program runs, and its
 * tests share the one program. Code runs on the UI thread through display.syncCall.
 */
public final class OdsWindow {

	private static final long TIMEOUT_MILLIS = 20000;

	private static OdsWindow sProgram;

	/** The code that callInGtkLoop hands to the UI thread, run by a GLib timeout. */
	private static final Queue<FutureTask<?>> sGtkLoopTasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	private static final Callback sGtkLoopCallback = new Callback(OdsWindow.class, "runGtkLoopTasks", 1);

	public final File dataFolder;

	public final Display display;

	/** The main window, once MainFrame.Init has built it. */
	public final Shell shell;

	/** Starts the program, or returns the one this JVM runs. */
	public static synchronized OdsWindow start() throws Exception {
		if (sProgram == null) {
			sProgram = new OdsWindow(Files.createTempDirectory("odsdata").toFile());
		}
		return sProgram;
	}

	OdsWindow(File folder) throws Exception {
		dataFolder = folder;
		System.setProperty("user.home", folder.getPath());
		Thread ui = new Thread(() -> Main.main(new String[] { "data_path=" + folder + File.separator }), "main");
		ui.start();
		display = waitFor(() -> Display.findDisplay(ui));
		shell = display.syncCall(find(TopPanel.class, panel -> true)::getShell);
	}

	/** Waits for a widget of the type that passes the test (run on the UI thread) in any window. */
	public <T extends Control> T find(Class<T> type, Predicate<T> test) throws Exception {
		return waitFor(() -> display.syncCall(() -> find(display.getShells(), type, test)));
	}

	/** The item of a menu button's menu with the text, its items made as when the menu shows. */
	public MenuItem menuItem(ODSButton menuButton, String text) throws Exception {
		return display.syncCall(() -> {
			Menu menu = menuButton.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				if (text.equals(item.getText())) {
					return item;
				}
			}
			throw new AssertionError("no menu item " + text);
		});
	}

	/**
	 * Runs code on the UI thread as display.syncCall does, also while that thread waits in a loop
	 * of GTK's own, such as a native file chooser's: there SWT serves its queue only at idle
	 * priority, which the chooser's busier sources can starve, so a GLib timeout runs the code.
	 */
	public <T> T callInGtkLoop(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<T>(code);
		sGtkLoopTasks.add(task);
		OS.g_timeout_add(0, sGtkLoopCallback.getAddress(), 0);
		return task.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
	}

	public static long runGtkLoopTasks(long data) {
		for (FutureTask<?> task; (task = sGtkLoopTasks.poll()) != null;) {
			task.run();
		}
		return 0;
	}

	/** Selects the widget as a click does, without waiting: a dialog that it opens stays open. */
	public void click(Widget widget) {
		display.asyncExec(() -> widget.notifyListeners(SWT.Selection, new Event()));
	}

	/** Ticks or unticks a check tree's item as a click on its box does; run on the UI thread. */
	public static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	private static <T> T find(Control[] controls, Class<T> type, Predicate<T> test) {
		for (Control control : controls) {
			if (type.isInstance(control) && test.test(type.cast(control))) {
				return type.cast(control);
			}
			if (control instanceof Composite) {
				T found = find(((Composite) control).getChildren(), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T> T waitFor(Callable<T> value) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		T found;
		while ((found = value.call()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not found in " + TIMEOUT_MILLIS + " ms");
			}
			Thread.sleep(100);
		}
		return found;
	}
}
