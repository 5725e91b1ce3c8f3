/*
 * Part of the phone stand-in: the phone's side of SyncML (TARGET SYNCML-SYNC). The first PUT is
 * the PC's server alert: unless the folder's settings say busy (then it is refused, FORBIDDEN),
 * the project's own SyncML client (DsOperator) starts on the alerted sync path over a
 * FolderDatastore. Then each GET answers the client's next message, each PUT hands the PC's reply
 * in, and DISCONNECT waits for the client to finish.
 */
package phone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;

import oms.ods.syncml.SyncMLAlert;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;

class SyncMLService extends ServerRequestHandler {
	/** Handed over in place of a message when the other side has ended. */
	private static final byte[] END = new byte[0];

	private final PhoneFolder mFolder;

	/** The client's messages, for the PC's GETs. */
	private final BlockingQueue<byte[]> mRequests = new LinkedBlockingQueue<byte[]>();

	/** The PC's replies, for the client. */
	private final BlockingQueue<byte[]> mReplies = new LinkedBlockingQueue<byte[]>();

	private Thread mClient;

	SyncMLService(PhoneFolder folder) {
		mFolder = folder;
	}

	@Override
	public int onPut(Operation operation) {
		try {
			byte[] body = operation.openInputStream().readAllBytes();
			if (mClient != null) {
				mReplies.add(body);
			} else if (Boolean.parseBoolean(mFolder.setting(PhoneFolder.BUSY))) {
				return ResponseCodes.OBEX_HTTP_FORBIDDEN;
			} else {
				SyncMLAlert.AlertInfo alert = SyncMLAlert.parseAlert(body);
				if (alert == null || alert.getNum() == 0) {
					return ResponseCodes.OBEX_HTTP_BAD_REQUEST;
				}
				start(alert);
			}
			return ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	@Override
	public int onGet(Operation operation) {
		try {
			byte[] request = mRequests.take();
			return request == END ? ResponseCodes.OBEX_HTTP_INTERNAL_ERROR : PhoneServer.send(operation, request);
		} catch (InterruptedException | IOException e) {
			return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
		}
	}

	@Override
	public void onDisconnect(HeaderSet request, HeaderSet reply) {
		if (mClient != null) {
			mReplies.add(END);
			try {
				mClient.join();
			} catch (InterruptedException e) {
				// the session is ending anyway
			}
		}
	}

	/** The alert code 206-210 asks the client for the mode 200, 202-205. */
	private void start(SyncMLAlert.AlertInfo alert) throws IOException {
		int code = alert.Syncs[0].getType();
		int mode = code == 206 ? 200 : code >= 207 && code <= 210 ? code - 5 : 201;
		IDatastore datastore = new FolderDatastore(mFolder, alert.Syncs[0].Server_URI, mode);
		Profile profile = new Profile(alert.Server_ID, mFolder.setting(PhoneFolder.SERIAL_NUMBER));
		mClient = new Thread(() -> {
			int result = 0;
			try {
				new DsOperator(profile, 0).sync(datastore);
			} catch (Exception e) {
				e.printStackTrace();
				result = 2;
			}
			datastore.syncEnd(result);
			mRequests.add(END);
		}, "PhoneSyncML");
		mClient.setDaemon(true);
		mClient.start();
	}

	/** The client's settings: the PC as its server, the phone's serial number as its device id. */
	private class Profile implements IProfile, ITransportAgent {
		private final String mServer;

		private final String mDevice;

		Profile(String server, String device) {
			mServer = server;
			mDevice = device;
		}

		public IResponse post(IRequest request) {
			mRequests.add(request.getBody());
			try {
				byte[] reply = mReplies.take();
				return reply == END ? null : new SyncResponse(new ByteArrayInputStream(reply));
			} catch (InterruptedException e) {
				return null;
			}
		}

		public void shutDown() {
		}

		public long getId() {
			return 0;
		}

		public String getUserName() {
			return "phone";
		}

		public String getPassword() {
			return "phone";
		}

		public String getServerUrl() {
			return mServer;
		}

		public ITransportAgent getTransport() {
			return this;
		}

		public IDeviceInfo getDeviceInfo() {
			return () -> mDevice;
		}

		public IDatastore getDatastore(int id, ISyncListener listener) {
			return null;
		}

		public void setInBackground(boolean inBack) {
		}

		public void stopSync() {
		}

		public boolean isCanceled() {
			return false;
		}

		public String proxyName() {
			return null;
		}

		public int proxyPort() {
			return 0;
		}

		public void cancelSync() {
		}
	}
}
