/*
 * Adapts the sync layer's generic item operator calls to a ContactsOutlookOperator, casting each
 * incoming item to OutlookContactItem and passing ids straight through. Only getSameObjId has
 * logic of its own. It looks for an Outlook contact that equals an incoming one and is not yet
 * mapped to a device item, reading the MAP table through the caller's JDBC connection. The
 * oneNameField flag is fixed at construction and decides whether the candidates come from a field
 * search or from every current contact.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookContactItem;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

/**
 * OutlookContactsOperator provides the data operator for contact data.
 */
public class OutlookContactsOperator implements IOutlookOperator {

    private ContactsOutlookOperator operator;
    /**
     * When true, getSameObjId skips the search and compares against every contact in the folder,
     * so matching rests on compareTo alone.
     */
    private boolean oneNameField;

    /**
     * Sole constructor.
     *
     * @param oneNameField - if there is a single name field on the phone
     */
    public OutlookContactsOperator(boolean oneNameField) {
        super();
        this.oneNameField = oneNameField;
        operator = new ContactsOutlookOperator();
    }

    @Override
    public BaseOutlookItemData add(BaseOutlookItemData data) {
        OutlookContactItem tempData = (OutlookContactItem) data;
        operator.addItemOutlook(tempData);
        return data;
    }

    @Override
    public boolean delete(String id) {
        return operator.deleteItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData load(String id) {
        return operator.getItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData update(String id, BaseOutlookItemData data) {
        OutlookContactItem item = (OutlookContactItem) data;
        operator.modifyItemOutlook(id, item);
        return item;
    }

    @Override
    public void deleteAll() {
        operator.deleteAllItemsInOutlook();
    }

    @Override
    public void init() {
        operator.initFolder();
    }

    @Override
    public void release() {
        operator.releaseFolder();
    }

    @Override
    public List<IdSyncKey> getCurSyncKeys() {
        return operator.getCurrentItemsInOutlook();
    }

    @Override
    public String getSyncKey(String serverId) {
        return operator.getItemSyncKey(serverId);
    }

    @Override
    public String getSameObjId(BaseOutlookItemData obj, Connection conn,
            int syncSourceId) {
        // Stays null when no unmapped contact compares equal, which tells the caller there is no
        // existing match.
        String result = null;
        OutlookContactItem parentItem = (OutlookContactItem) obj;
        ArrayList<String> currentIds;
        if (!oneNameField) {
            String[] ids = operator.search(parentItem);
            currentIds = new ArrayList<String>(ids.length);
            for (String tempId : ids) {
                currentIds.add(tempId);
            }
        } else {
            List<IdSyncKey> keys = operator.getCurrentItemsInOutlook();
            currentIds = new ArrayList<String>(keys.size());
            for (IdSyncKey tempKey : keys) {
                // Only the id of each key is kept and the sync keys themselves are dropped, so
                // both branches yield the same kind of candidate list.
                currentIds.add(tempKey.id);
            }
        }
        // remove the ids that are already mapped
        Collections.sort(currentIds);
        String query = "SELECT SERVER_ITEM_ID FROM MAP WHERE (DEVICE_SYNC_SOURCE_ID=?)";
        PreparedStatement stat;
        ResultSet rs;
        try {
            stat = conn.prepareStatement(query);
            stat.setInt(1, syncSourceId);
            rs = stat.executeQuery();
            // Each row removes at most one occurrence of its SERVER_ITEM_ID, so each id already
            // mapped for this sync source drops out of the candidates.
            while (rs.next()) {
                currentIds.remove(rs.getString(1));
            }
            rs.close();
            stat.close();
            // The remaining candidates are loaded and compared in sorted order, because removal
            // keeps the order set by the sort. The first one whose compareTo returns 0 wins, so
            // when several unmapped contacts are equal the lowest id is returned.
            for (String id : currentIds) {
                OutlookContactItem item = operator.getItemOutlook(id);
                if (item.compareTo(parentItem) == 0) {
                    result = id;
                    break;
                }
            }
        } catch (SQLException e) {
            // A database failure is reported to the caller rather than treated as no matching
            // contact.
            throw new RuntimeException(e);
        }
        return result;
    }

}
