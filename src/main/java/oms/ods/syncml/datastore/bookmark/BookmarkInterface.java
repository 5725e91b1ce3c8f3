/*
 * Sets up bookmark sync by giving the generic PIM sync base its key name, the bookmark database
 * operator, the vBookmark converter and the MIME type.
 */
package oms.ods.syncml.datastore.bookmark;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

public class BookmarkInterface extends GeneralPimSync {
	private static final String DATA_TYPE = "text/x_vbookmark";

	public BookmarkInterface(Connection conn) {
		super(conn, "BOOKMARK_SYNC_KEY",
				BookmarkOperator.instance(), new VBookmarksOperator(),
				DATA_TYPE);
	}
}
