/*
 * Sets up note sync by passing GeneralPimSync the NOTE_SYNC_KEY key table, the shared
 * NotesOperator instance, a new VNotesOperator and the vNote MIME type.
 */
package oms.ods.syncml.datastore.notes;

import java.sql.Connection;

import oms.ods.syncml.datastore.GeneralPimSync;

/**
 * 记事的PIM同步处理类
 */
public class NotesInterface extends GeneralPimSync {

	/**
	 * 设定此同步模块的数据类型。
	 */
	private final static String DATA_TYPE = "text/x-vnote";
	/**
	 * <p>
	 * 构造记事同步处理类
	 * </p>
	 * 
	 * @param conn
	 *            Connection 数据库的连接
	 */
	public NotesInterface(Connection conn) {
		super(conn, "NOTE_SYNC_KEY", NotesOperator.instance(),
				new VNotesOperator(), DATA_TYPE);
	}

}
