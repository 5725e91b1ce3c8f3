/*
 * Runs the client side of a sync session for one row of SYNC_SOURCES. It reads and writes that
 * row's anchor, name and remote URI, and keeps a per-source SYNC_RECORD table of record ids with
 * their last sync keys. prepareSync must run before getNoc or getNextSyncItem, because the change
 * source is created there. Outgoing items come from getNextSyncItem and are held in mPutItemsHash
 * after sending, so server statuses can be matched back by source URI and the record table changes
 * only for acknowledged items. Incoming add, replace and delete commands go to the Outlook
 * interface and the record table, and syncEnd stores the next anchor only when the result is 0.
 */
package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.sync.OrderedObjectSelection;
import oms.sync.SelectionComparor;
import oms.syncml.ds.client.IDatastore;
import oms.syncml.ds.client.ISyncClientItem;
import oms.syncml.ds.imp.tag.StatusValue;
import oms.syncml.ds.imp.tag.TagDataBinary;
import oms.syncml.ds.imp.tag.TagItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagStatus;
import oms.syncml.ds.imp.tag.TagTarget;
import oms.syncml.ds.imp.tag.devinfo.TagDevInf;

public class GeneralDatastore implements IDatastore
{
    private static final String TAG = "GeneralDatastore";
    /**
     * Set by setSyncMode and compared against fixed mode values in prepareSync and
     * RecordManager.prepareSync.
     */
    private int mSyncMode;
    private RecordManager recordManager;
    /**
     * Items sent to the server and not yet acknowledged, keyed by source location URI; a second
     * put with the same URI replaces the first entry.
     */
    private HashMap<String, ISyncClientItem> mPutItemsHash;
    private IOutlookInterface pim;
    private int mSyncSourceId;
    private Connection mConn;
    /**
     * Fixed in milliseconds at construction; getNextAnchor reports it and syncEnd persists it as
     * the last anchor when the session succeeds.
     */
    private long mNextAnchor;
    /**
     * Local-to-server id pairs gathered from incoming adds, returned by mappings until delMap or
     * RecordManager.reset clears them.
     */
    private List<TagMapItem> mMaps;

    /**
     * Every anchor, name and record query runs on conn, so it has to stay open for the datastore's
     * lifetime.
     */
    public GeneralDatastore(IOutlookInterface pimSync, Connection conn, int syncSourceId)
    {
        pim = pimSync;
        mConn = conn;
        mSyncSourceId = syncSourceId;

        recordManager = new RecordManager();
        mPutItemsHash = new HashMap<String, ISyncClientItem>();
        mMaps = new LinkedList<TagMapItem>();
        mNextAnchor = System.currentTimeMillis();
    }

    @Override
    public int getSyncMode()
    {
        return mSyncMode;
    }

