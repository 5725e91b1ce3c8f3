/*
 * Bridges the datastore's byte-level calls to an Outlook item store. Incoming payloads are parsed
 * by the composer into item objects and passed to the operator. Outgoing items are loaded from the
 * operator, composed back to bytes and wrapped in OutlookSyncItem objects tagged with the
 * configured data type. Subclasses supply the operator, composer and type, and getSyncSourceId
 * finds a source row by its type.
 */
package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.syncml.ds.client.ISyncClientItem;

public abstract class GeneralOutlookPimInterface implements IOutlookInterface
{
    private IOutlookOperator pim;
    private IOutlookDataComposer vdata;
    private String mDataType;

    public GeneralOutlookPimInterface(IOutlookOperator pim, IOutlookDataComposer vdata, String dateType)
    {
        this.pim = pim;
        this.vdata = vdata;
        mDataType = dateType;
    }

    @Override
    public BaseOutlookItemData add(byte[] data)
    {
        BaseOutlookItemData id = null;
        // A payload the composer cannot parse gives null, which addItem turns into a failure
        // status.
        BaseOutlookItemData contact = vdata.parse(data);

        if (contact != null)
        {
            id = pim.add(contact);
        }

        return id;
    }

    @Override
    public BaseOutlookItemData update(String key, byte[] data)
    {
        BaseOutlookItemData contact = vdata.parse(data);
        if (contact != null)
        {
            return pim.update(key, contact);
        }
        return null;
    }

    @Override
    public boolean delete(String key)
    {
        return pim.delete(key);
    }

    public String getItemHash(String id)
    {
        return pim.getSyncKey(id);
    }

    @Override
    public ISyncClientItem genAddItem(String id)
    {
        return addReplaceItem(id, true);
    }

    @Override
    public ISyncClientItem genDeleteItem(String id)
    {
        // DeleteItem可以仅留下ID就可以，没有必要取出数据出来
        OutlookSyncItem item = new OutlookSyncItem(id, null, mDataType, 2, null, 0);

        return item;
    }

    @Override
    public ISyncClientItem genUpdateItem(String id)
    {
        return addReplaceItem(id, false);
    }

    /**
     * Shared by add and update, using command 0 for add and 1 for update. If the id no longer
     * loads, the item is still built, with null data and hash 0.
     */
    private ISyncClientItem addReplaceItem(String id, boolean add)
    {
        long hash = 0;
        byte[] vcard = null;
        BaseOutlookItemData contact = pim.load(id);

        if (contact != null)
        {
            hash = contact.getSyncKey();
            vcard = vdata.compose(contact);
        }

        return new OutlookSyncItem(id, null, mDataType, add ? 0 : 1,
            vcard, hash);
    }

    protected static int getSyncSourceId(Connection conn, int type)
    {
        // Returns 0 when no source has this type or the query fails; when several rows match, the
        // first one returned is used.
        int id = 0;
        try
        {
            PreparedStatement stat = conn.prepareStatement("SELECT ID FROM SYNC_SOURCES WHERE (SYNC_SOURCE_TYPE=?)");
            stat.setInt(1, type);
            ResultSet result = stat.executeQuery();
            if (result.next())
            {
                id = result.getInt(1);
            }
            result.close();
            stat.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return id;
    }

    @Override
    public void deleteAll()
    {
        pim.deleteAll();
    }

    @Override
    public void init()
    {
        pim.init();
    }

    @Override
    public void release()
    {
        pim.release();
    }

    @Override
    public List<IdSyncKey> getCurrentItems()
    {
        return pim.getCurSyncKeys();
    }
}
