/*
 * Builds the main shell's custom title bar: a logo, close, maximize and minimize buttons, and
 * three buttons that each pop up a JFace-built menu of actions. Pressing on the bar's own area
 * drags the window through Win32 calls. Double-clicking it toggles a full-screen mode whose
 * earlier size and location are kept in mSize and mLocation. Device actions are also appended to
 * the caller's mChangeStatusList. The backup, update and MenuiTuneAction actions check the
 * device's SD card flag before doing any work.
 */
package oms.ods.ui;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;

import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.backup.ObexClientBackup;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.explore.FileExplorer;
import oms.ods.importdata.ParserTest;
import oms.ods.itune.AboutiTunesDialog;
import oms.ods.itune.ObexClientITune;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.supkupdate.IUpdateListener;
import oms.ods.supkupdate.ObexClientSupkUpdate;
import oms.ods.ui.layout.MainFrameLayout;
import oms.ods.ui.preferences.PreferenceEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class TopPanel extends MyComposite {
	private static final String TAG = "TopPanel";
	/**
	 * Owned by the caller and only appended to here, so it must accept add; it receives each
	 * device-menu action but none of the tools or help actions.
	 */
	private List<Action> mChangeStatusList;
	private Shell mShell;
	/**
	 * Size to restore when leaving full screen; every mouse down outside full screen also
	 * overwrites it with the shell's current size.
	 */
	private Point mSize;
	/**
	 * Location to restore when leaving full screen, saved just before the shell is enlarged.
	 */
	private Point mLocation;
	public Label logoLabel = null;
	
	public ODSButton maxButton = null;
	public ODSButton minButton = null;
	public ODSButton closeButton = null;
	public ODSButton deviceMenuButton = null;
	public ODSButton toolsMenuButton = null;
	public ODSButton helpMenuButton = null;
	private Menu fileMenu = null;
	private Menu deviceMenu = null;
	private Menu toolsMenu = null;
	private Menu helpMenu = null;
	private Menu iTunesMenu = null;
	/**
	 * Changed only by double-clicking the bar; the max button uses the shell's native maximize and
	 * never touches this flag.
	 */
	private boolean isFullScreen = false;
	
	/**
	 * Widgets are created before layout.setTopPanelLayout(this), so the layout receives a panel
	 * whose buttons and label already exist.
	 */
	public TopPanel(MainFrameLayout layout,Composite parent, int style,List<Action> changeStatusList) {
		super(parent, style);
		mShell = getShell();
		mChangeStatusList = changeStatusList;
		initLabel();
		initButtons();
		mSize = new Point(mShell.getClientArea().width,mShell.getClientArea().height);
		mLocation = new Point(mShell.getClientArea().x,mShell.getClientArea().y);
		((MyShell)mShell).setCaptionHandle(handle);
		layout.setTopPanelLayout(this);
	}
	
	private void initLabel(){
		logoLabel = new Label(this, SWT.NONE);
		logoLabel.setImage(Res.image("top_logo.png"));
	}
	
	@Override
	protected void onSizeChanged(int sizeType) {
		// Keeps the max button icon in step with the shell's extended maximized state: the revert
		// icon when maximized, otherwise the max icon.
		if(((MyShell)mShell).getMaximizedEx()){
			maxButton.setIcon(Res.image("icon_revert.png"));
		}else{
			maxButton.setIcon(Res.image("icon_max.png"));
		}
		maxButton.redraw();
	}

	private void initButtons() {
		closeButton = ODSButtonFactory.createMainFrameButton(this, 
				SWT.NONE, Res.image("icon_close.png"), null);
		maxButton = ODSButtonFactory.createMainFrameButton(this, 
				SWT.NONE, Res.image("icon_max.png"),
				null);
		minButton = ODSButtonFactory.createMainFrameButton(this,
				SWT.NONE, Res.image("icon_min.png"), null);
		
		deviceMenuButton = ODSButtonFactory.createMenuButton(this,
                SWT.NONE, null, LanguageManager.MENU_DEVICE);
		toolsMenuButton = ODSButtonFactory.createMenuButton(this,
				SWT.NONE, null, LanguageManager.MENU_TOOLS);
		helpMenuButton = ODSButtonFactory.createMenuButton(this,
				SWT.NONE, null, LanguageManager.MENU_HELP);
		
		
		// Shared by all three menu buttons: it shows the clicked button's own menu and places it
		// directly under that button.
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ODSButton button = (ODSButton)e.getSource();
				Menu menu = button.getMenu();
				menu.setVisible(true);
				// Maps the event point from shell coordinates to display coordinates, then adds
				// the button's bounds. For example, if the mapped point is (100, 50) and the
				// button bounds are (200, 5, 60, 20), the menu goes to (300, 75).
				Point point = Display.getCurrent().map(mShell, null, e.x, e.y);
				int x = point.x + button.getBounds().x ;
				int y = point.y + button.getBounds().y + button.getBounds().height ;
				menu.setLocation(x, y);			
			}
		};
		
		initDeviceMenu(listener);
		initToolsMenu(listener);
		initHelpMenu(listener);
		
		MouseAdapter mouseAdapater = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// In full screen the bar cannot drag the window; otherwise the shell's size is
				// recorded and reapplied at its current location before the drag starts.
				if(!isFullScreen){
					mSize = mShell.getSize();					
					OS.SetWindowPos(mShell.handle, 0, mShell.getLocation().x, mShell.getLocation().y, mSize.x, mSize.y, 0);
					// Mouse capture is released first so the window procedure, rather than this
					// widget, handles the following caption-drag message.
					OS.ReleaseCapture();
					// Let the window be dragged as if by its title bar
					OS.DefWindowProc(mShell.handle, OS.WM_NCLBUTTONDOWN, OS.HTCAPTION, 0);
				}
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if(isFullScreen){
					mShell.setSize(mSize);
					mShell.setLocation(mLocation);
					isFullScreen = false;
					maxButton.setIcon(Res.image("icon_max.png"));
				}else{
					// Enlarges the shell by 3 pixels on every side past the display's client area
					// and places it at (-3, -3). A 1920x1040 area gives a 1926x1046 shell, so its
					// border lies off screen.
					int width = Display.getCurrent().getClientArea().width + 3*2;
					int height = Display.getCurrent().getClientArea().height + 3*2;
					
					// The current bounds must be saved before resizing, or the next double-click
					// would restore the full-screen size.
					mSize = mShell.getSize();
					mLocation = mShell.getLocation();
					mShell.setSize(width, height);
					mShell.setLocation(-3, -3);
					isFullScreen = true;
					maxButton.setIcon(Res.image("icon_revert.png"));
				}
			}
		};
		addMouseListener(mouseAdapater);
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mShell.close();
			}
		});
		minButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mShell.setMinimized(true);
			}
		});
		maxButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
					// Only flips the native maximized state; the icon changes when onSizeChanged
					// runs.
					if (mShell.getMaximized()){
						mShell.setMaximized(false);
					}else{
						mShell.setMaximized(true);
					}
			}
		});
	}

	private void initDeviceMenu(SelectionListener listener){
		
		MenuManager deviceMenuManager = new MenuManager();
		
		Action act = new MenuBackupAction(LanguageManager.ACTION_BACKUP_RESTORE, SWT.CASCADE);
		// Each device action goes into the shared status list as well as the menu.
		mChangeStatusList.add(act);
		deviceMenuManager.add(act);
		
		act = new MenuUpdateAction(LanguageManager.ACTION_MANUAL_UPDATE, SWT.CASCADE);
		mChangeStatusList.add(act);
		deviceMenuManager.add(act);

		// The explore and MenuiTuneAction entries exist only when their GlobalSettings flags are
		// on, and the flags are read once, when the panel is built.
		if (GlobalSettings.getSupportFileExplore()) {
			act = new FileExploreAction(LanguageManager.ACTION_EXPLORE, SWT.CASCADE);
			mChangeStatusList.add(act);
			deviceMenuManager.add(act);
		}
		if (GlobalSettings.getSupportiTune()) {
			act = new MenuiTuneAction(LanguageManager.SYNC_ITUNE, SWT.CASCADE);
			mChangeStatusList.add(act);
			deviceMenuManager.add(act);
		}
		
		deviceMenu = deviceMenuManager.createContextMenu(deviceMenuButton);
		deviceMenuButton.setMenu(deviceMenu);
		deviceMenuButton.addSelectionListener(listener);
		
	}
	
	private void initToolsMenu(SelectionListener listener){

		MenuManager toolsMenuManager = new MenuManager(LanguageManager.MENU_TOOLS);

		toolsMenuManager.add(new MenuPreferenceAction(LanguageManager.ACTION_PREFERENCE, SWT.CASCADE));
		
		// The old-data import entry appears only if the setting is on and old data exists when the
		// panel is built; later changes do not add or remove it.
		if(GlobalSettings.getImportOldData() && OdsUtil.oldVersionDataExsited())
			toolsMenuManager.add(new MenuImportOldData(LanguageManager.ACTION_IMPORT_OLD_DATA, SWT.CASCADE));

		toolsMenu = toolsMenuManager.createContextMenu(toolsMenuButton);
		toolsMenuButton.setMenu(toolsMenu);
		toolsMenuButton.addSelectionListener(listener);
	}
	
	private void initHelpMenu(SelectionListener listener){

		MenuManager helpMenuManager = new MenuManager(LanguageManager.MENU_HELP);

		helpMenuManager.add(new MenuHelpAction(LanguageManager.ACTION_HELP_CONTENT, SWT.CASCADE));

		String actionStr = "";
		// Font style 0 and 1 each choose an about label; any other value leaves actionStr at its
		// initial value.
		switch (GlobalSettings.getFontStyle()) {
		case 0:
			actionStr = LanguageManager.ACTION_ABOUT_DELL;
			break;
		case 1:
			actionStr = LanguageManager.ACTION_ABOUT;
			break;
		default:
			break;
		}
		helpMenuManager.add(new MenuAboutAction(actionStr, SWT.CASCADE));
		
		// This first menu holds the help and about actions.
		helpMenu = helpMenuManager.createContextMenu(helpMenuButton);
		helpMenuButton.setMenu(helpMenu);
		
		// When the setting is on, a third action is added and a second menu is built from the same
		// manager. It replaces the first one on the button, so the button ends up with all three
		// entries.
		if(GlobalSettings.getSupportiTune()){
			helpMenuManager.add(new MenuItunesAboutAction(LanguageManager.ITUNE_ABOUT,SWT.CASCADE));
			iTunesMenu = helpMenuManager.createContextMenu(helpMenuButton);
			helpMenuButton.setMenu(iTunesMenu);
		}
		helpMenuButton.addSelectionListener(listener);
	}
	
	class MenuPreferenceAction extends Action {
		public MenuPreferenceAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			PreferenceEditor preferenceEditor = new PreferenceEditor();
			preferenceEditor.run(mShell);
		}
	}
	
	class MenuImportOldData extends Action {
		
		public MenuImportOldData(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			ParserTest pt = new ParserTest(mShell);
			pt.startImport();
		}
	}
	
	class MenuExitAction extends Action {
		public MenuExitAction(String text) {
			super(text);
		}

		@Override
		public void run() {
			mShell.dispose();
		}
	}

	class MenuBackupAction extends Action {
		public MenuBackupAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			// Stops before any backup work when the SD card flag is false; CheckSDcard has already
			// told the user.
			if (!CheckSDcard(true))
			return;

			ObexClientBackup updater = new ObexClientBackup(mShell);
			updater.DoBackup();
		}
	}

	class MenuiTuneAction extends Action {
		public MenuiTuneAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			if (!CheckSDcard(true))
				return;
			
			ObexClientITune iTuneClient = new ObexClientITune(mShell);
			iTuneClient.startSynciTune();
		}
	}

	class MenuUpdateAction extends Action implements IUpdateListener{
		public MenuUpdateAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {

			if (!CheckSDcard(true))
			return;

			// Reads manufacturer, model and a build string from the shared device info. The build
			// comes from getBuildVer or getSW, depending on GlobalSettings.isDellVersion().
			DevInfData devInfData = DeviceInfOperator.instance().getDevInfData();
			String Man = devInfData.getMan();
			String Mod = devInfData.getMod();
			String Buildver = GlobalSettings.isDellVersion() ? devInfData.getBuildVer(): devInfData.getSW();
			ObexClientSupkUpdate supkupdater = new ObexClientSupkUpdate(mShell);
			
			// Passes this action as the IUpdateListener, so the updater's onStart and onFinish
			// disable and re-enable the menu entry.
			supkupdater.CheckUpdate(Man, Mod, Buildver, true,this);
		}
		@Override
		public void onFinish() {
			// asyncExec queues the enable on the UI thread, so this callback can be invoked from
			// any thread. It is skipped if no default display is returned.
			Display display = Display.getDefault();
			if (display != null) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						MenuUpdateAction.this.setEnabled(true);
					}
				});
			}

		}
		@Override
		public void onStart() {
			// Mirrors onFinish: the entry is disabled on the UI thread while an update runs.
			Display display = Display.getDefault();
			if (display != null) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						MenuUpdateAction.this.setEnabled(false);
					}
				});
			}
		}
	}
	class FileExploreAction extends Action {
		public FileExploreAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			FileExplorer explorer = new FileExplorer(mShell);
			explorer.open();
		}
	}
	
	class MenuAboutAction extends Action {
		public MenuAboutAction(String text, int style) {
			super(text, style);
		}

		@Override
		public void run() {
			new AboutDialog(mShell).open();
		}
	}
	class MenuItunesAboutAction extends Action{
		public MenuItunesAboutAction(String text, int style) {
			super(text, style);
		}
		@Override
		public void run() {
			new AboutiTunesDialog(mShell).open();
		}
	}
	
	class MenuHelpAction extends Action {
		public MenuHelpAction(String text, int style) {
			super(text, style);
		}
	
		@Override
		public void run() {
			// Theme 1 picks a per-language page under dell_help and falls back to English for
			// unknown languages. Note that "zh" maps to folder "ch". The other theme uses English
			// only for "en" and the Chinese page for every other language. Paths are relative to
			// the working directory. On failure the stack trace is printed and the user is told
			// the page could not be opened.
			if(Res.themeStyle == 1){
				String language = GlobalSettings.getLanguage();
				String dell_file = "en" + File.separator
						+ "English.htm";
				if (language.equals("en")) {
					dell_file = "en" + File.separator
							+ "English.htm";
				} else if (language.equals("pt")) {
					dell_file = "pt" + File.separator
							+ "Portuguese.htm";
				} else if (language.equals("fr")) {
					dell_file = "fr" + File.separator
							+ "French.htm";
				} else if (language.equals("sp")) {
					dell_file = "sp" + File.separator
							+ "Spanish.htm";
				} else if (language.equals("zh")) {
					dell_file = "ch" + File.separator
							+ "Chinese.htm";
				}
				try {
					Desktop.getDesktop().open(new File("dell_help" + File.separator + dell_file));
				} catch (Exception e) {
					e.printStackTrace();
					showHelpOpenFailed();
				}
				
			}else{			
				String language = GlobalSettings.getLanguage();
				String kddi_file = null;
				if (language.equals("en")) {
					kddi_file = "en" + File.separator
							+ "english.htm";
				} else {
					kddi_file = "ch" + File.separator  + "chinese.htm";
				}
				try {
					Desktop.getDesktop().open(new File("help" + File.separator + kddi_file));
				} catch (IOException e) {
					e.printStackTrace();
					showHelpOpenFailed();
				} catch (Exception e) {
					e.printStackTrace();
					showHelpOpenFailed();
				}
			
			}
			
		}

		/**
		 * Shown for any exception from either help branch: an information dialog with a single OK
		 * button.
		 */
		private void showHelpOpenFailed() {
			new ODSMessageDialog(mShell, LanguageManager.INFO, null,
					LanguageManager.MESSAGING_OPEN_FILE_FAILED, 2,
					new String[] { LanguageManager.LABEL_OK }, 0).open();
		}
	}
	
	/**
	 * Returns the SD card flag from the current device info. Only when it is false and
	 * showErrorInfo is true does it show an information dialog first. Every caller here passes
	 * true.
	 */
	private boolean CheckSDcard(boolean showErrorInfo)
	{
		boolean ret = DeviceInfOperator.instance().getDevInfData().getSDcard();
		if (ret == false && showErrorInfo){
			ODSMessageDialog md = new ODSMessageDialog(
					mShell, LanguageManager.INFO, null,
					LanguageManager.SDCARD_NOT_AVAILABLE, 2,
					new String[] { LanguageManager.LABEL_OK }, 0);
			md.open();
		}
		return ret;
	}
	
	/**
	 * Left empty so that SWT's default subclassing check, which rejects subclasses of its widget
	 * classes, does not throw for this composite.
	 */
	@Override
	protected void checkSubclass() {
	}
}
