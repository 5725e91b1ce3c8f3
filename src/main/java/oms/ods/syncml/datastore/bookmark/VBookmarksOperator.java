/*
 * Converts between BookmarkStruct objects and their vBookmark byte form by handing each call to a
 * new VBookmarkOperator. compose and parse work in opposite directions.
 */
package oms.ods.syncml.datastore.bookmark;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.android.vdata.bookmark.VBookmarkOperator;
import oms.ods.syncml.datastore.IVDataOperator;

public class VBookmarksOperator implements IVDataOperator {
    @Override
	public byte[] compose(Object obj) {
		// Any object other than a BookmarkStruct fails here with ClassCastException.
		BookmarkStruct bookmark = (BookmarkStruct)obj;
		VBookmarkOperator operator = new VBookmarkOperator();
		
		return operator.create(bookmark);
	}

	@Override
	public Object parse(byte[] input) {
		VBookmarkOperator operator = new VBookmarkOperator();		
		BookmarkStruct bookmark = operator.parse(input);

		return bookmark;
	}
}
