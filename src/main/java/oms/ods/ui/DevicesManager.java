/*
 * Keeps one static instance that tracks a single Android device through ddmlib's debug bridge.
 * Init either starts the bridge or, without a bridge, only marks the state as connected.
 * Connection callbacks adopt a device, forward a port, install a local APK if one exists and
 * broadcast a start command. When that device disconnects, the state is cleared and another is
 * adopted if exactly one device remains. Uninit broadcasts the stop command and then tears the
 * bridge down.
 */
package oms.ods.ui;

import android.util.Log;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.android.ddmlib.IShellOutputReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import oms.ods.OdsUtil;

public class DevicesManager implements AndroidDebugBridge.IDeviceChangeListener {
	private static final String TAG = "DevicesManager";
	private IDevice mCurDevice;
	private AndroidDebugBridge mAdb;
	private boolean mAdbExists;
	private boolean mConnStatus = false;
	/**
	 * Created eagerly; every static method works on this one instance.
	 */
	private static DevicesManager mDevMng = new DevicesManager();

	private static final String INSTALL_APK_PATH = "LocalSync.apk";
	private static final String START_LOCALSYNC_SERVICE_CMD = "am broadcast -a oms.intent.action.START_LOCAL_SYNC";
	private static final String STOP_LOCALSYNC_SERVICE_CMD = "am broadcast -a oms.intent.action.STOP_LOCAL_SYNC";

	public static void Init(boolean startADB) {
		Log.d(TAG, "Initialize");
		if (startADB) {
			mDevMng.start();
		} else {
			// Without a bridge, the state is reported as connected but no device is ever set.
			mDevMng.mConnStatus = true;
		}
	}

	public static void Uninit() {
		mDevMng.release();
		Log.d(TAG, "Finalize");
	}

	public static boolean isConnected() {
		return mDevMng.mConnStatus;
	}

	private DevicesManager() {
	}

