/*
 * Adapts a record store (pim) and a converter between item bytes and objects (mVdataOperator) to
 * sync operations. Incoming data is parsed, then added, matched or updated in the store; outgoing
 * add and replace items load a record by numeric id and compose it back to bytes. Sync keys come
 * from the table named at construction, read by integer ID. SQL failures are printed and reported
 * as null, false or a default result rather than thrown.
 */
package oms.ods.syncml.datastore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oms.ods.syncml.ISyncServerItem;
import oms.ods.syncml.IdSyncKey;

/**
 * 创建一个通用的同步数据处理对象
 * 
 * 同步数据最好都继承这个对象
 * 
 */
public abstract class GeneralPimSync implements IPimSyncInterface {
	private IVDataOperator mVdataOperator;

	private String mSyncKeyTableName;

	private String mDataType;

	private Connection mConn;

	private IPimOperator pim;

	public GeneralPimSync(Connection conn,String syncKeyTableName,IPimOperator pim,IVDataOperator vdataOperator,String dateType){
		mConn = conn;
		mSyncKeyTableName = syncKeyTableName;

		this.pim = pim;
		mDataType = dateType;
		mVdataOperator = vdataOperator;
	}


	public String add(byte[] newDatas) {
		int id=0;
		try {
			Object obj = mVdataOperator.parse(newDatas);
			if(obj!=null){
				id=pim.add(obj);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A zero id, from a parse that gave null or a failed insert, comes back as null.
		return toStringId(id);
	}
	
	private static String toStringId(int id) {
		if (id == 0) {
			return null;
		} else {
			return Integer.toString(id);
		}
	}

	public SlowSyncAddResult slowSyncAdd(byte[] data, int syncState) {
		SlowSyncAddResult result = new SlowSyncAddResult();
		// Action 3 stays when parsing yields nothing or SQL fails; a new record gives 0, a match
		// with Status 1 is updated and gives 1, Status 2 gives 4, and any other status gives 2.
		result.action = 3;

		try {
			Object obj = mVdataOperator.parse(data);
			if (obj != null) {
				SameObjId curId = pim.getSameObjId(obj, syncState);
				if (curId != null) {
					switch (curId.Status) {
					case 1:
						pim.update(curId.Id, obj);
						result.action = 1;
						result.id = curId.toString();
						break;
					case 2:
						result.action = 4;
						result.id = curId.toString();
						break;
					default:
						result.action = 2;
						result.id = curId.toString();
						break;
					}
				} else {
					result.id = toStringId(pim.add(obj));
					result.action = 0;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean update(String key, byte[] datas) {
		try {
			Object obj = mVdataOperator.parse(datas);
			if (obj == null) {
				return false;
			} else {
				// A non-numeric key throws NumberFormatException, which is not caught here.
				return pim.update(Integer.parseInt(key), obj);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
	}

	public boolean delete(String id) {
		// A null id counts as already deleted.
		if (id == null)
			return true;
		try {
			pim.delete(Integer.parseInt(id));
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void deleteAll() {
		try {
			pim.deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ISyncServerItem genAddItem(String id) {
		return addReplaceItem(id, null, true);
	}

	public ISyncServerItem genDeleteItem(String deviceId) {
		// Delete items carry only the device id and type 2, with no source id or data.
		SyncServerItem item = new SyncServerItem(
				null, deviceId, mDataType, 2, null);
		return item;
	}

	public ISyncServerItem genUpdateItem(String serverId, String deviceId) {
		return addReplaceItem(serverId, deviceId, false);
	}

	private ISyncServerItem addReplaceItem(String serverId, String deviceId,
			boolean add) {
		byte[] vcard = null;
		try {
			Object info = pim.load(Integer.parseInt(serverId));
			if (info != null) {
				vcard = mVdataOperator.compose(info);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String srcId = null;
		// Adds send the server id as source with type 0; replaces send the device id with type 1.
		// If the record is missing or loading fails, the data is null.
		if (add) {
			srcId = serverId;
		}
		return new SyncServerItem(srcId, deviceId, mDataType, add ? 0
				: 1, vcard);
	}

	public void init() {}
	
	public void release() {}

	public String getSyncKey(String serverId) throws SQLException {
		int syncKey = 0;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT SYNC_KEY FROM "
						+ mSyncKeyTableName + " WHERE (ID=?)");
		
		try {
			stat.setInt(1, Integer.parseInt(serverId));
			ResultSet result = stat.executeQuery();
			if (result.next()) {
				syncKey = result.getInt(1);
			}
			result.close();
		} finally {
			stat.close();
		}
		// When no row matches, the key is reported as "0".
		return Integer.toString(syncKey);
	}


	public ArrayList<IdSyncKey> getCurSyncKeys() throws SQLException {
		ArrayList<IdSyncKey> currentItems=null;
		
			Statement stat = mConn.createStatement();
			ResultSet result = stat.executeQuery("SELECT ID,SYNC_KEY FROM "
					+ mSyncKeyTableName);
			// The fetch size only sets the list's initial capacity; the list still grows with each
			// row.
			int itemsListSize = result.getFetchSize();
			currentItems = new ArrayList<IdSyncKey>(itemsListSize);
			while (result.next()) {
				currentItems.add(new IdSyncKey(Integer.toString(result
						.getInt(1)), Integer.toString(result.getInt(2))));
			}
			result.close();
			stat.close();
	
		return currentItems;
	}
}
