/*
 * Runs the SyncML client library on its own thread and pairs it with the caller through two
 * semaphores, so the library's blocking transport becomes a put/get exchange. The first
 * handleRequest stores the server alert and starts a thread that parses it, picks the datastore
 * and runs DsOperator.sync. Each post from the library stores its body, releases mClientRequestSm
 * and waits on mServerResponseSm. The caller takes that body with getClientRequest and answers
 * through handleRequest, which releases mServerResponseSm. Failures caught in handleServerAlert
 * and runtime errors in the thread also release mClientRequestSm, so a waiting getClientRequest
 * wakes up and returns null.
 */
package oms.ods.plugin.outlook;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import oms.ods.OdsLog;
import oms.ods.syncml.SyncMLAlert;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IRequest;
import oms.syncml.ds.client.IResponse;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;
import oms.syncml.ds.client.imp.DsOperator;
import oms.syncml.ds.client.imp.SyncResponse;
import oms.syncml.ds.xml.SyncmlXml;

import org.xmlpull.v1.XmlPullParserException;

class SyncMLClient {
    private static final String TAG = "SyncMLClient";
    private Thread mSyncThread;
    private byte[] mClientRequest;
    private ByteArrayInputStream mServerResponse;
    private String mServerAlertPath;
    private int mServerAlertMode;
    /**
     * True until a sync thread starts, and set back to true when that thread ends, however it
     * ends.
     */
    private volatile boolean mFinished = true;
    private Semaphore mClientRequestSm;
    private Semaphore mServerResponseSm;
    private LocalSyncProfile mProfile;
    private String mAccountId;

    public boolean isFinished() {
        return mFinished;
    }

    SyncMLClient() {
        mServerResponseSm = new Semaphore(0);
        mClientRequestSm = new Semaphore(0);
    }