    @Override
    public long getLastAnchor()
    {
        // Stays 0 when the source row is missing or the query fails, and setSyncMode reads 0 as a
        // source that was never synced.
        long syncKey = 0;
        try
        {
            PreparedStatement stat = mConn.prepareStatement("SELECT ANCHOR_LAST FROM SYNC_SOURCES WHERE (ID=?)");
            stat.setInt(1, mSyncSourceId);
            ResultSet result = stat.executeQuery();
            if (result.next())
            {
                syncKey = result.getLong(1);
            }
            result.close();
            stat.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return syncKey;
    }

    @Override
    public String getName()
    {
        // Null when no row has this id or the query fails; getServerUri follows the same pattern.
        String name = null;
        try
        {
            PreparedStatement stat = mConn.prepareStatement("SELECT NAME FROM SYNC_SOURCES WHERE (ID=?)");
            stat.setInt(1, mSyncSourceId);
            ResultSet result = stat.executeQuery();
            if (result.next())
            {
                name = result.getString(1);
            }
            result.close();
            stat.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return name;
    }

    @Override
    public long getNextAnchor()
    {
        return mNextAnchor;
    }

    @Override
    public String getServerUri()
    {
        String url = null;
        try
        {
            PreparedStatement stat = mConn.prepareStatement("SELECT REMOTE_URI FROM SYNC_SOURCES WHERE (ID=?)");
            stat.setInt(1, mSyncSourceId);
            ResultSet result = stat.executeQuery();
            if (result.next())
            {
                url = result.getString(1);
            }
            result.close();
            stat.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public void updateLastAnchor(long anchor)
    {
        try
        {
            // Touches only this source's row; with no matching row the update changes nothing and
            // raises no error.
            PreparedStatement insertStat = mConn.prepareStatement("UPDATE SYNC_SOURCES SET ANCHOR_LAST=? WHERE (ID=?)");
            insertStat.setLong(1, anchor);
            insertStat.setInt(2, mSyncSourceId);

            insertStat.executeUpdate();
            insertStat.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setSyncMode(int mode)
    {
        // 没有同步过的数据源，把200改为201
        if (200 == mode && getLastAnchor() == 0)
        {
            mSyncMode = 201;
        }
        else
        {
            // Any other mode, including 200 once a non-zero anchor is stored, is kept as given.
            mSyncMode = mode;
        }
    }

    @Override
    public int getNoc()
    {
        return recordManager.getNoc();
    }

    @Override
    public void prepareSync(TagDevInf serverInf)
    {
        // pim is initialised first because deleteAll and the change scan started in
        // RecordManager.prepareSync both go through it.
        pim.init();

        if (mSyncMode == 205)
        {
            // Mode 205 wipes local content here, and RecordManager.prepareSync then clears the
            // record table for the same mode.
            deleteAllContent();
        }

        recordManager.prepareSync(mSyncMode);
    }

    private void deleteAllContent()
    {
        pim.deleteAll();
    }

    @Override
    public void handleSyncingItemStatus(TagStatus status)
    {
        // 服务器回复没有ItemId，只有源数据的位置，只能根据源数据的位置来查找ItemId

        // 数据的状态可以是多种状态，即SrcRef不止一个
        if (status.getSrcRef() == null || status.getSrcRef().size() == 0)
        {
            // 没有Item时，Cmd跟Status的Cmd一样的已发送数据都算找到
            if (status.getItems() == null || status.getItems().size() == 0)
            {
                // setSyncingItemStatus removes the matched entry from mPutItemsHash, so iteration
                // cannot continue after a match; the scan restarts until a full pass matches
                // nothing. For example, three pending items with the status's command take four
                // passes.
                boolean tryAgain;

                do
                {
                    tryAgain = false;
                    for (ISyncClientItem item : mPutItemsHash.values())
                    {
                        if (ISyncClientItem.CMD_STRING[item.getCmd()].equals(status.getCmd()))
                        {
                            if (setSyncingItemStatus(status.getCmd(), item.getSrcLocUri(), status.getStatus()))
                            {
                                tryAgain = true;
                                break;
                            }
                        }
                    }
                }
                while (tryAgain);

                return;
            }

            // Each listed item carries the source URI of an acknowledged item, which is the key
            // used in mPutItemsHash.
            for (TagItem item : status.getItems())
            {
                setSyncingItemStatus(status.getCmd(), item.getSrcLocUri(), status.getStatus());
            }

            return;
        }
        // 数据的状态可以是多种状态，而同一种状态的数据可能不止一个
        if (status.getSrcRef() != null)
        {
            // Each reference is looked up on its own, and references with no pending item are
            // ignored.
            for (String src : status.getSrcRef())
            {
                setSyncingItemStatus(status.getCmd(), src, status.getStatus());
            }
        }
    }

    /**
     * Applies one server status to one pending item. On success the record table follows the
     * command: insert for Add, update for Replace, delete for Delete. A failed status leaves the
     * table alone. The return value tells whether the key was pending.
     */
    private boolean setSyncingItemStatus(String cmd, String key, int status)
    {
        ISyncClientItem item = mPutItemsHash.get(key);

        if (item != null)
        {
            if ("Add".equals(cmd))
            {
                if (StatusValue.isSuccess(status))
                {
                    // The stored hash is the sync key captured when the item was generated, so the
                    // record reflects the version actually sent.
                    insertRecord(key, item.getHash());
                }
            }
            else if ("Replace".equals(cmd))
            {
                if (StatusValue.isSuccess(status))
                {
                    try
                    {
                        updateRecord(key, item.getHash());
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if ("Delete".equals(cmd))
            {
                if (StatusValue.isSuccess(status))
                {
                    deleteRecord(key);
                }
            }

            // Removal happens for any command and any status, so each pending item is settled at
            // most once.
            mPutItemsHash.remove(key);

            return true;
        }

        return false;
    }

    @Override
    public void syncEnd(int result)
    {
        // Only result 0 advances the stored anchor, and pim is released in every case.
        if (result == 0)
        {
            updateLastAnchor(mNextAnchor);
        }

        pim.release();
    }

    private void insertRecord(String key, long hash)
    {
        recordManager.insert(key, hash);
    }

    private void updateRecord(String key, long hash) throws SQLException
    {
        recordManager.update(key, hash);
    }

    private void deleteRecord(String key)
    {
        recordManager.delete(key);
    }

    @Override
    public ISyncClientItem getNextSyncItem()
    {
        ISyncClientItem item = null;

        // Skips items whose isValid is false; null means the change source is exhausted.
        do
        {
            item = recordManager.getNextSync();

        }
        while (item != null && !item.isValid());

        return item;
    }

    @Override
    public void putSentItem(ISyncClientItem item)
    {
        // Keyed by source URI, the same key the server returns in SrcRef or in item source URIs.
        mPutItemsHash.put(item.getSrcLocUri(), item);
    }

    /**
     * Only binary payloads are parsed. Other data, a null parse result or any exception gives 500.
     * On success the new local id and its sync key are recorded, a mapping to the server's source
     * URI is queued, and 201 is returned.
     */
    @Override
    public int addItem(TagItem item)
    {
        int status = 500;

        BaseOutlookItemData id = null;

        try
        {
            if (item.getData() != null && item.getData() instanceof TagDataBinary)
            {
                byte[] data = ((TagDataBinary)item.getData()).data();
                id = pim.add(data);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = 500;
        }

        if (id == null)
        {
            status = 500;
        }
        else
        {
            status = 201;
            // 记录加
            recordManager.insert(id.getId(), id.getSyncKey());
            // Map加
            addMap(id.getId(), item.getSrcLocUri());
        }

        return status;
    }

    private void addMap(String localId, String serverId)
    {
        TagMapItem item = new TagMapItem();
        // Source holds the local id and Target the server id, pairing the server's item with the
        // id it received locally.
        item.Source = new TagSource(localId, null);
        item.Target = new TagTarget(serverId, null);

        mMaps.add(item);
    }

    @Override
    public List<TagMapItem> mappings()
    {
        return mMaps;
    }

    @Override
    public void delMap()
    {
        mMaps.clear();
    }

    /**
     * The target URI is used as the local key. The result is 200 when pim deletes the item and its
     * record row is dropped, 404 when pim returns false, and 500 when an exception is thrown.
     */
    @Override
    public int deleteItem(TagItem item)
    {
        int status = 500;
        boolean result = false;

        try
        {
            String key = item.getTarLocUri();

            result = pim.delete(key);
            if (result)
            {
                recordManager.delete(key);
                status = 200;
            }
            else
                status = 404;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Writes the new sync key after a successful update so the stored record matches the item as
     * now written. Non-binary data, a null result or an exception gives 500.
     */
    @Override
    public int replaceItem(TagItem item)
    {
        int status = 500;
        boolean replaceResult = false;

        try
        {
            if (item.getData() != null && item.getData() instanceof TagDataBinary)
            {
                String key = item.getTarLocUri();
                BaseOutlookItemData updateItem = pim.update(key, ((TagDataBinary)item.getData()).data());
                if (null != updateItem)
                {
                    recordManager.update(key, updateItem.getSyncKey());
                    status = 200;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Compares IdSyncKey values for OrderedObjectSelection: compareKey orders by id, and
     * compareHash treats equal sync keys as unchanged. Both cast their arguments, so only
     * IdSyncKey values may be passed.
     */
    private static class ClientSelectionComparor implements SelectionComparor
    {
        @Override
        public boolean compareHash(Object cur, Object pre)
        {
            if (((IdSyncKey)cur).syncKey.compareTo(((IdSyncKey)pre).syncKey) == 0)
            {
                return true;
            }

            return false;
        }

        @Override
        public int compareKey(Object cur, Object pre)
        {
            return ((IdSyncKey)cur).id.compareTo(((IdSyncKey)pre).id);
        }
    }

    /**
     * Supplies outgoing changes; RecordManager.prepareSync chooses the implementation for each
     * session.
     */
    private interface IFillModified
    {
        public ISyncClientItem getNext();

        public int getNumberOfChange();
    };

    /**
     * Wraps this source's SYNC_RECORD rows, each a record id with its last sync key in
     * LAST_MODIFY, and owns the change source for the session.
     */
    private class RecordManager
    {
        private IFillModified fillModified;

        public RecordManager()
        {

        }

        /**
         * Drops every stored record for this source and also clears the queued mappings.
         */
        public void reset() throws SQLException
        {
            PreparedStatement stat = mConn.prepareStatement("DELETE FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=?)");
            stat.setInt(1, mSyncSourceId);
            stat.executeUpdate();
            stat.close();

            mMaps.clear();
        }

        /**
         * SQL errors are printed and swallowed, so callers cannot tell whether the row was
         * written; delete behaves the same way.
         */
        public void insert(String id, long key)
        {
            try
            {
                PreparedStatement insertStat = mConn.prepareStatement(
                    "INSERT INTO SYNC_RECORD (SYNC_SOURCE_ID,RECORD_ID,LAST_MODIFY) VALUES (?,?,?)");
                insertStat.setInt(1, mSyncSourceId);
                insertStat.setString(2, id);
                insertStat.setLong(3, key);
                insertStat.executeUpdate();
                insertStat.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        public void delete(String id)
        {
            try
            {
                PreparedStatement insertStat = mConn
                    .prepareStatement("DELETE FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=? AND RECORD_ID=?)");
                insertStat.setInt(1, mSyncSourceId);
                insertStat.setString(2, id);
                insertStat.executeUpdate();
                insertStat.close();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Unlike insert and delete, this passes SQLException to the caller. setSyncingItemStatus
         * prints it, and replaceItem catches it through its general catch.
         */
        public void update(String id, long newHash) throws SQLException
        {
            PreparedStatement insertStat = mConn
                .prepareStatement("UPDATE SYNC_RECORD SET LAST_MODIFY=? WHERE (SYNC_SOURCE_ID=? AND RECORD_ID=?)");
            insertStat.setLong(1, newHash);
            insertStat.setInt(2, mSyncSourceId);
            insertStat.setString(3, id);
            insertStat.executeUpdate();
            insertStat.close();
        }

        public ISyncClientItem getNextSync()
        {
            return fillModified.getNext();
        }

        public int getNoc()
        {
            return fillModified.getNumberOfChange();
        }

        /**
         * Modes 201, 203 and 205 clear the record table first, so the following diff starts from
         * an empty record set. Modes 204 and 205 send nothing, and every other mode diffs current
         * items against the stored records. For example, mode 203 resets the table and then builds
         * SuperFillModified against an empty previous list.
         */
        public void prepareSync(int syncMode)
        {
            if (syncMode == 201 || syncMode == 203
                || syncMode == 205)
            {
                try
                {
                    reset();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

            if (syncMode == 204
                || syncMode == 205)
            {
                fillModified = new SuperNoFillModified();
            }
            else
            {
                fillModified = new SuperFillModified();
            }
        }

        /**
         * Computes every change once, at construction, by diffing pim's current ids and sync keys
         * against the stored records. getNext then hands the changes out in a fixed order:
         * deletes, then updates, then adds.
         */
        private class SuperFillModified implements IFillModified
        {
            // 得到上次同步记录的数据集合
            private List<IdSyncKey> getPreItmes()
            {
                List<IdSyncKey> currentItems = new LinkedList<IdSyncKey>();

                try
                {
                    // Sorted by RECORD_ID to match the id ordering that
                    // ClientSelectionComparor.compareKey uses.
                    PreparedStatement stat = mConn
                        .prepareStatement("SELECT RECORD_ID,LAST_MODIFY FROM SYNC_RECORD WHERE (SYNC_SOURCE_ID=?) ORDER BY RECORD_ID");
                    stat.setInt(1, mSyncSourceId);
                    ResultSet result = stat.executeQuery();
                    while (result.next())
                    {
                        // IdSyncKey is built from two strings here, so the LAST_MODIFY long
                        // written by insert and update is read back as text.
                        currentItems.add(new IdSyncKey(result.getString(1), result.getString(2)));
                    }
                    result.close();
                    stat.close();
                    stat = null;
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }

                return currentItems;
            }

            private List<IdSyncKey> mDeletedItems = new ArrayList<IdSyncKey>();
            private List<IdSyncKey> mAddedItems = new ArrayList<IdSyncKey>();
            private List<AbstractMap.SimpleEntry> mUpdatedItems = new ArrayList<AbstractMap.SimpleEntry>();
            private int mDeletedPos;
            private int mAddedPos;
            private int mUpdatedPos;

            /**
             * Runs when prepareSync creates this object, so getNoc and getNext reflect the items
             * as they were at that moment.
             */
            SuperFillModified()
            {
                List<IdSyncKey> currentItems = pim.getCurrentItems();
                List<IdSyncKey> previousItems = getPreItmes();
                OrderedObjectSelection selection = new OrderedObjectSelection(new ClientSelectionComparor());

                selection.selection(currentItems, previousItems);

                mDeletedItems = selection.getDeleted();
                mAddedItems = selection.getAdded();
                mUpdatedItems = selection.getModified();
            }

            @Override
            public ISyncClientItem getNext()
            {
                ISyncClientItem item = null;

                if (mDeletedPos < mDeletedItems.size())
                {
                    item = pim.genDeleteItem(mDeletedItems.get(mDeletedPos).id);
                    mDeletedPos++;
                }
                else if (mUpdatedPos < mUpdatedItems.size())
                {
                    // Each modified entry is a pair, and the IdSyncKey in its value supplies the
                    // id to resend.
                    item = pim.genUpdateItem(((IdSyncKey)mUpdatedItems.get(mUpdatedPos).getValue()).id);
                    mUpdatedPos++;
                }
                else if (mAddedPos < mAddedItems.size())
                {
                    item = pim.genAddItem(mAddedItems.get(mAddedPos).id);
                    mAddedPos++;
                }

                // Null after all three lists are used up, which ends the loop in getNextSyncItem.
                return item;
            }

            @Override
            public int getNumberOfChange()
            {
                // Counts the planned changes, for example 2 deleted, 1 updated and 3 added gives
                // 6; getNextSyncItem can hand out fewer if some items are not valid.
                return mDeletedItems.size() + mAddedItems.size() + mUpdatedItems.size();
            }
        }

        /**
         * Used for modes 204 and 205: it reports zero changes and yields nothing to send.
         */
        private class SuperNoFillModified implements IFillModified
        {
            SuperNoFillModified()
            {
            }

            @Override
            public ISyncClientItem getNext()
            {
                return null;
            }

            @Override
            public int getNumberOfChange()
            {
                return 0;
            }
        }
    }

}
