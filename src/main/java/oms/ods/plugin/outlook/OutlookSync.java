/*
 * Runs one SyncML session in which an in-process SyncMLServer and a local SyncMLClient exchange
 * messages as byte arrays. sync() has the server write an alert and hands it to the client. It
 * then loops: it takes the client's next request, lets the server answer it and passes the answer
 * back, until the server reports it is finished. connect() and isConnected() always return true,
 * so only the server's finished state, a cancel or an exception ends the loop.
 */
package oms.ods.plugin.outlook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import oms.ods.OdsLog;
import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.ISyncOperator;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.SyncMLServer;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

public class OutlookSync implements ISyncOperator {

    private static final String TAG = "OutlookSync";
    private String mPath;
    private int mSyncMode;
    private SyncMLServer mSyncmlServer;
    private SyncMLClient mSyncMLClient;
    private IServerSyncListener mSyncListener;
    private volatile boolean mCanceled;

    private boolean printLog = true;

    public OutlookSync(IServerSyncListener listener) {
        OdsLog.d(TAG, "ObexClientSyncMLServer");
        mSyncListener = listener;
        mSyncmlServer = new SyncMLServer(1, mSyncListener);
        mSyncMLClient = new SyncMLClient();
    }

    @Override
    public SyncEndResult sync(String path, int syncMode) {
        OdsLog.d(TAG, "sync");
        mPath = path;
        mSyncMode = syncMode;
        mSyncListener.setPhase(1);
        // 0: success, 1: aborted, 2: failed
        int endResult = 2;
        if (connect()) {
            try {
                ByteArrayOutputStream rspData = new ByteArrayOutputStream ();
                mSyncmlServer.sendServerAlert(mPath, mSyncMode, rspData);
                if (printLog)
                    OdsLog.d(TAG, "Send server alert:");
                mSyncListener.setPhase(2);
                // The first put starts the client's sync thread; each later put wakes the client
                // thread waiting in its transport for a response.
                sendPut(rspData.toByteArray());
                rspData.close();

                while (!mSyncmlServer.isFinished() && isConnected()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    // Blocks until the client posts a request or releases its semaphore without
                    // one; in that case nothing is written and data stays empty.
                    sendGet(data);
                    if (printLog) {
                        OdsLog.d(TAG, "Get xml:");
                        SyncmlXml.printXml(data.toByteArray());
                    }
                    rspData = new ByteArrayOutputStream();
                    mSyncmlServer.handleRequest(new ByteArrayInputStream(data
                            .toByteArray()), rspData);
                    data.close();
                    if (mCanceled) {
                        endResult = 1;
                        break;
                    }
                    if (printLog) {
                        OdsLog.d(TAG, "Put xml:");
                        SyncmlXml.printXml(rspData.toByteArray());
                    }
                    sendPut(rspData.toByteArray());
                    rspData.close();
                    // endResult becomes 0 only after a full round trip, so a loop that never runs
                    // a single pass leaves the failed value 2.
                    endResult = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mCanceled) {
                    endResult = 1;
                } else {
                    mSyncmlServer.abortSync();
                    endResult = 2;
                }
            } finally {
                mSyncmlServer.syncEnd();
                disconnect();
            }
            // Only the listener receives endResult; the value returned comes from the server's own
            // getEndResult.
            mSyncListener.endSync(endResult);
        }
        return mSyncmlServer.getEndResult();
    }

    private boolean connect() {
        return true;
    }

    private void disconnect() {
    }

    // Reads the next request produced by the local client.
    private void sendGet(ByteArrayOutputStream output) throws InterruptedException, IOException {
        byte[] data = mSyncMLClient.getClientRequest();
        if (data != null) {
            output.write(data);
        }
    }

    private boolean isConnected() {
        return true;
    }

    // Passes the server's data to the local client.
    private void sendPut(byte[] data) throws IOException {
        try {
            mSyncMLClient.handleRequest (new ByteArrayInputStream(data));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
        // The client is not told directly; the server's cancelSync and the flag checked after each
        // handled request stop the loop.
        mSyncmlServer.cancelSync();
    }

}