    public void handleRequest(ByteArrayInputStream request) throws XmlPullParserException, IOException {
        OdsLog.d(TAG, "handleRequest");
        //The first request is the server alert, we should use an thread to build response.
        mServerResponse = request;
        // mSyncThread is only ever assigned here, so only the first call on a given client starts
        // a thread; every later call just hands over a response.
        if(mSyncThread == null) {
            mSyncThread = new Thread(new SyncFunction());
            mFinished = false;
            mSyncThread.start();
        } else {
            //The remain requests are status, the same as syncml library.
            mServerResponseSm.release();
        }
    }
    private class SyncFunction implements Runnable{
        public void run() {
            try {
                handleServerAlert(mServerResponse);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // For example a database that cannot be opened; the release wakes OutlookSync.
                e.printStackTrace();
                mClientRequestSm.release();
            } finally {
                mFinished = true;
            }
        }
    }
    private void handleServerAlert(ByteArrayInputStream request) throws XmlPullParserException, IOException {
        OdsLog.d(TAG, "handleServerAlert");
        // available() on a ByteArrayInputStream is the count of unread bytes, so the whole alert
        // is read in one call.
        byte[] data = new byte[request.available()];
        request.read(data);

        SyncMLAlert.AlertInfo info = SyncMLAlert.parseAlert(data);
        // An alert that cannot be read, or one without sync items, ends the sync here; the
        // release wakes OutlookSync, which then gets no request. Below, only the first item,
        // Syncs[0], is used.
        if (info == null || info.getNum() == 0) {
            mClientRequestSm.release();
            return;
        }

        ObexTransport mTransport = new ObexTransport();

        String sourceURI = info.Server_ID;
        SyncMLAlert.SyncItem sitem = info.Syncs[0];
        mServerAlertPath = sitem.Server_URI;
        // Must run before LocalSyncProfile is built, since its constructor passes mAccountId on to
        // SyncProfile.
        setAccountId (mServerAlertPath);
        mServerAlertMode = sitem.getType();
        // A path matching none of the four URIs keeps 0 and therefore syncs contacts.
        int item = 0;
        if (mServerAlertPath.equals("./contacts")) {
            item = OutlookDefine.SYNC_ITEMS_INT_CONTACTS;
        } else if (mServerAlertPath.equals("./tasks")) {
            item = OutlookDefine.SYNC_ITEMS_INT_TASK;
        } else if (mServerAlertPath.equals("./event")) {
            item = OutlookDefine.SYNC_ITEMS_INT_CALENDAR;
        } else if (mServerAlertPath.equals("./notes")) {
            item = OutlookDefine.SYNC_ITEMS_INT_NOTE;
        }
        mProfile = new LocalSyncProfile (sourceURI, mTransport);
        DsOperator mSyncOperator = new DsOperator (mProfile, item);
        IDatastore src = null;
        src = mProfile.getDatastore (item, mListener);
        // Map the server alert code to the datastore sync mode.
        int syncMode = 201;
        // Any alert code outside 206 to 210 keeps 201; for example 207 becomes 202.
        switch (mServerAlertMode) {
            case 206:
                syncMode = 200;
                break;
            case 207:
                syncMode = 202;
                break;
            case 208:
                syncMode = 203;
                break;
            case 209:
                syncMode = 204;
                break;
            case 210:
                syncMode = 205;
                break;
            default:
                break;
        }
        src.setSyncMode(syncMode);
        try {
            mSyncOperator.sync (src);
            // Finish the datastore with the sync result.
            if (mProfile.isCanceled())
                src.syncEnd (1);
            else
                src.syncEnd (0);
        } catch (Exception e) {
            e.printStackTrace();
            src.syncEnd(2);
            // The release wakes a caller blocked in getClientRequest so it does not stay blocked
            // after the failure.
            mClientRequestSm.release();
        }
    }
    public void setAccountId(String path) {
        if (path != null) {
            // Keeps the text after the last slash, so "./contacts" gives "contacts"; a path
            // without a slash leaves the previous id in place.
            int last = path.lastIndexOf("/");
            if (last != -1) {
                mAccountId = path.substring (last+1, path.length ());
                OdsLog.d (TAG, "account id is "+mAccountId);
            }
        }
    }
    /**
     * Every callback is empty, so progress reported through this listener is dropped.
     */
    private ISyncListener mListener = new ISyncListener() {

        @Override
        public void analyzeDeviceItem() {
        }

        @Override
        public void checkingLocalData() {
        }

        @Override
        public void deletedOneItemOfAll() {
        }

        @Override
        public void endSync(int resultCode) {
        }

        @Override
        public void handleLocal() {
        }

        @Override
        public void handleServer(int serverNoc) {
        }

        @Override
        public void pleaseWaiting() {
        }

        @Override
        public void setCurrentDeviceSize(int itemsListSize) {
        }

        @Override
        public void setDeleteAllCount(int delAllCount) {
        }

        @Override
        public void setLocalNoc(int localNoc) {
        }

        @Override
        public void setPhase(int phase) {
        }

        @Override
        public void setServerNoc(int serverNoc) {
        }

    };
    public  void reset(){
        OdsLog.d (TAG,"reset");
        // Interrupting the thread makes a post blocked on mServerResponseSm return null.
        mSyncThread.interrupt();
    }
    public byte[] getClientRequest() throws InterruptedException {
        OdsLog.d (TAG, "getClientRequest");
        // Blocks until post, cancelSync or one of the error paths releases a permit.
        mClientRequestSm.acquire();
        OdsLog.d ("acquire thread id:", " "+Thread.currentThread().getId()+"count"+mClientRequestSm.availablePermits ());
        byte[] body = mClientRequest;
        // Clearing the body means a release without a new post yields null rather than the
        // previous request.
        mClientRequest = null;
        return body;
    }

    class ObexTransport implements ITransportAgent {
        public void shutDown() {
        }
        public IResponse post(IRequest request) throws DsException, IOException {
            OdsLog.d (TAG, "post");
            // Hand the request to the server side, then wait for its response.
            mClientRequest = request.getBody();
            SyncmlXml.printXml(mClientRequest);
            mClientRequestSm.release();
            OdsLog.d ("release thread id:", " "+Thread.currentThread().getId()+"count"+mClientRequestSm.availablePermits ());
            try {
                mServerResponseSm.acquire();
                // Reads the response that handleRequest stored just before releasing the permit.
                SyncResponse response = new SyncResponse(mServerResponse);
                mServerResponse = null;
                return response;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reached only when the wait is interrupted, as reset() does.
            return null;
        }
    }
    class LocalSyncProfile extends SyncProfile {
        private ITransportAgent mTransport;
        public LocalSyncProfile (String device_name, ITransportAgent transport) {
            // mAccountId is the enclosing client's field, set by setAccountId from the alert path.
            super (device_name, mAccountId);
            mTransport = transport;
        }

        /**
         * Overrides the base, whose getTransport returns null, so the library talks through
         * ObexTransport.
         */
        public ITransportAgent getTransport() throws DsException {
            return mTransport;
        }
    }
    public void cancelSync() {
        // Marks the profile canceled and wakes any caller blocked in getClientRequest;
        // handleServerAlert reads the flag to pass 1 to syncEnd.
        mProfile.cancelSync ();
        mClientRequestSm.release();
    }
}
