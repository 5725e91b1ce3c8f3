/*
 * Lower-level Outlook store that works on parsed item objects rather than bytes: it adds, updates,
 * deletes, loads and wipes items, lists every id with its sync key, and looks up one item's sync
 * key.
 */
package oms.ods.plugin.outlook.datastore;

import java.sql.Connection;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;

public interface IOutlookOperator
{
    BaseOutlookItemData add(BaseOutlookItemData data);

    BaseOutlookItemData update(String key, BaseOutlookItemData data);

    boolean delete(String itemId);

    BaseOutlookItemData load(String id);

    void deleteAll();

    void init();

    void release();

    // 获取当前所有数据的ID与同步标识
    List<IdSyncKey> getCurSyncKeys();

    // 获取指定ID数据的同步标识
    String getSyncKey(String id);

    String getSameObjId(BaseOutlookItemData contact, Connection conn, int syncsourceid);

}
