/*
 * Keeps vNote records in the NOTE table on one JDBC connection and serves the sync engine's add,
 * load, update, delete and match requests. Summary and body go through TextUtils.getLimitedBody
 * with SUMMARY (512) and DESCRIPTION (10000) on add, load and loadAll, and the same limits are
 * used when matching. That way an incoming note and its stored copy are compared on equal terms.
 * After its statement succeeds, each write method notifies every registered observer through
 * dataChanged. The instance is created lazily from DatabaseOperator's connection and then shared.
 */
package oms.ods.syncml.datastore.notes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.IDataChangeObserver;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;

/**
 * 实现IPimOperator接口的记事操作类
 */
public class NotesOperator implements IPimOperator {

	/**
	 * Fixed at construction; every statement in this class is prepared on it.
	 */
	private Connection mConn;

	/**
	 * Limit passed to TextUtils.getLimitedBody for the SUMMARY column, which holds the note title.
	 */
	private static final int SUMMARY = 512;

	/**
	 * Limit for the note body, applied the same way as SUMMARY.
	 */
	private static final int DESCRIPTION = 10000;
	/**
	 * Notified in registration order; adding the same observer twice makes it fire twice, and each
	 * remove drops one occurrence.
	 */
	private List<IDataChangeObserver> mObserver;

	/**
	 * 将初始值为null。主要用于保存单实例
	 * */
	private static NotesOperator mInstance;

	/**
	 * <p>
	 * 构造记事操作类
	 * </p>
	 * 
	 * @param conn
	 *            数据库连接
	 */
	NotesOperator(Connection conn) {
		mConn = conn;
		mObserver = new ArrayList<IDataChangeObserver>();
	}

	public void registerObserver(IDataChangeObserver observer) {
		mObserver.add(observer);
	}

	public void unregisterObserver(IDataChangeObserver observer) {
		mObserver.remove(observer);
	}

	/**
	 * Called only after a write statement has run; a SQLException thrown earlier skips the
	 * notification.
	 */
	private void dataChanged() {
		for (IDataChangeObserver item : mObserver) {
			item.changed();
		}
	}

	/**
	 * 单实例模式，只要有一个就可以了
	 * 
	 * @return
	 */
	public static NotesOperator instance() {
		// The first call binds the connection taken from DatabaseOperator at that moment, and
		// later calls return the same object.
		if (mInstance == null) {
			mInstance = new NotesOperator(DatabaseOperator.instance().getConn());
		}
		return mInstance;
	}

	/**
	 * 数据库中插入记事数据
	 * 
	 * @param obj
	 *            插入的记事数据
	 */
	public int add(Object obj) throws SQLException {
		int noteKey = 0;
		NoteStructure note = (NoteStructure) obj;
		// structProcess sets the limited values on the note it is given and returns that same
		// object, so the caller's NoteStructure is changed too.
		note = structProcess(note);// 对vNote的字段进行截断
		PreparedStatement stat = mConn
				.prepareStatement(
						"INSERT INTO NOTE(CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY) VALUES (?,?,?,?)",
						Statement.RETURN_GENERATED_KEYS);

		try {
			// Missing dates are stored as the current time, and each call reads the clock
			// separately.
			stat.setLong(1, getLongValue(note.getCreated()));
			stat.setLong(2, getLongValue(note.getModified()));
			stat.setString(3, note.getSummary());
			stat.setString(4, note.getBody());
			stat.executeUpdate();

			// ID of the new row; if the driver returns no key row, 0 is returned.
			ResultSet result = stat.getGeneratedKeys();
			try {
				if (result.next()) {
					noteKey = result.getInt(1);
				}
			} finally {
				result.close();
			}
		} finally {
			stat.close();
		}
		stat = null;
		dataChanged();
		return noteKey;

	}

	/**
	 * 用于处理notes的数据以保持和数据库中的一致。
	 * 
	 * @param note
	 * @return
	 */
	private NoteStructure structProcess(NoteStructure note) {
		note.setSummary(TextUtils.getLimitedBody(note.getSummary(), SUMMARY));
		note.setBody(TextUtils.getLimitedBody(note.getBody(), DESCRIPTION));
		return note;
	}

