package oms.ods.syncml.datastore.sms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.protocol.message.SmsStruct;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.MessageTables;

/**
 * A folder-scoped SMS store. add, getSameObjId and deleteAll use mFolderId, while delete, load and
 * update go by ID alone.
 */
public class SmsdbOperator implements IPimOperator {

	private Connection mConn;
	private int mFolderId;

	/**
	 * <p>
	 * 构造短信精灵资料表操作类
	 * </p>
	 * 
	 * @param folderId
	 *            int 短信所属的文件夹
	 * @param conn
	 *            Connection 数据库连接
	 */
	public SmsdbOperator(int folderId, Connection conn) {
		mFolderId = folderId;
		mConn = conn;
	}

	/**
	 * <p>
	 * 添加短信精灵记录
	 * </p>
	 * 
	 * @param obj
	 *            添加记录的内容（SmsStruct）
	 * @return int 此条记录插入后的ID
	 */
	public int add(Object obj) throws SQLException {
		return MessageTables.Sms.add((SmsStruct) obj, mFolderId, mConn);
	}

	/**
	 * <p>
	 * 删除短信精灵记录
	 * </p>
	 * 
	 * @param id
	 *            int 唯一标志记录的id
	 * @return boolean 总为true
	 */
	public boolean delete(int id) throws SQLException {
		// MessageTables decides what happens for an unknown ID; this method always reports true.
		MessageTables.Sms.delete(id, mConn);
		return true;
	}

	/**
	 * <p>
	 * 读取短信精灵记录
	 * </p>
	 * 
	 * @param id
	 *            int 唯一标志记录的id
	 * @return Object 读取的记录
	 */
	public Object load(int id) throws SQLException {
		return MessageTables.Sms.load(id, mConn);
	}

	/**
	 * <p>
	 * 更新短信精灵记录
	 * </p>
	 * 
	 * @param id
	 *            int 唯一标志记录的id
	 * @param obj
	 *            Object 被写入的记录
	 * @return boolean 总为true
	 */
	public boolean update(int id, Object obj) throws SQLException {
		MessageTables.Sms.update(id, (SmsStruct) obj, mConn);
		return true;
	}

	/**
	 * 只利用RevDate作为判断对象是否一致的依据。在当前文件夹中查找RevDate相同且未映射的条目，找到则返回该ID；否则返回null，表明这是新的数据。
	 * 
	 * @param obj
	 *            SmsStruct 短信数据
	 * @param syncSourceId
	 *            int 同步源ID
	 * @return SameObjId 相同对象的ID。没有则返回空。
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId)
			throws SQLException {
		SameObjId sameId = null;
		SmsStruct sms = (SmsStruct) obj;
		// Matches on folder and revDate only; no other SmsStruct field is compared.
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID FROM SMS WHERE (FOLDER_ID = ? AND REV_DATE=?"
						+ "AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP "
						+ "WHERE (DEVICE_SYNC_SOURCE_ID=?)))");
		stat.setInt(1, mFolderId);
		stat.setLong(2, sms.revDate);
		// Rows already mapped for this sync source are skipped. ID is cast with CHAR to compare it
		// with SERVER_ITEM_ID.
		stat.setInt(3, syncSourceId);
		ResultSet result;
		result = stat.executeQuery();
		// Only the first matching row is used; when several match, which one comes back is up to
		// the database.
		if (result.next()) {
			sameId = new SameObjId(result.getInt(1));
		}

		result.close();
		stat.close();
		return sameId;
	}

	/**
	 * 删除当前文件夹中的sms
	 * 
	 */
	public void deleteAll() throws SQLException {
		// Removes only this folder's messages and, unlike the notes operator, notifies no
		// observer.
		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM SMS WHERE FOLDER_ID=?");
		stat.setLong(1, mFolderId);
		stat.executeUpdate();
		stat.close();
	}

}
