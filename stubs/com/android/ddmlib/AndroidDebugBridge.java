/*
 * Stand-in for ddmlib's AndroidDebugBridge (adb). No adb runs here: the bridge attaches one
 * simulated device while the phone stand-in answers on 127.0.0.1 at the local port that the
 * program forwards to the phone (3650), and detaches it once it stops answering; the device
 * change listeners hear both. The simulated device's forward succeeds while the phone answers
 * at its local port; installing and shell commands do nothing but report success.
 */
package com.android.ddmlib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AndroidDebugBridge {

	/** The local port that the program forwards to the phone, where the phone stand-in listens. */
	private static final int PHONE_PORT = 3650;

	private static final int POLL_MILLIS = 500;

	public interface IDeviceChangeListener {
		void deviceConnected(IDevice device);

		void deviceDisconnected(IDevice device);

		void deviceChanged(IDevice device, int changeMask);
	}

	private static final List<IDeviceChangeListener> sListeners = new CopyOnWriteArrayList<IDeviceChangeListener>();

	private static AndroidDebugBridge sBridge;

	private final Thread mWatcher;

	private volatile IDevice mDevice;

	private AndroidDebugBridge() {
		mWatcher = new Thread(this::watch, "AndroidDebugBridge");
		mWatcher.setDaemon(true);
	}

	public static void init(boolean clientSupport) {
	}

	/** Starts the bridge, or returns the running one. */
	public static synchronized AndroidDebugBridge createBridge(String osLocation, boolean forceNewBridge) {
		if (sBridge == null) {
			sBridge = new AndroidDebugBridge();
			sBridge.mWatcher.start();
		}
		return sBridge;
	}

	public static synchronized void disconnectBridge() {
		if (sBridge != null) {
			sBridge.mWatcher.interrupt();
			sBridge = null;
		}
	}

	public static void addDeviceChangeListener(IDeviceChangeListener listener) {
		sListeners.add(listener);
	}

	public static void removeDeviceChangeListener(IDeviceChangeListener listener) {
		sListeners.remove(listener);
	}

	public IDevice[] getDevices() {
		IDevice device = mDevice;
		return device == null ? new IDevice[0] : new IDevice[] { device };
	}

	private void watch() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				boolean answers = answers(PHONE_PORT);
				IDevice device = mDevice;
				if (answers && device == null) {
					mDevice = new SimulatedDevice();
					for (IDeviceChangeListener listener : sListeners) {
						listener.deviceConnected(mDevice);
					}
				} else if (!answers && device != null) {
					mDevice = null;
					for (IDeviceChangeListener listener : sListeners) {
						listener.deviceDisconnected(device);
					}
				}
				Thread.sleep(POLL_MILLIS);
			}
		} catch (InterruptedException e) {
			// the bridge was disconnected
		}
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), POLL_MILLIS);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static final class SimulatedDevice implements IDevice {
		@Override
		public boolean createForward(int localPort, int remotePort) {
			return answers(localPort);
		}

		@Override
		public boolean isOnline() {
			return true;
		}

		@Override
		public String installPackage(String packageFilePath, boolean reinstall) {
			return null;
		}

		@Override
		public void executeShellCommand(String command, IShellOutputReceiver receiver) {
			receiver.flush();
		}
	}
}
