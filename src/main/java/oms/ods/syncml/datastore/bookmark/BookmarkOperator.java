/*
 * Stores bookmarks as title and URL rows in the BOOKMARK table over one shared JDBC connection,
 * and tells registered observers after each write. One lazily created instance is shared. add,
 * update, delete and deleteAll each run their statement and then call dataChanged, while load,
 * loadAll and getSameObjId only read. Records travel as BookmarkStruct objects, so callers must
 * pass that type wherever the interface takes Object.
 */
package oms.ods.syncml.datastore.bookmark;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.syncml.datastore.IDataChangeObserver;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;

public class BookmarkOperator implements IPimOperator {
	private Connection mConn;

	private static final String RULE_SEPARATOR = "\n";

	private static BookmarkOperator mInstance;
	/**
	 * dataChanged notifies these observers in registration order. Duplicates are kept, so an
	 * observer added twice is called twice.
	 */
	private List<IDataChangeObserver> mObserver;

	public void registerObserver(IDataChangeObserver observer) {
		mObserver.add(observer);
	}

	public void unregisterObserver(IDataChangeObserver observer) {
		mObserver.remove(observer);
	}

	// 书签数据被修改后调用,通知所有已注册的观察者.
	private void dataChanged() {
		// The ArrayList is iterated directly, so an observer that registers or unregisters from
		// inside changed() triggers a ConcurrentModificationException.
		for (IDataChangeObserver item : mObserver) {
			item.changed();
		}
	}

	private BookmarkOperator(Connection conn) {
		mConn = conn;
		mObserver = new ArrayList<IDataChangeObserver>();
	}

	/**
	 * The first call creates the instance with the connection held by DatabaseOperator. Later
	 * calls return that same object, so all callers share one observer list.
	 */
	public static BookmarkOperator instance() {
		if (mInstance == null) {
			mInstance = new BookmarkOperator(DatabaseOperator.instance()
					.getConn());
		}

		return mInstance;
	}

	@Override
	public int add(Object obj) throws SQLException {
		// Stays 0 when the driver returns no generated key, and 0 is then what the caller
		// receives.
		int bookmarkKey = 0;

		BookmarkStruct bookmark = (BookmarkStruct) obj;

		PreparedStatement stat = mConn.prepareStatement(
				"INSERT INTO BOOKMARK(TITLE,URL) VALUES(?,?)",
				Statement.RETURN_GENERATED_KEYS);
		stat.setString(1, bookmark.getTitle());
		stat.setString(2, bookmark.getUrl());

		stat.executeUpdate();

		ResultSet result = stat.getGeneratedKeys();
		if (result.next()) {
			bookmarkKey = result.getInt(1);
		}

		stat.close();
		stat = null;

		// Observers are told only after the statement closes. An SQLException from any earlier
		// step skips the notification.
		dataChanged();

		return bookmarkKey;
	}

	@Override
	public boolean delete(int id) throws SQLException {
		PreparedStatement stat = mConn
				.prepareStatement("DELETE FROM BOOKMARK WHERE (ID=?)");
		stat.setInt(1, id);

		stat.executeUpdate();
		stat.close();

		dataChanged();

		// Returns true whether or not a row with that ID existed.
		return true;
	}

	@Override
	public Object load(int id) throws SQLException {
		// Stays null when no row has the given ID, so callers must check for null.
		BookmarkStruct bookmark = null;

		PreparedStatement stat = mConn
				.prepareStatement("SELECT TITLE,URL FROM BOOKMARK WHERE (ID=?)");
		stat.setInt(1, id);

		ResultSet result = stat.executeQuery();
		if (result.next()) {
			bookmark = new BookmarkStruct();

			bookmark.setTitle(result.getString(1));
			bookmark.setUrl(result.getString(2));
			bookmark.setId(id);
		}
		result.close();
		stat.close();

		return bookmark;
	}

	@Override
	public boolean update(int id, Object obj) throws SQLException {
		BookmarkStruct bookmark = (BookmarkStruct) obj;

		PreparedStatement stat = mConn.prepareStatement(
				"UPDATE BOOKMARK SET "
						+ "TITLE =?,URL =? "
						+ "WHERE ID =?", Statement.RETURN_GENERATED_KEYS);
		stat.setString(1, bookmark.getTitle());
		stat.setString(2, bookmark.getUrl());
		stat.setInt(3, id);

		stat.executeUpdate();
		stat.close();

		dataChanged();

		return true;
	}

	@Override
	public SameObjId getSameObjId(Object obj, int syncSourceId)
			throws SQLException {
		SameObjId sameId = null;
		BookmarkStruct bookmark = (BookmarkStruct) obj;

		// Finds a local bookmark with the same URL that is not already paired. CHAR(ID) turns the
		// numeric ID into text so it can be compared with the SERVER_ITEM_ID values in MAP for
		// this sync source. Example: bookmarks 3 and 7 share the URL, and '3' is already in MAP
		// for source 5, so only 7 can match.
		String sql = "SELECT ID FROM BOOKMARK WHERE "
				+ "( URL=? AND CHAR(ID) NOT IN "
				+ "(SELECT SERVER_ITEM_ID FROM MAP "
				+ "WHERE (DEVICE_SYNC_SOURCE_ID=?)))";
		PreparedStatement stat = mConn.prepareStatement(sql);
		stat.setString(1, bookmark.getUrl());
		stat.setInt(2, syncSourceId);

		ResultSet result = stat.executeQuery();
		// Only the first matching row is used. The query has no ORDER BY, so when several rows
		// match, the database decides which one comes first.
		if (result.next()) {
			sameId = new SameObjId(result.getInt(1));
		}
		result.close();
		stat.close();

		return sameId;
	}

	/**
	 * Returns every row as a BookmarkStruct with ID, title and URL set. An empty table gives an
	 * empty list, not null.
	 */
	public List<BookmarkStruct> loadAll() throws SQLException {
		List<BookmarkStruct> bookmarkList = new ArrayList<BookmarkStruct>();

		PreparedStatement stat = mConn
				.prepareStatement("SELECT ID,TITLE,URL FROM BOOKMARK");
		ResultSet result = stat.executeQuery();
		while (result.next()) {
			BookmarkStruct bookmark = new BookmarkStruct();
			bookmark.setId(result.getInt(1));
			bookmark.setTitle(result.getString(2));
			bookmark.setUrl(result.getString(3));
			bookmarkList.add(bookmark);
		}
		result.close();
		stat.close();

		return bookmarkList;
	}

	@Override
	public void deleteAll() throws SQLException {
		PreparedStatement stat = mConn.prepareStatement("DELETE FROM BOOKMARK");
		stat.executeUpdate();
		stat.close();

		dataChanged();
	}
}
