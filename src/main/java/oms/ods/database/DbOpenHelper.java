/*
 * Keeps a version number for each named schema in META.DATABASEVERSION and brings each one to the
 * version the caller asks for. connect opens a JDBC connection from the stored URL and makes sure
 * the version table exists. For each Version entry it reads the stored number, calls the subclass
 * hook onCreate when none is stored or onUpdate when it differs, and writes the new number, all in
 * one transaction. The static helpers list and drop triggers, and drop the non-system indexes of
 * given tables.
 */
package oms.ods.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 数据库初始化升级帮助类，用 META.DATABASEVERSION 表记录各数据库的版本号，
 * 并在连接时按需调用 onCreate() 或 onUpdate()。
 */
public abstract class DbOpenHelper {

	/**
	 * JDBC URL, passed straight to DriverManager.getConnection.
	 */
	private final String mName;
	/**
	 * Target versions, applied in list order during connect.
	 */
	private final List<Version> mNewVersion;

	/**
	 * Create a dbOpenHelper, dataBase name
	 */
	public DbOpenHelper(String name, List<Version> newVersion)
			throws SQLException {
		this.mName = name;
		this.mNewVersion = newVersion;
	}

	/**
	 * Pairs a name, which is the key in the version table, with the version it should reach.
	 */
	public static class Version {
		public String name;
		public int version;

		public Version(String name, int version) {
			this.name = name;
			this.version = version;
		}
	}

	/**
	 * Creates the version table and runs onCreate or onUpdate for each entry in one transaction.
	 * An SQLException rolls all of it back, is printed, and is thrown on.
	 * IllegalArgumentException is not caught here.
	 */
	public Connection connect() throws SQLException {
		Connection conn = DriverManager.getConnection(mName);
		final boolean oldAutoCommit = conn.getAutoCommit();
		try {
			conn.setAutoCommit(false);

			createVersionTable(conn);

			for (Version entry : mNewVersion) {
				// Versions start at 1 because getVersion returns 0 for a missing row, which
				// connect reads as never created.
				if (entry.version < 1) {
					throw new IllegalArgumentException(
							"Version must be >= 1, was " + entry.version);
				}
				int oldVersion = getVersion(conn, entry.name);
				// Example: stored 2 and wanted 3 runs onUpdate(conn, name, 2, 3) then an UPDATE;
				// stored 0 runs onCreate then an INSERT; stored 3 and wanted 3 does nothing. Any
				// difference, including a lower wanted version, goes to onUpdate.
				if (oldVersion == 0) {
					onCreate(conn, entry.name);
					setVersion(conn, entry.name, oldVersion, entry.version);
				} else if (oldVersion != entry.version) {
					onUpdate(conn, entry.name, oldVersion, entry.version);
					setVersion(conn, entry.name, oldVersion, entry.version);

				}
			}

			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			// Restores the caller's auto-commit mode on every path, so the returned connection
			// keeps the mode the driver gave it.
			conn.setAutoCommit(oldAutoCommit);
		}
		// The open connection passes to the caller, who must close it.
		return conn;
	}

	/**
	 * changes the version of a database
	 */
	private void setVersion(Connection conn, String name, int oldVersion,
			int version) throws SQLException {
		PreparedStatement stat;
		// oldVersion 0 means no row exists yet, so a row is inserted; otherwise the existing row
		// is updated.
		if (oldVersion == 0) {
			stat = conn
					.prepareStatement("INSERT INTO META.DATABASEVERSION (NAME,VERSION) VALUES(?,?)");
			stat.setString(1, name);
			stat.setInt(2, version);
		} else {
			stat = conn
					.prepareStatement("UPDATE META.DATABASEVERSION SET VERSION=? WHERE (NAME=?)");
			stat.setInt(1, version);
			stat.setString(2, name);
		}
		stat.executeUpdate();
		stat.close();
	}

