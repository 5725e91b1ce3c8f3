package oms.ods.syncml.datastore;

import java.sql.SQLException;

/**
 * Storage of one kind of PIM data; items are the parsed objects that the matching
 * IVDataOperator reads and writes, ids are the table ids.
 */
public interface IPimOperator {

	/** Stores the item; returns its new id, or 0 when none was given back. */
	public int add(Object obj) throws SQLException;

	public boolean delete(int id) throws SQLException;

	/** Returns the item, or null when no item has this id. */
	public Object load(int id) throws SQLException;

	public boolean update(int id, Object obj) throws SQLException;

	/**
	 * Slow sync: finds a stored item holding the same data that is not yet mapped for this sync
	 * source; null when there is none.
	 */
	public SameObjId getSameObjId(Object obj, int syncSourceId) throws SQLException;

	public void deleteAll() throws SQLException;
}
