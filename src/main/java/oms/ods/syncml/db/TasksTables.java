/*
 * Manages the TASKS table and a companion TASKS_SYNC_KEY table whose per-task counter is kept by
 * three triggers. createTables creates both tables and then the triggers. updateTasksTables always
 * drops the triggers before any column change and recreates them afterwards.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oms.ods.database.DbOpenHelper;

public class TasksTables {
	public static final int VERSION = 5;
	
	
	/**
	 * The triggers are created after both tables because they reference them.
	 */
	public static void createTables(Connection conn) throws SQLException {
		Statement stat = conn.createStatement();
		try {
		stat.executeUpdate("CREATE TABLE TASKS (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, title VARCHAR(512),notes VARCHAR(32672),duestart BIGINT,dueend BIGINT,priority INTEGER,alarm VARCHAR(50),state INTEGER,created BIGINT)");
		stat.executeUpdate("CREATE TABLE TASKS_SYNC_KEY ( ID INT, SYNC_KEY INT)");
		createTriggers(conn);
		} finally {
		stat.close();
		}
	}

	/**
	 * Versions 1 to 3 get title widened to VARCHAR(512); any other version only gets its triggers
	 * recreated. The triggers are dropped first, so the ALTER runs with none attached.
	 */
	static void updateTasksTables(Connection conn, int oldVersion, int newVersion) throws SQLException {
		dropTriggers(conn);
        switch (oldVersion) {
        case 1:
        case 2:
        case 3:
            Statement stat = conn.createStatement();
            try {
            stat.executeUpdate("ALTER TABLE TASKS ALTER COLUMN title SET DATA TYPE VARCHAR(512)");
            } finally {
            stat.close();
            }
            break;
        }
        createTriggers(conn);
	}

	/**
	 * Keeps one TASKS_SYNC_KEY row per task. An insert adds the row with key 1, each update adds
	 * 1, and a delete removes the row. For example, a task updated twice has key 3.
	 */
	private static void createTriggers(Connection conn) throws SQLException {
		Statement stat = conn.createStatement();
		try {
		stat.executeUpdate(
		"CREATE TRIGGER TASKS_INSERT AFTER INSERT ON TASKS " +
        "REFERENCING NEW AS NEW " +
        "FOR EACH ROW MODE DB2SQL " +
        "INSERT INTO TASKS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)");
		stat.executeUpdate(
		"CREATE TRIGGER TASKS_UPDATE AFTER UPDATE ON TASKS " +
        "REFERENCING OLD AS OLD " +
        "FOR EACH ROW MODE DB2SQL " +
        " UPDATE TASKS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
		stat.executeUpdate(
		"CREATE TRIGGER TASKS_DELETE AFTER DELETE ON TASKS " +
        "REFERENCING OLD AS OLD " +
        "FOR EACH ROW MODE DB2SQL " +
        " DELETE FROM TASKS_SYNC_KEY WHERE (ID=OLD.ID)");
		} finally {
		stat.close();
		}
	}

	private static void dropTriggers(Connection conn) throws SQLException {
		String[] oldTriggers = new String[] {"TASKS_INSERT", "TASKS_UPDATE", "TASKS_DELETE"};
		DbOpenHelper.dropTriggers(oldTriggers, conn);
	}
	
}
