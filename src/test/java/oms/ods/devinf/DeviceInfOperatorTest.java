/*
 * Follows DeviceInfOperator as a phone connects and then goes away. A listener turns each callback
 * into a string in a blocking queue, and the test polls that queue with timeouts to check the
 * order: connected, device info, queued message, then disconnected. DevicesManager is initialised
 * before the operator starts and uninitialised last in finally.
 */
package oms.ods.devinf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oms.ods.ui.DevicesManager;

import org.junit.Test;

import phone.PhoneServer;

public class DeviceInfOperatorTest {

	/**
	 * The blocking queue hands callbacks from the operator's threads to the test thread in arrival
	 * order.
	 */
	private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();

	private final IDeviceInfListener mListener = new IDeviceInfListener() {
		public void onConnected() {
			// Records whether DevicesManager already counts the phone as connected when
			// onConnected arrives; the test expects true.
			mEvents.add("connected " + DevicesManager.isConnected());
		}

		public void onDisconnect() {
			mEvents.add("disconnected");
		}

		public void onGetDevInf(DevInfData data) {
			mEvents.add(data.getMod() + " " + data.getSN() + " " + data.getFreeSpace() + " " + data.getSDcard());
		}

		public void onMessage(List<PhoneMessage> messages) {
			for (PhoneMessage message : messages) {
				mEvents.add(message.Message + " " + message.Params);
			}
		}
	};

	/**
	 * The phone appears through adb and the device-info session, its capability and queued
	 * message are read, and both notice when it stops.
	 */
	@Test
	public void connectionFollowsThePhone() throws Exception {
		File folder = Files.createTempDirectory("phone").toFile();
		// Model, serial and free space come back in the device-info event; the test expects the SD
		// card flag true.
		Files.write(new File(folder, "phone.properties").toPath(),
				"model=X10\nserialNumber=SN42\nsdcardFree=123456\n".getBytes(StandardCharsets.ISO_8859_1));
		new File(folder, "messages").mkdir();
		// One queued message file becomes an onMessage event whose params print as a map.
		Files.write(new File(folder, "messages/1.xml").toPath(), ("<Message><id>ExternalCardChange</id>"
				+ "<param><name>action</name><value>removed</value></param></Message>").getBytes(StandardCharsets.UTF_8));

		DevicesManager.Init(true);
		DeviceInfOperator operator = DeviceInfOperator.instance();
		operator.registerListener(mListener);
		operator.startConnectDevice();
		PhoneServer phone = new PhoneServer(folder, 3650);
		try {
			phone.start();
			// The first poll allows 15 seconds for the phone to be detected and the session set
			// up.
			assertEquals("connected true", mEvents.poll(15, TimeUnit.SECONDS));
			assertEquals("X10 SN42 123456 true", mEvents.poll(5, TimeUnit.SECONDS));
			assertEquals("ExternalCardChange {action=removed}", mEvents.poll(5, TimeUnit.SECONDS));

			phone.stop();
			assertEquals("disconnected", mEvents.poll(10, TimeUnit.SECONDS));
			// DevicesManager may notice the stop after the listener does, so this polls up to 50
			// times, 100 ms apart.
			for (int i = 0; i < 50 && DevicesManager.isConnected(); i++)
				Thread.sleep(100);
			assertFalse(DevicesManager.isConnected());
		} finally {
			// Stopping again in finally also covers a failure before the first stop.
			phone.stop();
			operator.stopConnectDevice();
			operator.unregisterListener(mListener);
			DevicesManager.Uninit();
		}
	}
}
