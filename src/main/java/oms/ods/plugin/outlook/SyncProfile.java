/*
 * Supplies the SyncML client library with profile data and the datastore for a sync item.
 * getDatastore opens or reuses the shared OutlookDatabaseOperator connection and returns the
 * contacts, calendar, tasks or notes datastore built on it. Fields without an assignment in this
 * class, such as url, apn, id and the proxy settings, keep Java defaults, so their getters return
 * null or 0. Cancelling sets a flag and shuts down a transport agent only when one is held.
 */
package oms.ods.plugin.outlook;

import oms.ods.plugin.outlook.datastore.calendar.OutlookCalendarInterface;
import oms.ods.plugin.outlook.datastore.contacts.OutlookContactsInterface;
import oms.ods.plugin.outlook.datastore.notes.OutlookNotesInterface;
import oms.ods.plugin.outlook.datastore.tasks.OutlookTasksInterface;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.IDeviceInfo;
import oms.syncml.ds.client.IProfile;
import oms.syncml.ds.client.ISyncListener;
import oms.syncml.ds.client.ITransportAgent;
import oms.syncml.ds.client.imp.DsException;

class SyncProfile implements IProfile {
    private String user = "a";
    private String passwd = "a";
    private String url;
    private String apn;
    private long id;
    private String device_name;
    private String proxyName;
    private int proxyPort;
    private ITransportAgent mTransportAgent;
    private IDeviceInfo mDeviceInfo;
    private boolean mCancelSync;
    private boolean mInBackground;

    private static final int COLUMN_INDEX_PROFILE_ACCOUNT_USER = 1;
    private static final int COLUMN_INDEX_PROFILE_ACCOUNT_PASSWD = 2;
    private static final int COLUMN_INDEX_PROFILE_SERVER_URL = 3;
    private static final int COLUMN_INDEX_PROFILE_APN = 4;
    private static final int COLUMN_INDEX_SOURCE_ID = 0;
    private static final int COLUMN_INDEX_SOURCE_SYNC_ITEM = 1;
    private String mAccountId;
    public SyncProfile (String device_name, String accountId) {
        this.device_name  = device_name;
        mAccountId = accountId;
    }
    @Override
    public String getUserName() {
        return user;
    }

    @Override
    public String getPassword() {
        return passwd;
    }

    @Override
    public String getServerUrl() {
        // The server URL is the device name passed in, which SyncMLClient takes from the alert's
        // Server_ID.
        return device_name;
    }

    public String getApn() {
        return apn;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public IDatastore getDatastore(int typeIndex, ISyncListener listener) {
            switch (typeIndex) {
            case OutlookDefine.SYNC_ITEMS_INT_CONTACTS:
                // instance() throws a RuntimeException when the database cannot be opened, and
                // SyncMLClient's sync thread catches it.
                return OutlookContactsInterface.datastore(OutlookDatabaseOperator.instance ().getConn ());
            case OutlookDefine.SYNC_ITEMS_INT_CALENDAR:
                return OutlookCalendarInterface.datastore(OutlookDatabaseOperator.instance ().getConn ());
            case OutlookDefine.SYNC_ITEMS_INT_TASK:
                return OutlookTasksInterface.datastore(OutlookDatabaseOperator.instance ().getConn ());
            case OutlookDefine.SYNC_ITEMS_INT_NOTE:
                return OutlookNotesInterface.datastore (OutlookDatabaseOperator.instance ().getConn ());
            }
            return null;
    }

    @Override
    public ITransportAgent getTransport() throws DsException {
        // SyncMLClient's LocalSyncProfile overrides this to supply its own transport.
        return null;
    }

    @Override
    public void stopSync() {
        if (this.mTransportAgent != null) {
            this.mTransportAgent.shutDown();
        }
    }

    @Override
    public void cancelSync() {
        // isCanceled reports this flag, and SyncMLClient uses it to finish the datastore with
        // result 1.
        this.mCancelSync = true;
        if (this.mTransportAgent != null) {
            this.mTransportAgent.shutDown();
        }
    }

    @Override
    public boolean isCanceled() {
        return this.mCancelSync;
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.mInBackground = inBackground;

    }

    @Override
    public String proxyName() {
        return proxyName;
    }

    @Override
    public int proxyPort() {
        return proxyPort;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        // A new DeviceInfo is built on each call.
        return new DeviceInfo();
    }

}
