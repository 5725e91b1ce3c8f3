package oms.ods.syncml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.obex.client.BaseObexClientImp;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

public class ObexClientSyncMLServer extends BaseObexClientImp implements
ISyncOperator {

	private static final String TAG = "ObexClientSyncMLServer";
	private String mPath;
	private IServerSyncListener mSyncListener;
	private static final byte[] MIME = "application/vnd.syncml+wbxml".getBytes();
	private static final byte[] TARGET = "SYNCML-SYNC".getBytes();
	private SyncMLServer mSyncmlServer;
	private boolean mCanceled;
	private boolean printLog = true;
	
	/**
	 * The store type is passed through to SyncMLServer, and phone mode is switched on before any
	 * sync.
	 */
	public ObexClientSyncMLServer(int storeType, IServerSyncListener listener) {
		super(TARGET, MIME);
		OdsLog.d(TAG, "ObexClientSyncMLServer");
		mSyncListener = listener;
		mSyncmlServer = new SyncMLServer(storeType, mSyncListener);
		mSyncmlServer.setSyncWithPhone(true);
	}
	
	@Override
	public SyncEndResult sync(String path, int dataType)
			throws IOException, SQLException, XmlPullParserException,
			SyncServerStatusException {
		OdsLog.d(TAG, "sync");
		// Starts as 2 so that a loop exiting without a single completed round trip still counts as
		// a failure.
		int endResult = 2;
		mPath = path;
		mSyncListener.setPhase(IServerSyncListener.PHASE_DATA_CONNECTION);
		mSyncListener.pleaseWaiting();
		if (connect("127.0.0.1", 3650)) {
			try {
				ByteArrayOutputStream rspData = new ByteArrayOutputStream();
				mSyncmlServer.sendServerAlert(mPath, dataType, rspData);
				if (printLog) {
					OdsLog.d(TAG, "Send server alert:");
				}
				
				mSyncListener.setPhase(IServerSyncListener.PHASE_INITIALIZATION);
				// Send alert
				if (sendPut(null, null, rspData.toByteArray())) {
					rspData.close();
					// Each round trip resets endResult to 0 only after the reply PUT succeeds.
					while (!mSyncmlServer.isFinished() && isConnected()) {
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						// Send GET for the next data.
						if (sendGet(null, null, data)) {
							if (printLog) {
								OdsLog.d(TAG, "Get xml:");
								SyncmlXml.printXml(data.toByteArray());
							}
							rspData = new ByteArrayOutputStream();
							mSyncmlServer.handleRequest(new ByteArrayInputStream(
									data.toByteArray()), rspData);
							
							// Cancellation is checked only after a request has been handled, so
							// the reply already built is not sent.
							if (mCanceled) {
								endResult = 1;
								mSyncmlServer.cancelSync();
								break;
							}
							if (printLog) {
								OdsLog.d(TAG, "Put xml:");
								SyncmlXml.printXml(rspData.toByteArray());
							}
							if (!sendPut(null, null, rspData.toByteArray())) {								
								endResult = 2;
								mSyncmlServer.abortSync();
								break;
							}
							rspData.close();
							endResult = 0;
						} else {
							endResult = 2;
							mSyncmlServer.abortSync();
							break;
						}
					}
					// Leaving the loop because the connection closed before the server finished is
					// turned into an abort with result 2.
					if (endResult == 0 && !mSyncmlServer.isFinished()) {
						endResult = 2;
						mSyncmlServer.abortSync();
					}
				} else {
					int error = getLastError();
					// A failed first PUT with OBEX error 195 is raised as a status-417 exception
					// for the Alert command; other errors fall through and end with endResult 2.
					if (195 == error) {
						TagStatus status = new TagStatus();
						status.setStatus(417);
						status.setCmd("Alert");
						throw new SyncServerStatusException(status);
					}
				}
			} finally {
				// Disconnecting and ending the server sync run even when an exception leaves the
				// loop.
				disconnect();
				mSyncmlServer.syncEnd();
			}

			mSyncListener.endSync(endResult);
			}  else {
				mSyncListener.endSync(2);
				}
		OdsLog.d(TAG, "sync end");
		// The returned value comes from the server, not from the local endResult, which goes only
		// to the listener.
		return mSyncmlServer.getEndResult();
	}
	
	@Override
	public void cancel() {
		// The flag is set before cancelSync so that the loop sees it after its current request.
		mCanceled = true;
		mSyncmlServer.cancelSync();
	}	
}
