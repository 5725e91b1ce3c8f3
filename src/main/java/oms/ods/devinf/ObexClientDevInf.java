/*
 * OBEX client whose background thread connects to a fixed host and port and reports connects and
 * disconnects to the DeviceInfOperator. It also turns the XML text received while polling into
 * PhoneMessage lists. tryConnectDev starts the thread, which retries every 3 seconds while the
 * device manager reports a connection. After each connect, onConnected uses getDevInf to fetch the
 * capability object. disconnectDev stops the thread and waits briefly for it.
 */
package oms.ods.devinf;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.ui.DevicesManager;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ObexClientDevInf extends BaseObexClientImp {
	private static final String TAG = "ObexClientDevInf";

	private DeviceInfOperator mDevInfOp;

	private Thread mRunner = null;

	private static final String XmlEncoding = "UTF-8";

	private final static byte[] MIME = ("text/xml").getBytes();

	private final static byte[] TARGET = null;

	private String mPath;

	private int mSyncMode;

	ObexClientDevInf(DeviceInfOperator devInfOp) {
		super(TARGET, MIME);
		Log.d(TAG, "ObexClientSyncMLServer");
		this.mDevInfOp = devInfOp;
	}

	// Background loop: connects to the device and polls for messages while connected
	void tryConnectDev() {
		Log.d(TAG, "tryConnectDev");
		mRunner = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runnable has no isInterrupted, so this call goes to the enclosing client, not to
				// the thread.
				while (!isInterrupted()) {
					if (DevicesManager.isConnected()
							&& connect("127.0.0.1", 3650)) {
						// Runs on this thread, so polling starts only after listeners and the
						// capability fetch return.
						mDevInfOp.onConnected();

						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						while ((!isInterrupted())
								&& checkAlive(bos, false)) {
							// Read and reset each round, so processMessages sees only text
							// gathered since the previous checkAlive.
							String data = bos.toString();
							bos.reset();
							processMessages(data);

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
							}
						}

						// Reached on interrupt or a failed checkAlive; listeners then get
						// onDisconnect and the outer loop retries after the sleep.
						disconnect();
						mDevInfOp.onDisconnect();
					}

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
			}
		}, "ObexClientDevInf");
		mRunner.start();
	}

	/**
	 * Expects Messages holding Message elements, each with an id and name/value param pairs; id
	 * "ExternalCardChange" with param action=x yields Message "ExternalCardChange", Params
	 * {action=x}. On a parse error the messages completed so far are returned.
	 */
	private List<PhoneMessage> parseMessage(String data) {
		List<PhoneMessage> ret = new ArrayList<PhoneMessage>();
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new ByteArrayInputStream(data.getBytes()),
					XmlEncoding);
			parser.nextTag();
			parser.require(KXmlParser.START_TAG, null, "Messages");

			parser.nextTag();
			while (parser.getEventType() != KXmlParser.END_TAG) {
				parser.require(KXmlParser.START_TAG, null, "Message");
				parser.nextTag();

				PhoneMessage msg = new PhoneMessage(null);
				while (parser.getEventType() != KXmlParser.END_TAG) {
					if (parser.getName().equals("id")) {
						msg.Message = parser.nextText();
					} else if (parser.getName().equals("param")) {
						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "name");
						String key = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "name");

						parser.nextTag();
						parser.require(KXmlParser.START_TAG, null, "value");
						String value = parser.nextText();
						parser.require(KXmlParser.END_TAG, null, "value");

						msg.Params.put(key, value);

						parser.nextTag();
						parser.require(KXmlParser.END_TAG, null, "param");
					}

					parser.nextTag();
				}

				parser.require(KXmlParser.END_TAG, null, "Message");

				ret.add(msg);

				parser.nextTag();
			}

			parser.require(KXmlParser.END_TAG, null, "Messages");

			parser.next();
			parser.require(KXmlParser.END_DOCUMENT, null, null);
		} catch (XmlPullParserException e) {
			Log.e(TAG, e);
		} catch (IOException e) {
			Log.e(TAG, e);
		}

		return ret;
	}

	// 处理接收到的消息
	protected void processMessages(String data) {
		// Blank text reaches no listener; otherwise listeners are called even when parsing yields
		// an empty list.
		if (data == null || data.trim().length() == 0)
			return;

		Log.d(TAG, data);

		List<PhoneMessage> msgs = parseMessage(data);
		mDevInfOp.onMessage(msgs);

		return;
	}

	// 断开和pc sync连接
	void disconnectDev() {
		setInterupt();

		try {
			if (mRunner != null) {
				Log.v(TAG, "waiting for thread to terminate");
				mRunner.interrupt();
				// Waits at most 3 seconds; mRunner is cleared afterwards even if the thread is
				// still running.
				mRunner.join(3000);
				mRunner = null;
			}
		} catch (InterruptedException e) {
			Log.v(TAG, "Interrupted waiting for thread to join", e);
			mRunner = null;
		}

		Log.d(TAG, "disconnectDev");
	}

	byte[] getDevInf() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// Asks for the x-obex/capability object with no name; null when sendGet fails, otherwise
		// the raw bytes, logged as default-charset text.
		if (sendGet(null, "x-obex/capability", output)) {
			byte[] data = output.toByteArray();

			if (data != null) {
				String str = new String(data);

				Log.d(TAG, str);

				return data;
			}
		}

		return null;
	}
}
