package oms.ods.staus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide device connection and Outlook flags, kept in static fields.
 */
public class OdsStatus {	
	private static boolean sDeviceConneted;
	private static List<IDeviceConnectionObserver> mDeviceConnectionObservers = new ArrayList<IDeviceConnectionObserver>();

	public static boolean isDeviceConnected() {
		return sDeviceConneted;
	}

	public static void registerObserver(IDeviceConnectionObserver observer) {
		// Duplicate registration is ignored, so each observer is told once per change.
		if(!mDeviceConnectionObservers.contains(observer))
			mDeviceConnectionObservers.add(observer);
	}
	
	public static void unregisterObserver(IDeviceConnectionObserver observer) {
		mDeviceConnectionObservers.remove(observer);
	}
	
	public static void setDeviceConnected(boolean value) {
		sDeviceConneted = value;
		// Every call notifies all observers on the caller's thread, even if the value did not
		// change.
		for(IDeviceConnectionObserver observer : mDeviceConnectionObservers)
			observer.changed();
		
	}
	
	private static boolean sOutlookInstalled;

	public static boolean isOutlookInstalled() {
		return sOutlookInstalled;
	}

	public static void setOutlookInstalled(boolean value) {
		sOutlookInstalled = value;
	}

	private static final String OUTLOOK_CHECK = "reg query \"HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE\" /v \"Path\"";
	public static void checkOutlook() {
		boolean installed = false;
		try {
			Process proc = Runtime.getRuntime().exec(OUTLOOK_CHECK);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(proc.getInputStream()));
			String lineInfo = null;
			// The output is read to end of stream so the reg process can finish, and its exit
			// code is waited for. Exit code 0 means the App Paths key exists.
			while ((lineInfo = bufferedReader.readLine()) != null) {
			}
			
			installed = (proc.waitFor() == 0 ? true : false);
			
		} catch (IOException | InterruptedException ex) {
			ex.printStackTrace();
		}
		// An IOException or an interrupt leaves the flag false.
		sOutlookInstalled = installed;
	}
}
