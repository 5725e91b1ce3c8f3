/*
 * Runs the server side of a SyncML data synchronization session, one client message per
 * handleRequest call. SyncState keeps the current operator across calls. The first message of a
 * session gets an InitialOperator, which checks credentials and answers Put, Get and Alert. If
 * DeviceOperator.passInit reports success, later messages go to a SyncClientOperator. That
 * operator applies the client's Add, Delete and Replace items to the datastore, then sends the
 * server's own changes in batches bounded by size and count. IdManager numbers the response
 * commands and is reset per request. Cancel and abort flags set from outside take effect when the
 * state returns to none.
 */
package oms.ods.syncml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oms.ods.OdsLog;
import oms.ods.syncml.datastore.IServerDatastore;
import oms.ods.syncml.db.DatabaseOperator;
import oms.ods.syncml.db.SyncTables;
import oms.ods.syncml.server.exception.SyncServerStatusException;
import oms.syncml.ds.imp.tag.ICmdTag;
import oms.syncml.ds.imp.tag.ITag;
import oms.syncml.ds.imp.tag.TagAdd;
import oms.syncml.ds.imp.tag.TagAlert;
import oms.syncml.ds.imp.tag.TagAnchor;
import oms.syncml.ds.imp.tag.TagChal;
import oms.syncml.ds.imp.tag.TagDelete;
import oms.syncml.ds.imp.tag.TagGet;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMap;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagMeta;
import oms.syncml.ds.imp.tag.TagPut;
import oms.syncml.ds.imp.tag.TagReplace;
import oms.syncml.ds.imp.tag.TagResults;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagSync;
import oms.syncml.ds.imp.tag.TagSyncBody;
import oms.syncml.ds.imp.tag.TagSyncHdr;
import oms.syncml.ds.imp.tag.TagTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SyncMLServer {
    private static final String TAG = "SyncMLServer";
    
    /**
     * Receives phase numbers (4 when client changes arrive, 5 when server changes start), each
     * item sent to the client and the local change count. It is also passed to the datastore.
     */
    private IServerSyncListener mISyncListener;
    private  SyncState mSyncState;
    private  IdManager mIdManager;
    /**
     * Filled in over the session: the data path in handleAlert, then a result code (0 finished, 1
     * canceled, 2 aborted) and the saved log id at the end.
     */
    private SyncEndResult mEndResult;

    /**
     * Selects the datastore in enterSyncClientState and the user row whose uuid sendServerAlert
     * uses as alert source.
     */
    private int mServerDataStoreType;
    private boolean mSyncWithPhone;
    /**
     * Set only by getServerAlertMode and read by the next InitialOperator.handleAlert, so a
     * sendServerAlert call before the session decides whether the device operator is told to force
     * a slow sync.
     */
    private boolean mForceSlowSync;
    
    public SyncEndResult getEndResult() {
        return mEndResult;
    }
    
    private class IdManager {
        private int mMsgId;
        private int mCmdId;
        private String mSessionId;
        
        public void init() {
            mSessionId = Long.toString(System.currentTimeMillis());
            mMsgId = 0;
            mCmdId = 0;
        }
        
        public String nextMsgId() {
            ++mMsgId;
            return Integer.toString(mMsgId);
        }
        
        public String sessionId() {
            return mSessionId;
        }
        
        //////////////////////////////////////////////////
        // Every time for proc one request, resetCmdId() 
        // should be call before handleRequest().
        //////////////////////////////////////////////////
        public String nextCmdId() {
            // Pre-increment makes the first id after resetCmdId "1"; header statuses refer to the
            // header with the separate CmdRef "0".
            ++mCmdId;
            return Integer.toString(mCmdId);
        }

        public void resetCmdId() {
            mCmdId = 0;
        }
    }

    /**
     * One entry per client item in an Add, Delete or Replace: the item's source URI and the code
     * the datastore returned. Entries are later folded into grouped Status elements.
     */
    static final class SyncCmdItemStatus {
        String key;
        int status;

        SyncCmdItemStatus(String k, int s) {
            key = k;
            status = s;
        }
    }

    /**
     * A null mOperator means no session is active. handleRequest then starts an InitialOperator.
     * handleBodyEnd of that operator either moves to SyncClientOperator or back to none. syncEnd
     * and reset force the none state.
     */
    private class SyncState {
        private static final String TAG = "SyncMLServer.SyncState";

        private BaseOperator mOperator;
        private DeviceOperator mDeviceOperator;
        private IServerDatastore mDatastore;
        private boolean mSessionFinished;

        /**
         * Both flags are only set here and cleared in enterNoneState. mAborted is also read in
         * BaseOperator.handleRequest to suppress the response.
         */
        private boolean mCanceled;
        private boolean mAborted;

        /**
         * Byte budget for one server batch in putSyncItem, and the threshold handed to
         * LargeObjectUpload for deciding whether an item must be split.
         */
        private int mMaxMsgSize = 25600;

        public void cancelSync() {
            mCanceled= true;
        }

        public void abortSync() {
            mAborted = true;
        }

        public void syncEnd() {
            enterNoneState();
        }

        /**
         * The operator's abort and cancel hooks run before the datastore is released, because
         * SyncClientOperator's hooks call mDatastore.syncEnd. If both flags are set, both hooks
         * run, abort first. mSessionFinished goes back to false, so isFinished reports false
         * afterwards.
         */
        private void enterNoneState() {
            OdsLog.d(TAG, "enterNoneState");

            mSessionFinished = false;

            if (mOperator != null) {
                if (mAborted)
                    mOperator.abortSync();

                if (mCanceled)
                    mOperator.cancelSync();

                mOperator = null;
            }

            if (mDatastore != null)
                mDatastore.release();

            mDatastore = null;
            mDeviceOperator = null;
            mCanceled = false;
            mAborted = false;
        }

        /**
         * Needs mDeviceOperator, which handleRequest created for the InitialOperator. The current
         * request still finishes with the old operator's response objects, so the new operator
         * only handles the next message.
         */
        private void enterSyncClientState() {
            OdsLog.d(TAG, "enterSyncClientState");
            mOperator = new SyncClientOperator();

            mDatastore = mDeviceOperator.getDatastore(
                    mSyncWithPhone,
                    mServerDataStoreType, 
                    mISyncListener);
            mDatastore.prepareForSync();
        }

        /**
         * Command ids restart for every message. A new DeviceOperator, bound to the shared
         * database connection, is created only when a session starts, so its state lives as long
         * as the session.
         */
        public void handleRequest(InputStream is, OutputStream os) throws
                XmlPullParserException, IOException,
                SQLException, SyncServerStatusException {
            mIdManager.resetCmdId();

            if (mOperator == null) {
                mDeviceOperator = new DeviceOperator(
                        DatabaseOperator.instance().getConn());
                mOperator = new InitialOperator();
            }

            mOperator.handleRequest(is, os);
        }

        /**
         * handleRequest below is final and fixes the hook order for every message: handleHeader,
         * handleCmd for each body command in document order, handleBodyEnd, then addRspSyncBody
         * just before writing.
         */
        private abstract class BaseOperator {
            abstract void handleHeader() throws SQLException;

            abstract void handleBodyEnd();

            protected void addRspSyncBody() {
            }

            abstract void handleCmd(ITag cmd) throws SyncServerStatusException;

            protected void cancelSync() {
            }

            protected void abortSync() {
            }

            TagSyncHdr mReqSyncHdr;
            TagSyncBody mReqSyncBody;
            TagSyncHdr mRspSyncHdr;
            TagSyncBody mRspSyncBody;

            protected String mMsgID;
            protected boolean mFinal;

            /**
             * Mirrors the request header so the reply belongs to the same session and message.
             * Source and Target are swapped so the response is addressed back to the client.
             * Either side is skipped when the request lacks it.
             */
            private void createRspHeader() {
                mRspSyncHdr.VerDTD = mReqSyncHdr.VerDTD;
                mRspSyncHdr.VerProto = mReqSyncHdr.VerProto;
                mRspSyncHdr.SessionID = mReqSyncHdr.SessionID;
                mRspSyncHdr.MsgID = mReqSyncHdr.MsgID;

                if (mReqSyncHdr.Source != null) {
                    mRspSyncHdr.Target = new TagTarget(
                            mReqSyncHdr.Source.LocURI,
                            mReqSyncHdr.Source.LocName);
                }

                if (mReqSyncHdr.Target != null) {
                    mRspSyncHdr.Source = new TagSource(
                            mReqSyncHdr.Target.LocURI,
                            mReqSyncHdr.Target.LocName);
                }
            }

            /**
             * The whole body is parsed before any command is handled, so handlers see every
             * command of the message at once. A SyncServerStatusException from handleCmd leaves
             * the method before anything is written to os.
             */
            final void handleRequest(InputStream is, OutputStream os) 
                    throws
                    XmlPullParserException, IOException, SQLException,
                    SyncServerStatusException {
                OdsLog.d(TAG, "handleRequest");

                ClientRequest request = new ClientRequest(is);

                mRspSyncHdr = new TagSyncHdr();
                mRspSyncBody = new TagSyncBody();

                XmlPullParser parser = request.parser();
                // TagSyncHdr.parse expects the parser positioned on the SyncHdr start tag, which
                // these two nextTag calls reach; TagSyncBody.parse then continues from where the
                // header parse stopped.
                parser.nextTag(); // Skip SyncML tag
                parser.nextTag(); // SyncHdr start tag;

                mReqSyncHdr = new TagSyncHdr();
                mReqSyncHdr.parse(parser);

                mMsgID = mReqSyncHdr.MsgID;

                createRspHeader();
                handleHeader();

                mReqSyncBody = new TagSyncBody();
                mReqSyncBody.parse(parser);

                if (mReqSyncBody.BodyCmds != null) {
                    for (ITag cmd : mReqSyncBody.BodyCmds) {
                        handleCmd(cmd);
                    }
                }

                // The input is closed after the commands and before handleBodyEnd, which may
                // switch or end the state.
                request.close();

                // handleBodyEnd implementations read mFinal, so it must be stored first.
                mFinal = mReqSyncBody.Final;
                handleBodyEnd();

                // This is SyncState's flag. When it is set the operator's abort hook runs and no
                // response is written; the flag stays set until enterNoneState clears it.
                if (mAborted) {
                    abortSync();
                } else {
                    addRspSyncBody();

                    ServerResponse response = new ServerResponse();
                    response.begin(os);
                    response.write(mRspSyncHdr);
                    response.write(mRspSyncBody);
                    response.end();
                }

                // Only the request objects are dropped. The response header and body stay
                // referenced until the next message replaces them.
                mReqSyncHdr = null;
                mReqSyncBody = null;
            }
        }

        private class InitialOperator extends BaseOperator {
            private static final String TAG = "SyncMLServer.SyncState.InitialOperator";
            /**
             * Code from DeviceOperator.checkCred. 200 and 212 count as accepted in authAccepted;
             * any other value is echoed as the status of Get and Put.
             */
            private int mCredCheckResult;

            @Override
            void handleHeader() throws SQLException {
                checkCred();
            }

            @Override
            void handleBodyEnd() {
                if (mDeviceOperator.passInit())
                    enterSyncClientState();
                else
                    enterNoneState();
            }

            /**
             * The header Status refers to CmdRef "0". Any result other than 212 attaches a
             * basic-auth challenge in b64 format, 200 included. For example, a 401 result yields
             * Status 401 with a Chal, while 212 yields Status 212 alone.
             */
            private void checkCred() throws SQLException {
                mCredCheckResult = mDeviceOperator.checkCred(mReqSyncHdr);

                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, "0", "SyncHdr",
                        mReqSyncHdr.Source.LocURI, mReqSyncHdr.Target.LocURI,
                        mCredCheckResult);

                if (mCredCheckResult != 212) {
                    TagChal chal = new TagChal();
                    chal.Meta = new TagMeta();
                    chal.Meta.Type = "syncml:auth-basic";
                    chal.Meta.Format = "b64";

                    status.Chal = chal;
                }

                mRspSyncBody.addChild(status);
            }

            /**
             * Only the first item is read. Without accepted credentials no Results element is
             * produced and the Status carries the credential code. Otherwise a Results element
             * with the device info takes the lower command id and is added before the Status.
             */
            private void handleGet(TagGet getCmd) {
                int stValue = 200;
                TagItem item = getCmd.Items.get(0);

                if (!authAccepted()) {
                    stValue = mCredCheckResult;
                } else {
                    TagResults result = new TagResults();
                    result.CmdID = mIdManager.nextCmdId();
                    result.MsgRef = mReqSyncHdr.MsgID;
                    result.CmdRef = getCmd.CmdID;

                    TagMeta meta = new TagMeta();
                    result.Meta = meta;
                    meta.Type = "application/vnd.syncml-devinf+wbxml";

                    result.SourceRef = item.getSrcLocUri();

                    TagItem itemDevInfo = new TagItem();
                    result.addItem(itemDevInfo);

                    itemDevInfo.Source = new TagSource("./devinf11", null);
                    itemDevInfo.setData(DeviceInfo.getDevInfItemData());
                    mRspSyncBody.addChild(result);
                }

                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, getCmd.CmdID, getCmd.name(),
                        item.getSrcLocUri(), item.getTarLocUri(), stValue);
                mRspSyncBody.addChild(status);
            }

            private boolean authAccepted() {
                return ((mCredCheckResult == 212) || (mCredCheckResult == 200));
            }

            /**
             * The status code comes from DeviceOperator.handleAlert together with the forced
             * slow-sync flag. The returned Status echoes the client's anchor data in its item.
             * When the device operator accepts the alert, the server answers with its own Alert
             * carrying the chosen sync mode, with source and target swapped and a fresh Next
             * anchor.
             */
            private void handleAlert(TagAlert alert) {
                int statusValue = mDeviceOperator.handleAlert(alert, mForceSlowSync);
                mEndResult.path = mDeviceOperator.getLocalDataPath();
                
                TagItem item = alert.Item.get(0);
                TagItem statusItem = new TagItem();
                statusItem.setData(alert.getItemMetaAnchor());

                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, alert.CmdID, alert.name(),
                        item.getSrcLocUri(), item.getTarLocUri(), statusValue);
                status.addItem(statusItem);
                mRspSyncBody.addChild(status);

                if (mDeviceOperator.isAlertPass()) {
                    TagAlert mAlert = new TagAlert();
                    mAlert.CmdID = mIdManager.nextCmdId();
                    mAlert.Data = Integer.toString(mDeviceOperator.getSyncMode());

                    TagItem alertItem = new TagItem();
                    alertItem.Target = new TagTarget(item.getSrcLocUri(), null);
                    alertItem.Source = new TagSource(item.getTarLocUri(), null);

                    alertItem.Meta = new TagMeta();
                    alertItem.Meta.Anchor = new TagAnchor(null, genAnchorNext());

                    mAlert.addItem(alertItem);

                    mRspSyncBody.addChild(mAlert);
                }
            }

            /**
             * Produces a 16-character UTC timestamp in the pattern yyyyMMdd'T'HHmmss'Z'. Locale.US
             * keeps the digits ASCII whatever the default locale.
             */
            private String genAnchorNext() {
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMdd'T'HHmmss'Z'", Locale.US);
                TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
                sdf.setTimeZone(tz);

                return sdf.format(Calendar.getInstance().getTime());
            }

            /**
             * Only a Status is produced: 200 when credentials were accepted, otherwise the
             * credential code. The first item supplies the URIs.
             */
            private void handlePut(TagPut put) {
                int stValue = 200;

                TagItem item = put.Items.get(0);

                if (!authAccepted())
                    stValue = mCredCheckResult;

                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, put.CmdID, put.name(),
                        item.getSrcLocUri(), item.getTarLocUri(), stValue);
                mRspSyncBody.addChild(status);
            }

            /**
             * Statuses from the client are otherwise ignored here. A failed Alert status aborts
             * the message by propagating out of handleRequest with no response written.
             */
            private void handleStatus(TagStatus status) 
                    throws SyncServerStatusException {
                if ("Alert".equals(status.getCmd()) && !status.isSuccess()) {
                    // Alert failed
                    throw new SyncServerStatusException(status);    
                }
                
            }

            @Override
            public void handleCmd(ITag cmdTag) 
                    throws SyncServerStatusException {
                // Dispatch is by element name, so each cast relies on the parser creating the
                // matching tag class for that name.
                if ("Status".equals(cmdTag.name())) {
                    handleStatus((TagStatus)cmdTag);
                } else if ("Put".equals(cmdTag.name())) {
                    handlePut((TagPut)cmdTag);
                } else if ("Alert".equals(cmdTag.name())) {
                    handleAlert((TagAlert)cmdTag);
                } else if ("Get".equals(cmdTag.name())) {
                    handleGet((TagGet)cmdTag);
                } else {
                    OdsLog.d(TAG, "Unhandled cmd:" + cmdTag.name());
                }
            }
        }

        /**
         * Works in two phases across messages. It receives client changes until the client sends
         * Final or a message without changes. It then sends server changes (mSyncServer) until the
         * datastore runs out (mSyncFinish), and closes the session on the following message.
         */
        private class SyncClientOperator extends BaseOperator {
            private static final String TAG = "SyncMLServer.SyncState.SyncClientOperator";

            /**
             * Collects the chunks of one client item split with MoreData; it survives between
             * messages because the operator does.
             */
            private LargeObjectDownload mLargeObjectDown;
            /**
             * Server item being sent in parts; while unfinished, each response carries only its
             * next part.
             */
            private LargeObjectUpload mLargeObjectUp;

            /**
             * Item already taken from the datastore that did not fit the previous batch; it opens
             * the next batch.
             */
            private ISyncServerItem mNextSyncItem;

            /**
             * Created lazily per command type and emptied after each command's statuses are
             * emitted.
             */
            private List<SyncCmdItemStatus> mAddCmdItemStatus;
            private List<SyncCmdItemStatus> mDelCmdItemStatus;
            private List<SyncCmdItemStatus> mReplaceCmdItemStatus;

            /**
             * Reset to true by every header and cleared by any Add, Delete or Replace item. A
             * message with no changes therefore also starts the server phase.
             */
            private boolean mNoSyncClientData;

            private boolean mSyncServer;
            private boolean mSyncFinish;

            /**
             * Fixed allowance added to the size test in putSyncItem on top of the item sizes.
             */
            private static final int TAG_CODE_SIZE = 200;
            private static final int MAX_OPERATION_NUMBERS = 50; // 50 operations per
                                                          // msg

            @Override
            public void handleCmd(ITag cmdTag) 
                    throws SyncServerStatusException{
                if ("Status".equals(cmdTag.name())) {
                    handleStatus((TagStatus) cmdTag);
                } else if ("Sync".equals(cmdTag.name())) {
                    handleSync((TagSync) cmdTag);
                } else if ("Map".equals(cmdTag.name())) {
                    handleMap((TagMap) cmdTag);
                } else {
                    OdsLog.d(TAG, "Unhandled cmd:" + cmdTag.name());
                }
            }

            /**
             * Every map item is passed to the datastore, and a single Status 200 answers the whole
             * Map whatever the datastore did.
             */
            private void handleMap(TagMap map) {
                for(TagMapItem item: map.MapItem) {
                    mDatastore.handleMap(item);
                }
                
                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mMsgID, map.CmdID, map.name(), map.Source.LocURI,
                        map.Target.LocURI, 200);
                mRspSyncBody.addChild(status);
            }

            /**
             * Code 213 marks a chunk the client accepted while its item is still incomplete, so it
             * is not passed on. Every other Add, Delete or Replace status goes to the datastore,
             * and only a failed Alert throws.
             */
            private void handleStatus(TagStatus status) 
                    throws SyncServerStatusException {
                if ("Add".equals(status.getCmd())
                        || "Delete".equals(status.getCmd())
                        || "Replace".equals(status.getCmd())) {
                    if (status.getStatus() != 213) {
                        mDatastore.handleSyncingItemStatus(status);
                    }
                } else if ("Alert".equals(status.getCmd()) && !status.isSuccess()) {
                    // Alert failed
                    throw new SyncServerStatusException(status);
                }
            }

            /**
             * Items are keyed by source URI, the client's id, so their grouped status uses
             * SourceRefs.
             */
            public void handleAddItem(TagAdd add, TagItem item) {
                // Cleared before the chunk check, so even a partial item counts as client data.
                mNoSyncClientData = false;

                // A true result means the item was a chunk or a broken large object whose Status
                // is already in the response. The last good chunk returns false with the item now
                // holding the full data.
                if (handleLargeObjectDown(0, add.Meta, add.CmdID, item))
                    return;

                int status = mDatastore.addItem(item);

                if (mAddCmdItemStatus == null)
                    mAddCmdItemStatus = new LinkedList<SyncCmdItemStatus>();

                mAddCmdItemStatus.add(new SyncCmdItemStatus(
                        item.getSrcLocUri(), status));
            }

            /**
             * iscmdReplace is 0 for Add and 1 for Replace; it chooses the command name in the
             * statuses. Trace: item A arrives with MoreData, so a download starts and Status 213
             * is sent. A's last chunk arrives without MoreData; if the sizes match, A gets the
             * full data and false is returned. If a different item arrives while A is pending, A
             * is dropped with an Alert 223 naming A's source URI.
             */
            private boolean handleLargeObjectDown(int iscmdReplace, TagMeta meta,
                    String cmdId, TagItem item) {
                if ((mLargeObjectDown != null)
                        && !mLargeObjectDown.isSameItem(item)) {
                    // new large object comes
                    TagAlert mAlert = new TagAlert();
                    mAlert.CmdID = mIdManager.nextCmdId();
                    mAlert.Data = Integer.toString(223);

                    TagItem alertItem = new TagItem();
                    TagSource source = new TagSource();

                    source.LocURI = mLargeObjectDown.getSrcLocUri();
                    alertItem.Source = source;

                    mAlert.addItem(alertItem);

                    mRspSyncBody.addChild(mAlert);
                    mLargeObjectDown = null;
                }

                if (item.MoreData) {
                    // if large object
                    if (mLargeObjectDown == null) {
                        // The command's Meta is taken from the first chunk only; later chunks just
                        // add data.
                        mLargeObjectDown = new LargeObjectDownload(iscmdReplace, meta,
                                item);
                    }

                    mLargeObjectDown.addItem(item);

                    // Chunk statuses are keyed by the source URI alone; the target is left null.
                    TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                            mMsgID, cmdId,
                            (iscmdReplace == 0 ? "Add" : "Replace"),
                            item.getSrcLocUri(), null, 
                            213);
                    mRspSyncBody.addChild(status);

                    return true;
                } else {
                    if (mLargeObjectDown != null) {
                        mLargeObjectDown.addItem(item);

                        // A mismatch answers 424 for the command and discards the collected
                        // chunks, so nothing reaches the datastore.
                        if (!mLargeObjectDown.isSizeMatch()) {
                            TagStatus status = new TagStatus(
                                    mIdManager.nextCmdId(), mMsgID, cmdId,
                                    (iscmdReplace == 0 ? "Add" : "Replace"),
                                    item.getSrcLocUri(), null, 
                                    424);
                            mRspSyncBody.addChild(status);
                            mLargeObjectDown = null;
                            return true;
                        }

                        item.setData(mLargeObjectDown.getFullData());
                        mLargeObjectDown = null;
                    }
                }

                return false;
            }

            /**
             * Consecutive items with equal codes share one Status; a change of code emits the
             * current Status and starts another. Trace for codes 201, 201, 500, 201 on items a, b,
             * c, d: Status(201, a + b), Status(500, c), Status(201, d). Runs are not merged across
             * the whole list. When every code matched, mSourceRefs is set to null before the
             * Status is added.
             */
            public void handleAddItemEnd(TagAdd add) {
                if (mAddCmdItemStatus != null) {
                    TagStatus newStatus = null;
                    boolean sameStatus = true;

                    for (SyncCmdItemStatus s : mAddCmdItemStatus) {
                        if (newStatus == null) {
                            newStatus = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, add.CmdID, "Add", s.key, null,
                                    s.status);
                            continue;
                        }

                        if (s.status == newStatus.getStatus()) {
                            newStatus.addSrcRef(s.key);
                        } else {
                            // save & create another
                            mRspSyncBody.addChild(newStatus);
                            newStatus = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, add.CmdID, "Add", s.key, null,
                                    s.status);
                            sameStatus = false;
                        }
                    }

                    if (newStatus != null) {
                        if (sameStatus)
                            newStatus.mSourceRefs = null;

                        mRspSyncBody.addChild(newStatus);
                    }

                    // Unlike the Delete and Replace lists, this one is dropped, so the next Add
                    // item creates a new list.
                    mAddCmdItemStatus.clear();
                    mAddCmdItemStatus = null;
                }
            }

            /**
             * Deletes never go through the large-object path; each item is handed straight to the
             * datastore.
             */
            public void handleDeleteItem(TagDelete delete, TagItem item) {
                mNoSyncClientData = false;

                int status = mDatastore.deleteItem(item);

                if (mDelCmdItemStatus == null)
                    mDelCmdItemStatus = new LinkedList<SyncCmdItemStatus>();

                mDelCmdItemStatus.add(new SyncCmdItemStatus(item
                        .getSrcLocUri(), status));
            }

            /**
             * Same grouping as handleAddItemEnd. The list is cleared, not nulled, so it is reused
             * for the next command.
             */
            private void putSyncCmdStatus(List<SyncCmdItemStatus> itemStatus,
                    String Cmd, String CmdID) {
                // The list is null if no item of this kind ever arrived, and empty after an
                // earlier command. Either way a command with no items produces no Status.
                if (itemStatus != null) {
                    TagStatus newStatus = null;
                    boolean sameStatus = true;

                    for (SyncCmdItemStatus s : itemStatus) {
                        if (newStatus == null) {
                            newStatus = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, CmdID, Cmd, s.key, null, s.status);
                            continue;
                        }

                        if (s.status == newStatus.getStatus()) {
                            newStatus.addSrcRef(s.key);
                        } else {
                            mRspSyncBody.addChild(newStatus);
                            newStatus = new TagStatus(mIdManager.nextCmdId(),
                                    mMsgID, CmdID, Cmd, s.key, null, s.status);
                            sameStatus = false;
                        }
                    }

                    if (newStatus != null) {
                        if (sameStatus)
                            newStatus.mSourceRefs = null;

                        mRspSyncBody.addChild(newStatus);
                    }

                    itemStatus.clear();
                }
            }

            public void handleDeleteItemEnd(TagDelete del) {
                putSyncCmdStatus(mDelCmdItemStatus, "Delete", del.CmdID);
            }

            public void handleReplaceItem(TagReplace replace, TagItem item) {
                mNoSyncClientData = false;

                if (handleLargeObjectDown(1, replace.Meta, replace.CmdID, item))
                    return;

                int status = mDatastore.replaceItem(item);

                if (mReplaceCmdItemStatus == null)
                    mReplaceCmdItemStatus = new LinkedList<SyncCmdItemStatus>();

                mReplaceCmdItemStatus.add(new SyncCmdItemStatus(item
                        .getSrcLocUri(), status));
            }

            public void handleReplaceItemEnd(TagReplace replace) {
                putSyncCmdStatus(mReplaceCmdItemStatus, "Replace", replace.CmdID);
            }

            public void handleSync(TagSync sync) {
                // TODO: Check the sync source?
                mISyncListener.setPhase(4);

                // The Sync's own Status is added before the per-command statuses, so it precedes
                // them in the response. Commands inside the Sync are handled in order, and names
                // other than Add, Delete and Replace are skipped.
                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mMsgID, sync.CmdID, sync.name(), sync.Source.LocURI,
                        sync.Target.LocURI, 200);
                mRspSyncBody.addChild(status);

                if (sync.mSyncCmds != null) {
                    for (ITag cmd : sync.mSyncCmds) {
                        if ("Add".equals(cmd.name())) {
                            TagAdd add = (TagAdd)cmd;

                            if (add.items != null) {
                                for (TagItem item : add.items) {
                                    handleAddItem(add, item);
                                }
                            }

                            handleAddItemEnd(add);
                        } else if ("Delete".equals(cmd.name())) {
                            TagDelete delete = (TagDelete)cmd;

                            if (delete.items != null) {
                                for (TagItem item : delete.items) {
                                    handleDeleteItem(delete, item);
                                }
                            }

                            handleDeleteItemEnd(delete);
                        } else if ("Replace".equals(cmd.name())) {
                            TagReplace replace = (TagReplace)cmd;

                            if (replace.items != null) {
                                for (TagItem item : replace.items) {
                                    handleReplaceItem(replace, item);
                                }
                            }

                            handleReplaceItemEnd(replace);
                        }
                    }
                }
            }

            @Override
            void handleHeader() {
                // Assume no client changes until an item in this message proves otherwise.
                mNoSyncClientData = true;

                // Credentials were settled by InitialOperator, so every later header is answered
                // with 200.
                TagStatus status = new TagStatus(mIdManager.nextCmdId(),
                        mReqSyncHdr.MsgID, "0", "SyncHdr",
                        mReqSyncHdr.Source.LocURI, mReqSyncHdr.Target.LocURI,
                        200);
                mRspSyncBody.addChild(status);
            } 

            @Override
            protected void handleBodyEnd() {
                // Entered at most once per session: prepareSyncServer runs and the local change
                // count is reported to the listener.
                if (!mSyncServer && (mFinal || mNoSyncClientData)) {
                    mISyncListener.setPhase(5);
                    mSyncServer = true;
                    mDatastore.prepareSyncServer();
                    mISyncListener.setLocalNoc(mDatastore.getNoc());
                }
            }

            @Override
            protected void addRspSyncBody() {
                // Trace with 120 small server items: the first three responses in the server phase
                // carry 50, 50 and 20 items, and the third sets Final because the datastore ran
                // dry. The next client message takes the else branch, marks the session finished
                // and records result 0.
                if (mSyncServer) {
                    if (!mSyncFinish) {
                        putSync();

                        if (mSyncFinish)
                            mRspSyncBody.Final = true;
                    } else {
                        mRspSyncBody.Final = true;
                        mSessionFinished = true;
                        onSyncEnd();
                    }
                }
            }

            /**
             * 0 is normal end, 1 cancel, 2 abort, matching the code passed to mDatastore.syncEnd.
             */
            private void setEndResult(int result) {
                mEndResult.result = result;
                mEndResult.logId= mDeviceOperator.getSavedLogId();
            }
            
            private void onSyncEnd() {
                mDatastore.syncEnd(0);
                setEndResult(0);
            }

            @Override
            protected void cancelSync() {
                // The check covers a call after the datastore has already been cleared.
                if (mDatastore != null)
                    mDatastore.syncEnd(1);
                
                setEndResult(1);
            }

            @Override
            protected void abortSync() {
                if (mDatastore != null)
                    mDatastore.syncEnd(2);
                
                setEndResult(2);
            }

            /**
             * The Sync is added even with no commands in it, for example when the datastore has
             * nothing to send; Final is then set in the same response.
             */
            private void putSync() {
                TagSync sync = new TagSync();
                sync.CmdID = mIdManager.nextCmdId();
                sync.Target = new TagTarget(
                        mDeviceOperator.getDeviceSyncDataPath(), null);
                sync.Source = new TagSource(
                        mDeviceOperator.getSererSyncDataPath(), null);

                putSyncItem(sync);
                mRspSyncBody.addChild(sync);
            }

            /**
             * The first item of a batch, carried in mNextSyncItem, is always added; each further
             * item must pass the test at the loop end. With 1000-byte items, after k items the
             * test is 1000k + 1000 + 200 > 25600, which first holds at k = 25, so 25 items go per
             * message. With tiny items the count limit stops the batch at 50.
             */
            private void putSyncItem(TagSync sync) {
                final int maxMsgSize = mMaxMsgSize;
                int itemsSize = 0;
                int itemsNumber = 0;
                ICmdTag curTagCmd = null;

                do {
                    // A pending large object owns the whole response until its last part is sent;
                    // then normal items continue in the same call.
                    if (mLargeObjectUp != null) {
                        if (!mLargeObjectUp.isEnd()) {
                            mLargeObjectUp.upload(sync);
                            break;
                        }

                        mLargeObjectUp = null;
                    }

                    if (mNextSyncItem != null) {
                        // A large item is announced to the listener and recorded as sent when its
                        // first part goes out, and the batch ends there.
                        if (LargeObjectUpload.isLargeObject(mNextSyncItem
                                .getContent(), maxMsgSize)) {
                            // large object
                            mLargeObjectUp = new LargeObjectUpload(maxMsgSize);
                            mLargeObjectUp.setSyncItem(mNextSyncItem);

                            mISyncListener.sendToClient(mNextSyncItem.getCmd());

                            mLargeObjectUp.upload(sync);

                            mDatastore.putSentItem(mNextSyncItem);

                            mNextSyncItem = null;

                            break;
                        }

                        // Returns curTagCmd when the item joins the current command, otherwise a
                        // new command tag, which then gets its own id and is appended to the Sync.
                        ICmdTag tmpCmd = mNextSyncItem.getCmdTag(curTagCmd);
                        itemsSize += mNextSyncItem.getSize();
                        ++itemsNumber;

                        mISyncListener.sendToClient(mNextSyncItem.getCmd());
                        mDatastore.putSentItem(mNextSyncItem);

                        if (tmpCmd != curTagCmd) {
                            curTagCmd = tmpCmd;
                            curTagCmd.setCmdId(mIdManager.nextCmdId());
                            sync.addSyncCmd(curTagCmd);
                        }
                    }

                    // No further item ends the sending phase; otherwise the fetched item is kept
                    // and the size and count test decides whether it opens the next batch instead.
                    mNextSyncItem = mDatastore.getNextSyncItem();

                    if (mNextSyncItem == null) {
                        mSyncFinish = true;
                        break;
                    } else {
                        int nextItemSize = mNextSyncItem.getSize();

                        if ((itemsSize + nextItemSize + TAG_CODE_SIZE > maxMsgSize)
                                || (itemsNumber >= MAX_OPERATION_NUMBERS)) {
                            break;
                        }
                    }
                } while (true);
            }
        }
    }

    /**
     * No session exists yet; the first handleRequest starts one.
     */
    public SyncMLServer(int storeType, IServerSyncListener l) {
        mServerDataStoreType = storeType;
        mISyncListener = l;
        mSyncState = new SyncState();
        mIdManager = new IdManager();
        mEndResult = new SyncEndResult();
    }

    /**
     * Any pending cancel or abort is applied through the operator before the datastore is
     * released.
     */
    public void reset() {
        mSyncState.enterNoneState();
    }

    public void handleRequest(InputStream is, OutputStream os)
            throws XmlPullParserException, IOException,
            SQLException, SyncServerStatusException{
        mSyncState.handleRequest(is, os);
    }

    /**
     * Builds a server-initiated alert for one data path and writes it to os. It also resets
     * mForceSlowSync through getServerAlertMode. The alert source is the user uuid stored for this
     * datastore type.
     */
    public void sendServerAlert(String path, int syncMode, OutputStream os)
            throws IOException, SQLException {
        OdsLog.d(TAG, "Alert path:" + path);
        int alertMode = getServerAlertMode(syncMode);

        String source = SyncTables.User.getUuid(mServerDataStoreType, DatabaseOperator.instance().getConn());

        SyncMLAlert.SyncItem item = new SyncMLAlert.SyncItem(alertMode,
                1, path);
        SyncMLAlert.SyncItem items[] = { item };

        SyncMLAlert.AlertInfo info = new SyncMLAlert.AlertInfo(
                1.1,
                0, 0, 1,
                source, items,
                "sampleserver",
                "",
                "nonce");
        os.write(SyncMLAlert.buildAlert(info));
    }

    // Maps a sync mode to the server-alerted sync code sent to the client.
    private int getServerAlertMode(int syncMode) {
        // Reset on every call, so only mode 201 leaves it true. 200 and 201 both map to 206, 202
        // to 205 map to 207 to 210, and anything else falls back to 206; for example 203 gives
        // 208.
        mForceSlowSync = false;
        switch(syncMode) {
            case 200:
                return 206;

            case 201:
                mForceSlowSync = true;
                return 206;

            case 202:
                return 207;

            case 203:
                return 208;

            case 204:
                return 209;

            case 205:
                return 210;
        }

        return 206;
    }

    /**
     * True from the response that completes the session until enterNoneState clears it.
     */
    public boolean isFinished() {
        return mSyncState.mSessionFinished;
    }

    /**
     * Only raises a flag. The cancel result is recorded when syncEnd or reset brings the state to
     * none, and responses are still written meanwhile.
     */
    public void cancelSync() {
        mSyncState.cancelSync();
    }

    /**
     * Unlike cancel, this stops the next response from being written, since handleRequest checks
     * the flag after the body.
     */
    public void abortSync() {
        mSyncState.abortSync();
    }

    /**
     * Ends the session and releases the datastore; the next handleRequest starts again with an
     * InitialOperator.
     */
    public void syncEnd() {
        mSyncState.syncEnd();
    }

    /**
     * Read when the sync datastore is opened, so it must be set before the InitialOperator accepts
     * the session.
     */
    public void setSyncWithPhone(boolean syncWithPhone) {
        mSyncWithPhone = syncWithPhone;
    }
}