	/**
	 * 修正创建日期或者修改日期
	 * 
	 * @param value
	 *            待刷新的日期
	 * @return 如果有值直接返回。如果没有值则返回当前时间。
	 */
	private Long getLongValue(Long value) {
		// Example: a null created date becomes Calendar.getInstance().getTimeInMillis(). A stored
		// 0 comes back from load as unset, so 0 does not round-trip as a real date.
		if (value == null) {
			Calendar now = Calendar.getInstance();
			value = now.getTimeInMillis();
		}
		return value;
	}

	/**
	 * 删除单个记事
	 * 
	 * @param id
	 *            记事ID
	 * @return 此方法实现内总为true
	 */
	public boolean delete(int id) throws SQLException {
		PreparedStatement stat = mConn.prepareStatement("DELETE FROM NOTE "
				+ "WHERE (ID=?)");
		stat.setInt(1, id);
		stat.executeUpdate();
		stat.close();
		dataChanged();
		return true;
	}

	/**
	 * 获取单个记事数据
	 * 
	 * @param id
	 *            读取记事的ID
	 * @return 记事数据，不存在时返回null
	 */
	public Object load(int id) throws SQLException {
		NoteStructure note = null;
		PreparedStatement stat = mConn
				.prepareStatement("SELECT CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY FROM NOTE "
						+ "WHERE (ID=?)");
		stat.setInt(1, id);
		ResultSet result = stat.executeQuery();
		int i;
		if (result.next()) {
			note = new NoteStructure();
			i = 1;
			// getLong reads SQL NULL as 0, so both NULL and 0 leave the date unset instead of
			// setting the epoch.
			if (result.getLong(i) != 0L) {
				note.setCreated(result.getLong(i));
			}
			i++;
			if (result.getLong(i) != 0L) {
				note.setModified(result.getLong(i));
			}
			i++;
			note.setSummary(result.getString(i));
			i++;
			note.setBody(result.getString(i));
			i++;
			note.setId(id);
		}
		result.close();
		stat.close();
		if (note == null) {
			return null;
		}
		// Text read back is limited the same way as on insert, so getSameObjId and isSame see
		// bounded values.
		return structProcess(note);
	}

	/**
	 * 获取所有的记事
	 * 
	 * @return 所有的记事资料
	 */
	public NoteStructure[] loadAll() throws SQLException {
		int i;
		ArrayList<NoteStructure> noteList = new ArrayList<NoteStructure>();
		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID,CREATED_DATE,MODIFIED_DATE,SUMMARY,BODY FROM NOTE");
		ResultSet result = stat.executeQuery();
		long create;
		long modified;
		NoteStructure note;
		// Same column handling as load, with the ID read first; without ORDER BY, rows come in
		// whatever order the database returns.
		while (result.next()) {
			i = 1;
			note = new NoteStructure();
			note.setId(result.getInt(i++));
			create = result.getLong(i++);
			if (create != 0L) {
				note.setCreated(create);
			}
			modified = result.getLong(i++);
			if (modified != 0L) {
				note.setModified(modified);
			}
			note.setSummary(result.getString(i++));
			note.setBody(result.getString(i++));
			noteList.add(structProcess(note));
		}
		result.close();
		stat.close();

		note = null;

		// An empty table yields a zero-length array, not null.
		NoteStructure[] notes = new NoteStructure[noteList.size()];
		noteList.toArray(notes);
		noteList.clear();
		noteList = null;
		return notes;
	}

	/**
	 * 更新ID对应的记事数据
	 * 
	 * @param id
	 *            需要更新数据的ID
	 * @param obj
	 *            需要更新成为的数据
	 */
	public boolean update(int id, Object obj) throws SQLException {
		// Summary and body are written as given, without structProcess; only missing dates are
		// filled with the current time.
		NoteStructure note = (NoteStructure) obj;
		PreparedStatement stat = mConn
				.prepareStatement(
						"UPDATE NOTE SET CREATED_DATE =?,MODIFIED_DATE =?,SUMMARY =?,BODY =? WHERE (ID =?)",
						Statement.RETURN_GENERATED_KEYS);

		stat.setLong(1, getLongValue(note.getCreated()));
		stat.setLong(2, getLongValue(note.getModified()));
		stat.setString(3, note.getSummary());
		stat.setString(4, note.getBody());
		// An ID with no row changes nothing, but the method still returns true and notifies
		// observers.
		stat.setInt(5, id);

		stat.executeUpdate();
		stat.close();

		dataChanged();
		return true;
	}

