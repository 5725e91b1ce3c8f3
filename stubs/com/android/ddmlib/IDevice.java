/*
 * Stand-in for ddmlib's IDevice (adb): a device attached to the bridge, in the call forms the
 * program uses (a forward answers whether it was made; an install answers an error text or null).
 */
package com.android.ddmlib;

import java.io.IOException;

public interface IDevice {
	boolean createForward(int localPort, int remotePort);

	boolean isOnline();

	String installPackage(String packageFilePath, boolean reinstall) throws IOException;

	void executeShellCommand(String command, IShellOutputReceiver receiver) throws IOException;
}
