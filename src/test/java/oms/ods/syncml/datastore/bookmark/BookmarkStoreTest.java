package oms.ods.syncml.datastore.bookmark;

import static oms.ods.syncml.datastore.ServerChanges.changes;
import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.syncml.datastore.ServerChanges;
import oms.ods.syncml.db.TestDatabase;

public class BookmarkStoreTest {

	@Test
	public void bookmarksAreStoredAndTheirChangesListedSinceTheLastSync() throws Exception {
		Connection conn = TestDatabase.connection();
		BookmarkOperator bookmarks = BookmarkOperator.instance();
		BookmarkInterface pim = new BookmarkInterface(conn);
		ServerChanges.sync(pim, conn, 201);

		int kept = bookmarks.add(bookmark("kept"));
		int changed = bookmarks.add(bookmark("to-change"));
		int deleted = bookmarks.add(bookmark("to-delete"));
		assertEquals(changes("Add " + kept, "Add " + changed, "Add " + deleted), ServerChanges.sync(pim, conn, 201));

		bookmarks.update(changed, bookmark("changed"));
		bookmarks.delete(deleted);
		int added = bookmarks.add(bookmark("added"));
		assertEquals("http://changed.example/", ((BookmarkStruct) bookmarks.load(changed)).getUrl());
		assertNull(bookmarks.load(deleted));
		assertEquals(changes("Delete c" + deleted, "Replace c" + changed, "Add " + added),
				ServerChanges.sync(pim, conn, 201));
	}

	private static BookmarkStruct bookmark(String name) {
		BookmarkStruct bookmark = new BookmarkStruct();
		bookmark.setTitle(name);
		bookmark.setUrl("http://" + name + ".example/");
		return bookmark;
	}
}