	/**
	 * 此方法用于分析object是否和数据库中的某个条目相同。 数据库中SUMMARY存放TITLE，文本存放BODY
	 * 判断备注是否相同的依据，如果GlobalSettings.isNoteSupportTitle()为false的话。
	 * 只判断文本：
	 * 遍历数据库中所有文本相同且未映射的条目，如果内容相同，就返回该ID；否则返回null，表明这是新的数据。否则（为true）
	 * 按SUMMARY查询：
	 * 遍历数据库中Summary相同且未映射的条目，如果Summary和文本都相同，就返回该ID；否则返回null，表明这是新的数据。
	 * 
	 * @param obj
	 *            NoteStructure 记事数据
	 * @return SameObjId 同步数据标识对象，没有相同条目时返回null
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId)
			throws SQLException {
		SameObjId sameId = null;
		NoteStructure note = (NoteStructure) obj;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID FROM NOTE WHERE");
		// The title setting picks the prefilter: with titles off, candidates match the limited
		// body through LIKE, so % and _ inside it act as wildcards; with titles on, they must
		// equal the limited summary exactly.
		if (!GlobalSettings.isNoteSupportTitle()) {
			sql.append(" ( BODY LIKE ? ");
		} else {
			sql.append(" ( SUMMARY" + "=? ");
		}
		// Skips notes already mapped for this sync source, comparing CHAR(ID) with SERVER_ITEM_ID
		// as text, so one stored note is not matched to two incoming items of the same source.
		sql.append("AND CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP "
				+ "WHERE (DEVICE_SYNC_SOURCE_ID=?)))");

		PreparedStatement stat = mConn.prepareStatement(sql.toString());

		if (!GlobalSettings.isNoteSupportTitle()) {
			stat.setString(1, TextUtils.getLimitedBody(note.getBody(),
					DESCRIPTION));
		} else {
			stat.setString(1, TextUtils.getLimitedBody(note.getSummary(),
					SUMMARY));
		}

		stat.setInt(2, syncSourceId);
		ResultSet result = stat.executeQuery();
		try {
			while (result.next()) {
				int id = result.getInt(1);
				// Each candidate is reloaded and checked with isSame, and the first full match
				// wins; a row that only passes the SQL prefilter is not enough.
				NoteStructure temp = (NoteStructure) this.load(id);
				if (isSame(note, temp)) {
					sameId = new SameObjId(id);
					break;
				}
			}
		} finally {
			result.close();
			stat.close();
		}
		return sameId;
	}

	/**
	 * 用于判断对象是否一致。如果不考虑title的话，只判断文本。否则，还要判断summary。
	 * 
	 * @param note
	 * @param temp
	 * @return boolean 是：true；否：false。
	 */
	private boolean isSame(NoteStructure note, NoteStructure temp) {
		// Bodies are always compared by MD5 of their default-charset bytes, and summaries only
		// when titles are supported. Example: same body with different titles gives true with
		// titles off and false with titles on.
		ObjectComparer comparer = new ObjectComparer();

		if (!comparer.compareBytes(TextUtils.getLimitedBody(note.getBody(),
				DESCRIPTION).getBytes(), TextUtils.getLimitedBody(
				temp.getBody(), DESCRIPTION).getBytes())) {
			return false;
		}

		if (GlobalSettings.isNoteSupportTitle()) {
			if (!comparer.compareBytes(TextUtils.getLimitedBody(
					note.getSummary(), SUMMARY).getBytes(),
					TextUtils.getLimitedBody(temp.getSummary(), SUMMARY)
							.getBytes())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes every note for all sync sources, then notifies observers once.
	 */
	public void deleteAll() throws SQLException {
		PreparedStatement stat = mConn.prepareStatement("DELETE FROM NOTE");
		stat.executeUpdate();
		stat.close();
		dataChanged();
	}

}
