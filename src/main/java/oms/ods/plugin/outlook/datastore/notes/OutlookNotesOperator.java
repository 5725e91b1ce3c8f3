/*
 * Adapts the generic item operator calls to a NotesOutlookOperator, casting each item to
 * OutlookNoteItem. getSameObjId looks for an existing Outlook note that equals an incoming one. It
 * first searches Outlook for notes with the same subject and content. It then drops the ids
 * already mapped for the sync source in the MAP table, read through the caller's connection.
 * Finally it returns the first remaining note whose compareTo gives 0.
 */
package oms.ods.plugin.outlook.datastore.notes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookNoteItem;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.IdSyncKey;

/**
 * OutlookNotesOperator provides the data operator for note data.
 */
public class OutlookNotesOperator implements IOutlookOperator {

    private NotesOutlookOperator op;

    /**
     * Sole constructor.
     */
    public OutlookNotesOperator() {
        super();
        op = new NotesOutlookOperator();
    }

    @Override
    public BaseOutlookItemData add(BaseOutlookItemData data) {
        op.addItemOutlook((OutlookNoteItem) data);
        return data;
    }

    @Override
    public boolean delete(String id) {
        return op.deleteItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData load(String id) {
        return op.getItemOutlook(id);
    }

    @Override
    public BaseOutlookItemData update(String id, BaseOutlookItemData data) {
        OutlookNoteItem item = (OutlookNoteItem) data;
        op.modifyItemOutlook(id, item);
        return item;
    }

    @Override
    public void deleteAll() {
        op.deleteAllItemsInOutlook();
    }

    @Override
    public void init() {
        op.initFolder();
    }

    @Override
    public void release() {
        op.releaseFolder();
    }

    @Override
    public List<IdSyncKey> getCurSyncKeys() {
        return op.getCurrentItemsInOutlook();
    }

    @Override
    public String getSyncKey(String serverId) {
        return op.getItemSyncKey(serverId);
    }

    @Override
    public String getSameObjId(BaseOutlookItemData obj, Connection conn,
            int syncSourceId) {
        String result = null;
        OutlookNoteItem parentItem = (OutlookNoteItem) obj;
        String[] ids = op.search(parentItem);
        // A null or empty search result returns null at once, before any database access.
        if (ids == null || ids.length <= 0)
            return result;
        ArrayList<String> currentIds = new ArrayList<String>(ids.length);
        for (String tempId : ids) {
            currentIds.add(tempId);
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
            while (rs.next()) {
                // Each MAP row removes at most one occurrence of its SERVER_ITEM_ID from the
                // candidates.
                currentIds.remove(rs.getString(1));
            }
            rs.close();
            stat.close();
            // Candidates are checked in sorted order, so when several unmapped notes compare equal
            // the lowest id is returned.
            for (String id : currentIds) {
                OutlookNoteItem item = op.getItemOutlook(id);
                // Here the incoming note is the receiver of compareTo, the reverse of the order
                // used for contacts.
                if (parentItem.compareTo(item) == 0) {
                    result = id;
                    break;
                }
            }
        } catch (SQLException e) {
            // A database failure is reported to the caller rather than treated as no matching
            // note.
            throw new RuntimeException(e);
        }
        // A null result means no unmapped equal note was found.
        return result;
    }

}
