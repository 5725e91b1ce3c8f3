/*
 * Builds and drives the main application window: Init sets a vendor-dependent title and size,
 * centers the shell, then creates the top panel, the bottom status panel, the sync source buttons
 * and an initial content view, each placed by the shared MainFrameLayout. The frame then registers
 * itself with DeviceInfOperator and starts connecting, so the connect, disconnect, device info and
 * message callbacks arrive afterwards, each handing its widget work to ShellHelper.safeAsyncCall
 * in a Runnable. Connection state shows in the status label's text and image and in enabling or
 * disabling every Action of the list shared with TopPanel. Update checks for the desktop
 * application and for the phone image run only when default.AutoUpdate is true in the properties
 * file.
 */
package oms.ods.ui;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.ods.GlobalSettings;
import oms.ods.OdsUtil;
import oms.ods.devinf.DevInfData;
import oms.ods.devinf.DeviceInfOperator;
import oms.ods.devinf.IDeviceInfListener;
import oms.ods.devinf.PhoneMessage;
import oms.ods.language.LanguageManager;
import oms.ods.odsupdate.OdsUpdate;
import oms.ods.res.OdsPropertyConsts;
import oms.ods.res.Res;
import oms.ods.staus.OdsStatus;
import oms.ods.supkupdate.ObexClientSupkUpdate;
import oms.ods.ui.layout.MainFrameLayout;
import oms.util.ShellHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MainFrame implements ISyncSourceSelectListener,
		IDeviceInfListener, OdsUpdate.ODSUpdateListener {
	
	public SyncSourceButtons syncSourceButtons = null;
	public TopPanel topPanel = null;
	public Composite bottomPanel = null;
	/**
	 * Neither label is assigned in this class, yet createBottomPanel and the callbacks use them,
	 * so they must be non-null once the MainFrameLayout calls in createContents have run.
	 */
	public CLabel mLabelInfo;
	private String mTitlePerfix;
	protected static final String TAG = "MainFrame";
	private MainFrameLayout mMainFrameLayout;
	/**
	 * Handed to TopPanel at construction; setFunctionEnable toggles every Action in it on connect
	 * and disconnect, and all start disabled.
	 */
	private List<Action> mChangeStatusList = new ArrayList<Action>();
	
	private IContentDisplay mCurContentDisplay;

	public Shell mShell;

	private Image mImageConnected;
	private Image mImageDisconnected;
	public CLabel mLabelStatus;

	/**
	 * Only stores references and logs the arguments; Init must be called afterwards to build the
	 * window.
	 */
	public MainFrame(MainFrameLayout mainFrameDesigner, Shell shell,
			String[] args) {
		mMainFrameLayout = mainFrameDesigner;
		mShell = shell;

		applyArgs(args);
	}

	public void Init() {
		if ("dell".equalsIgnoreCase(OdsUtil.GetVendor())) {
				mTitlePerfix = LanguageManager.DELL_PC_SUITE;
		} else {
			mTitlePerfix = LanguageManager.OPHONE_DESKTOP_SUITE;
		}
		mShell.setText(mTitlePerfix);
		mShell.setImage(Res.image("ods.ico"));
		setSizeAndPosition(mShell);

		// Runs after setSizeAndPosition because it reads the shell size, e.g. a 1920x1080 client
		// area and a 960x720 shell give x = 480 and y = 180.
		int x = (Display.getCurrent().getClientArea().width - mShell
				.getSize().x) / 2;
		int y = (Display.getCurrent().getClientArea().height - mShell
				.getSize().y) / 2;
		mShell.setLocation(x, y);

		Window.setDefaultImage(Res.image("ods.ico"));

		createContents();
	}

	/**
	 * Joins the arguments with no separator and only logs them, so "-a" and "b" log as "-ab";
	 * nothing else is applied.
	 */
	private void applyArgs(String[] args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			sb.append(s);
		}
		Log.d("Command Line", sb.toString());
	}

	/**
	 * Puts the view name before the vendor title, so Init must have set mTitlePerfix first.
	 */
	private void setViewName(String name) {
		mShell.setText(name + " - " + mTitlePerfix);
	}

	protected StatusLineManager createStatusLineManager() {
		StatusLineManager slm = new StatusLineManager();

		return slm;
	}

	private void createContents() {

		topPanel = new TopPanel(mMainFrameLayout, mShell, SWT.NONE,
				mChangeStatusList);

		// Images must exist before createBottomPanel, which puts the disconnected image on the
		// status label.
		createImages();
		
		createBottomPanel();

		syncSourceButtons = new SyncSourceButtons(mShell, SWT.NONE,
				mMainFrameLayout);

		mMainFrameLayout.setMainFrameLayout(this);

		syncSourceButtons.setListener(this);

		// The first view is type 1 with no data; nothing is disposed because mCurContentDisplay is
		// still null.
		createSource(1, null);
		// The listener is registered before startConnectDevice so early connection events reach
		// this frame, which starts disconnected with every action disabled.
		DeviceInfOperator.instance().registerListener(this);
		mLabelStatus.setText(LanguageManager.DISCONNECTED);
		setFunctionEnable(false);
		checkOdsUpdate();
		DeviceInfOperator.instance().startConnectDevice();
	}

	/**
	 * Any failure, including an unreadable properties file, is logged and skips the check;
	 * PreferenceStore.getBoolean gives false for a missing key, so an absent default.AutoUpdate
	 * also skips it.
	 */
	private void checkOdsUpdate() {
		try {
			Log.d(TAG, "Check ods update");
			PreferenceStore ps = new PreferenceStore(
					OdsPropertyConsts.OdsPropertiesName);
			try {
				ps.load();
				boolean bAutoUpdate = ps
						.getBoolean("default.AutoUpdate");

				if (!bAutoUpdate) {
					Log.d(TAG, "default.AutoUpdate"
							+ "=false in " + OdsPropertyConsts.OdsPropertiesName);
					return;
				}
			} catch (IOException e) {
				Log.e(TAG, e);
				return;
			}

			OdsUpdate odsupdater = new OdsUpdate(this.mShell, this);
			odsupdater.CheckUpdate("Borqs", "OPhone", OdsUtil
					.getCurOdsVersion(), "ODS", false, null);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Counts calls to checkImageUpdate and is never reset, so only the first call in the frame's
	 * life is skipped.
	 */
	private int mCheckImageCount = 0;

	/**
	 * Called after device info arrives and when the desktop update check finishes; e.g. if
	 * onFinished comes first it only raises the count to 1, and the next onGetDevInf (count 2)
	 * does the check. Phones without an SD card are skipped.
	 */
	private void checkImageUpdate() {
		// the first call is skipped; checking starts from the second one
		mCheckImageCount++;
		if (mCheckImageCount <= 1) {
			return;
		}
		DevInfData devInfData = DeviceInfOperator.instance().getDevInfData();
		boolean hasSdcard = devInfData.getSDcard();
		if (!hasSdcard) {
			return;
		}
		String Man = devInfData.getMan();
		String Mod = devInfData.getMod();
		String Buildver;
		// Dell builds send the build version as the version to check, others send the SW string.
		if(GlobalSettings.isDellVersion()) {
			Buildver = devInfData.getBuildVer();
		} else {
			Buildver = devInfData.getSW();
		}
		Log.d(TAG, "Check supk update");
		PreferenceStore ps = new PreferenceStore(
				OdsPropertyConsts.OdsPropertiesName);
		try {
			ps.load();
			boolean bAutoUpdate = ps
					.getBoolean("default.AutoUpdate");

			if (!bAutoUpdate) {
				Log.d(TAG, "default.AutoUpdate" + "=false in "
						+ OdsPropertyConsts.OdsPropertiesName);
				return;
			}
		} catch (IOException e) {
			Log.e(TAG, e);
			return;
		}

		ObexClientSupkUpdate supkupdater = new ObexClientSupkUpdate(this.mShell);
		supkupdater.CheckUpdate(Man, Mod, Buildver, false, null);
	}

	private void setSizeAndPosition(Shell shell) {
		// Size and minimum size are equal, so the window cannot be shrunk below its starting size.
		if (!"dell".equalsIgnoreCase(OdsUtil.GetVendor())) {
			shell.setSize(960, 720);
			shell.setMinimumSize(960, 720);
		} else {
			shell.setSize(940, 610);
			shell.setMinimumSize(940, 610);
		}
	}

	private void createImages() {
		mImageConnected = Res.image("icon_dot_connect.png");
		mImageDisconnected = Res.image("icon_dot_disconnect.png");
	}

	private void createBottomPanel() {
		bottomPanel = new Composite(mShell, SWT.NONE);

		mMainFrameLayout.setMainFrameBottomPanelLayout(this, bottomPanel);
		// Relies on the layout call above having created mLabelStatus.
		mLabelStatus.setImage(mImageDisconnected);

	}

	/**
	 * Disposes the current display before building its replacement, then titles the shell, lets
	 * the layout place the new view in the right panel and relays out only that control.
	 */
	private void createSource(int type, Object data) {
		if (mCurContentDisplay != null) {
			mCurContentDisplay.dispose();
			mCurContentDisplay = null;
		}
		mCurContentDisplay = ContentDisplayFactory.createContent(this, type,
				data);

		setViewName(mCurContentDisplay.getName());

		Composite c = mCurContentDisplay.createContentView(mShell,
				mMainFrameLayout);

		 mMainFrameLayout.setMainFrameRightPanelLayout(this, c);
		
		mShell.layout(new Control[] { c });
	}

	public void selectSource(int type, Object data) {
		createSource(type, data);
	}

	/**
	 * Closes a recorded disconnect dialog, then marks the device connected, enables the actions
	 * and shows the connected label.
	 */
	public void onConnected() {
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {

			public void run() {
				try {
					MainFrame.this.showDisconnectInfo(false);
					OdsStatus.setDeviceConnected(true);
					setFunctionEnable(true);
					mLabelStatus.setText(LanguageManager.CONNECTED);
					mLabelStatus.setImage(mImageConnected);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		});
	}

	private void setFunctionEnable(boolean status) {
		for (Action act : mChangeStatusList) {
			act.setEnabled(status);
		}
	}

	private boolean mIsInfoShowing = false;
	private MessageDialog mdDisconnectDlg = null;

	/**
	 * With true it opens the disconnect notice unless one is already recorded; with false it
	 * closes a recorded one. The field is cleared once open() returns, so a later disconnect can
	 * show the notice again.
	 */
	synchronized private void showDisconnectInfo(boolean status) {
		if (mIsInfoShowing)
			return;
		if (status) {
			if (mdDisconnectDlg != null)
				return;
			mdDisconnectDlg = new ODSMessageDialog(mShell,
					LanguageManager.INFO, null,
					LanguageManager.PHONE_DISCONNECTED_MESSAGE,
					MessageDialog.INFORMATION,
					new String[] { LanguageManager.LABEL_OK }, 0);
			mdDisconnectDlg.open();
			mdDisconnectDlg = null;
		} else {
			if (mdDisconnectDlg == null)
				return;
			mdDisconnectDlg.close();
			mdDisconnectDlg = null;
		}
	}

	public void onDisconnect() {
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {

			public void run() {
				// The shell may already be disposed when the Runnable runs, for example after the
				// window closed.
				if (mShell.isDisposed())
					return;
				try {
					OdsStatus.setDeviceConnected(false);
					setFunctionEnable(false);
					mLabelStatus.setImage(mImageDisconnected);
					mLabelStatus.setText(LanguageManager.DISCONNECTED);
					mLabelInfo.setText("");
					showDisconnectInfo(true);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		});

	}

	/**
	 * Model and SW are read here and captured as finals for the Runnable, so the label reads
	 * PHONE_MODEL, the model, a space, PHONE_VERSION and the SW string.
	 */
	public void onGetDevInf(final DevInfData devInfData) {
		devInfData.getMan();
		final String Mod = devInfData.getMod();
		devInfData.getBuildVer();
		final String SW = devInfData.getSW();
		ShellHelper.safeAsyncCall(TAG, mShell, new Runnable() {
			public void run() {
				try {
					String info = LanguageManager.PHONE_MODEL + Mod + " "
							+ LanguageManager.PHONE_VERSION + SW;
					mLabelInfo.setText(info);

					checkImageUpdate();
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		});
	}

	public void close() {
		Log.d(TAG, "on close...");
		DeviceInfOperator.instance().stopConnectDevice();
		Log.d(TAG, "on close done");
	}

	/**
	 * Called when the desktop update check ends, whatever its outcome, and then tries the phone
	 * image check.
	 */
	public void onFinished(boolean success) {
		checkImageUpdate();
	}

	/**
	 * Re-reads device info once if any message is ExternalCardChange, since SD card presence
	 * decides whether checkImageUpdate proceeds.
	 */
	public void onMessage(List<PhoneMessage> messages) {
		boolean isSdcardChange = false;
		for (PhoneMessage phoneMsg : messages) {
			if ("ExternalCardChange".equals(phoneMsg.Message)) {
				isSdcardChange = true;
				break;
			}
		}
		if (isSdcardChange)
			DeviceInfOperator.instance().RegetDevinfo();
	}
}
