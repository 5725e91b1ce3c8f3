/*
 * Implements IPimSyncInterface for one Outlook item type. An IOutlookOperator reads and writes
 * Outlook items, and an IOutlookDataComposer converts between those items and sync payload bytes.
 * Incoming data is parsed and then handed to the operator. Outgoing data is loaded and then
 * composed into a SyncServerItem tagged with mDataType. The connection is passed on only in
 * slowSyncAdd, where getSameObjId uses it for duplicate detection.
 */
package oms.ods.plugin.outlook.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oms.mapi.BaseOutlookItemData;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;
import oms.ods.syncml.datastore.IPimSyncInterface;
import oms.ods.syncml.datastore.SlowSyncAddResult;
import oms.ods.syncml.datastore.SyncServerItem;

public class GeneralOutlookPimSync implements IPimSyncInterface{
	private IOutlookOperator mOutlookOperator;
	private IOutlookDataComposer mDataOperator;
	private String mDataType;
	
	private Connection mConn;
	
	public GeneralOutlookPimSync(Connection conn,IOutlookOperator outlookOperator,IOutlookDataComposer dataOperator, String dataType){
		mConn = conn;
		mOutlookOperator = outlookOperator;
		mDataOperator = dataOperator;
		mDataType = dataType;
	}
	
	public String add(byte[] data) {
		BaseOutlookItemData obj = mDataOperator.parse(data);
		// A payload that cannot be parsed adds nothing and returns null instead of an id.
		if(obj == null) return null;
		obj = mOutlookOperator.add(obj);
		return obj.getId();
	}

	public boolean delete(String serverId) {
		// The operator's result is ignored, so this returns true even if nothing was deleted.
		mOutlookOperator.delete(serverId);
		return true;
	}

	public void deleteAll() {
		mOutlookOperator.deleteAll();
	}
	
	private ISyncServerItem addReplaceItem(String serverId,String deviceId, boolean add){
		byte data[] = null;
		BaseOutlookItemData item = mOutlookOperator.load(serverId);
		// If the item is no longer in Outlook, a SyncServerItem is still produced, with null data.
		if(item != null){
			data = mDataOperator.compose(item);
		}
		String srcId = null;
		// Only adds carry the server id as the source. Replaces carry the device id instead, and
		// adds pass a null device id.
		if(add) srcId = serverId;
		// 0 = add, 1 = replace
		return new SyncServerItem(srcId,deviceId,mDataType,add ? 0 : 1,data);
	}
	public ISyncServerItem genAddItem(String serverId) {
		return addReplaceItem(serverId,null,true);
	}

	public ISyncServerItem genDeleteItem(String deviceId) {
		// 2 = delete
		return new SyncServerItem(null,deviceId,mDataType,2, null);
	}

	public ISyncServerItem genUpdateItem(String serverId, String deviceId) {
		return addReplaceItem(serverId,deviceId,false);
	}

	public List<IdSyncKey> getCurSyncKeys() throws SQLException {
		return mOutlookOperator.getCurSyncKeys();
	}

	public String getSyncKey(String serverId) throws SQLException {
		return mOutlookOperator.getSyncKey(serverId);
	}

	public void init() {
		mOutlookOperator.init();
	}

	public void release() {
		mOutlookOperator.release();
	}

	public SlowSyncAddResult slowSyncAdd(byte[] data, int syncSourceId) {
		SlowSyncAddResult result = new SlowSyncAddResult();
		// Action 3 remains, with no id, when the payload cannot be parsed or the add returns null.
		result.action = 3;
		BaseOutlookItemData obj = mDataOperator.parse(data);
		if(obj != null){
			String curId = mOutlookOperator.getSameObjId(obj, mConn, syncSourceId);
			if(curId != null){
				// an identical item already exists
				result.action = 2;
				result.id = curId.toString();
			}else{
				// With no match, the item is created and action 0 is reported with its new id.
				BaseOutlookItemData addedItem = mOutlookOperator.add(obj);
				if(addedItem != null){
					result.id = addedItem.getId();
					result.action = 0;
				}
			}
		}
		return result;
	}

	public boolean update(String serverId, byte[] data) {
		BaseOutlookItemData item = mDataOperator.parse(data);
		if(item != null){
			mOutlookOperator.update(serverId, item);
		}
		// Returns true whether or not the payload parsed and the update ran.
		return true;
	}
	
	
}
