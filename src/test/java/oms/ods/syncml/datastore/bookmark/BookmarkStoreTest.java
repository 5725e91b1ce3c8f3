/*
 * Runs the shared change-listing check against the bookmark store with sync source id 201,
 * building each bookmark from a name used as its title and URL. It then reloads the two ids
 * returned, confirming that the update reached the stored URL and that the deleted bookmark loads
 * as null.
 */
package oms.ods.syncml.datastore.bookmark;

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
		int[] changedAndDeleted = ServerChanges.checkChangesSinceLastSync(bookmarks, new BookmarkInterface(conn), conn,
				201, name -> {
					BookmarkStruct bookmark = new BookmarkStruct();
					bookmark.setTitle(name);
					bookmark.setUrl("http://" + name + ".example/");
					return bookmark;
				});
		assertEquals("http://changed.example/", ((BookmarkStruct) bookmarks.load(changedAndDeleted[0])).getUrl());
		assertNull(bookmarks.load(changedAndDeleted[1]));
	}
}
