/*
 * Operations GeneralDatastore needs from an Outlook store: applying incoming payloads, listing
 * current ids with sync keys, building outgoing sync items, wiping content, and init before a
 * session with release at its end.
 */
package oms.ods.plugin.outlook.datastore;

import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.syncml.IdSyncKey;
import oms.syncml.ds.client.ISyncClientItem;

public interface IOutlookInterface
{
    BaseOutlookItemData add(byte[] data);

    BaseOutlookItemData update(String key, byte[] data);

    boolean delete(String key);

    List<IdSyncKey> getCurrentItems();

    ISyncClientItem genDeleteItem(String id);

    ISyncClientItem genAddItem(String id);

    ISyncClientItem genUpdateItem(String id);

    void deleteAll();

    void init();

    void release();
}