	/**
	 * Runs tasklist filtered by image name on Windows and "ps -aux" otherwise. Returns true as
	 * soon as an output line contains the name, and false when nothing matches or anything throws.
	 */
	private boolean findProcess(String processName) {
		BufferedReader bufferedReader = null;
		try {
			Properties prop = new Properties(System.getProperties());
			String line;
			Process proc = null;
			if (prop.getProperty("os.name").toLowerCase().indexOf("windows") != -1) // Windows
			{
				proc = Runtime.getRuntime().exec(
						"tasklist /FI \"IMAGENAME eq " + processName + "\"");
			} else { // Linux
				proc = Runtime.getRuntime().exec("ps -aux");
			}
			bufferedReader = new BufferedReader(new InputStreamReader(proc
					.getInputStream()));
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains(processName)) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception ex) {
				}
			}
		}
		return false;
	}

	private void start() {
		Log.d(TAG, "start adb ...");
		// Registered before the bridge is created, so devices reported by the new bridge reach
		// this listener.
		AndroidDebugBridge.addDeviceChangeListener(this);
		mAdbExists = findProcess("adb.exe");
		// Uses the bindir property when set. Otherwise it tries the current path, then ../drivers,
		// and falls back to the current path even if no file is there. For example, if adb.exe
		// exists only in ../drivers, the result is curPath + "../drivers/adb".
		String adbLocation = System.getProperty("com.android.ddms.bindir");
		if (adbLocation == null || adbLocation.length() == 0) {
			String curPath = OdsUtil.getCurPath();
			if (new File(curPath + "adb.exe").exists()) {
				adbLocation = curPath + "adb";
			} else if (new File(curPath + "../drivers/adb.exe").exists()) {
				adbLocation = curPath + "../drivers/adb";
			} else {
				adbLocation = curPath + "adb";
			}
		} else {
			adbLocation += File.separator + "adb";
		}
		AndroidDebugBridge.init(true);
		// false asks ddmlib to reuse an existing bridge rather than force a new one.
		mAdb = AndroidDebugBridge.createBridge(adbLocation, false);
		Log.d(TAG, "start adb OK");
	}

	/**
	 * The stop command is sent first, while the bridge is still connected.
	 */
	private void release() {
		Log.d(TAG, "stop adb stopDevice...");
		stopDevice();
		Log.d(TAG, "stop adb removeDeviceChangeListener...");
		AndroidDebugBridge.removeDeviceChangeListener(this);
		Log.d(TAG, "stop adb disconnectBridge ...");
		AndroidDebugBridge.disconnectBridge();
		Log.d(TAG, "stop adb OK");
	}

	private void stopDevice() {
		if (mCurDevice != null) {
			commandDeviceService(mCurDevice, STOP_LOCALSYNC_SERVICE_CMD);
		}
	}

	@Override
	public void deviceChanged(IDevice device, int changeMask) {
	}

	@Override
	public void deviceConnected(IDevice device) {
		Log.d(TAG, "deviceConnected");
		// Only the first device is adopted; later ones are ignored while one is current.
		if (mCurDevice == null) {
			mConnStatus = setCurDevice(device);
		}
	}

	@Override
	public void deviceDisconnected(IDevice device) {
		Log.d(TAG, "deviceDisconnected");
		if (mCurDevice == device) {
			removeDevice();
			checkDevices();
		}
	}

	private void checkDevices() {
		IDevice[] devices = mAdb.getDevices();
		// Re-selects only when exactly one device remains; with zero or several, no device is
		// current.
		if (devices.length > 1 || devices.length == 0)
			return;
		mConnStatus = setCurDevice(devices[0]);
	}

	/**
	 * Makes one immediate attempt. tryTimeCount of 1 then allows one retry after a 3-second sleep,
	 * so there are at most two attempts.
	 */
	private boolean tryCreateForward() {
		int tryTimeCount = 1;
		if (mCurDevice.createForward(3650, 3490) == true) {
			return true;
		}
		while (tryTimeCount-- > 0) {
			Log.d(
					TAG,
					new StringBuilder(
							"createForward failed.retrying... ").append(
							tryTimeCount).toString());
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.d(TAG, e.toString());
			}
			if (mCurDevice.createForward(3650, 3490) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only for a device different from the current one whose forward succeeds.
	 * Re-passing the current device returns false, and callers store that in mConnStatus. An
	 * offline device is only logged. If the forward fails, the current device is cleared.
	 */
	private boolean setCurDevice(IDevice device) {
		Log.d(TAG, "setCurDevice...");
		if (mCurDevice != device) {
			mCurDevice = device;
			if (mCurDevice.isOnline() == false) {
				Log.d(TAG, "device is not online!");
			}

			if (tryCreateForward()) {
				Log.d(TAG, "createForward succeed.");
			} else {
				Log.d(TAG, "createForward failed.");
				mCurDevice = null;
				Log.d(TAG, "setCurDevice failed");
				return false;
			}

			checkApk(mCurDevice);
			commandDeviceService(device, START_LOCALSYNC_SERVICE_CMD);
			Log.d(TAG, "setCurDevice ok");
			return true;

		}
		Log.d(TAG, "setCurDevice failed");
		return false;
	}

	private void checkApk(IDevice device) {
		try {
			// The relative path resolves against the working directory; true requests a reinstall
			// over an existing package.
			if (new File(INSTALL_APK_PATH).exists()) {
				String error = device.installPackage(INSTALL_APK_PATH, true);
				if (error != null) {
					boolean alreadyExists = "INSTALL_FAILED_ALREADY_EXISTS"
							.equals(error);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void commandDeviceService(IDevice device, final String command) {
		try {
			// Output chunks are logged. isCancelled always returns false, so the command runs to
			// its end. An IOException is printed and not passed on.
			device.executeShellCommand(command, new IShellOutputReceiver() {
				@Override
				public void addOutput(byte[] data, int offset, int length) {
					Log.d(TAG, new StringBuilder("start deivce:").append(
							new String(data, offset, length)).toString());
				}

				@Override
				public void flush() {
					Log.d(TAG, new StringBuilder(command).append(" OK")
							.toString());
				}

				@Override
				public boolean isCancelled() {
					return false;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void removeDevice() {
		mCurDevice = null;
		mConnStatus = false;
	}
}