	/**
	 * Obtains the version of a database
	 */
	private int getVersion(Connection conn, String name) throws SQLException {
		int version = 0;
		PreparedStatement stat = conn
				.prepareStatement("SELECT version FROM META.DATABASEVERSION WHERE (NAME=?)");
		stat.setString(1, name);
		ResultSet result = stat.executeQuery();
		// Without a matching row the result stays 0.
		if (result.next())
			version = result.getInt(1);
		result.close();

		return version;
	}

	/**
	 * creates the version table
	 */
	private void createVersionTable(Connection conn) throws SQLException {
		DatabaseMetaData dbMeta = conn.getMetaData();
		ResultSet result = dbMeta.getTables("META", null, "DATABASEVERSION",
				new String[] { "TABLE" });
		// Creates the table only when the metadata finds none in schema META, so repeated connects
		// leave stored versions intact.
		if (!result.next()) {

			Statement stat = conn.createStatement();
			stat.executeUpdate("CREATE TABLE META.DATABASEVERSION (NAME VARCHAR(50) NOT NULL,VERSION INTEGER)");
			stat.close();
		}
		result.close();
	}

	/**
	 * onCreate() and onUpdate() create or update all of the necessary tables
	 * 
	 * @throws SQLException
	 */
	protected abstract void onCreate(Connection conn, String name)
			throws SQLException;

	protected abstract void onUpdate(Connection conn, String name,
			int oldVersion, int version) throws SQLException;

	/**
	 * Get all triggers for the database
	 * 
	 * @throws SQLException
	 */
	public static HashSet<String> getTriggers(Connection conn)
			throws SQLException {
		HashSet<String> triggers = new HashSet<String>();

		Statement stat = conn.createStatement();
		ResultSet result = stat
				.executeQuery("SELECT TRIGGERNAME FROM SYS.SYSTRIGGERS");
		// Lists every trigger in the database, not only those of one schema or table.
		while (result.next())
			triggers.add(result.getString(1));

		stat.close();
		return triggers;
	}

	/**
	 * Drop the given triggers that exist in the database
	 * 
	 * @throws SQLException
	 */
	public static void dropTriggers(String[] triggers, Connection conn)
			throws SQLException {
		if (triggers == null || triggers.length <= 0)
			return;

		HashSet<String> curTriggers = DbOpenHelper.getTriggers(conn);

		Statement stat = conn.createStatement();
		for (String trigger : triggers) {
			// Drops only triggers that exist, so names already gone are skipped instead of making
			// DROP fail; names go into the statement as written.
			if (curTriggers.contains(trigger)) {
				stat.executeUpdate("DROP TRIGGER " + trigger);
			}
		}

		stat.close();
	}

	public static void dropIndexes(String[] tables, Connection conn)
			throws SQLException {
		if (tables == null || tables.length <= 0)
			return;

		DatabaseMetaData dbMeta = conn.getMetaData();

		for (String table : tables) {
			dropTableIndexes(table, dbMeta, conn);
		}
	}

	static void dropTableIndexes(String table, DatabaseMetaData dbMeta,
			Connection conn) throws SQLException {
		List<String> indexes = getIndexes(table, dbMeta, conn);
		// A table with no matching indexes opens no statement.
		if (indexes.size() <= 0)
			return;

		Statement stat = conn.createStatement();
		for (String index : indexes) {
			stat.executeUpdate("DROP INDEX " + index);
		}
		stat.close();
	}

	/**
	 * Get all indexes for the table
	 * 
	 * @throws SQLException
	 */
	public static List<String> getIndexes(String table,
			DatabaseMetaData dbMeta, Connection conn) throws SQLException {
		List<String> indexes = new ArrayList<String>();

		// Looks in schema APP and asks for all indexes, not only unique ones.
		ResultSet result = dbMeta.getIndexInfo("APP", null, table, false,
				false);

		// The driver returns one row per indexed column and may return rows with no index name, so
		// null names and repeats are skipped.
		while (result.next()) {
			String indexName = result.getString("INDEX_NAME");
			// ignore system-generated names such as SQL090306102406571
			if (indexName != null && !indexName.startsWith("SQL")
					&& !indexes.contains(indexName))
				indexes.add(indexName);
		}
		result.close();
		return indexes;
	}

}
