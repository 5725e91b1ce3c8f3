package oms.ods.plugin.outlook;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Sets up the local SyncML tables and the four default sync sources in a single transaction.
 */
class CreateDatabaseHelper {
    /*
     * Create record in SYNC_SOURCES table
     */
    private static void insertSource(Statement stat, String name, String remoteUri, int type) throws SQLException {
        // ID comes from the identity column, and ANCHOR_NEXT and ANCHOR_LAST are left null.
        stat.executeUpdate("INSERT INTO SYNC_SOURCES (NAME, REMOTE_URI, SYNC_SOURCE_TYPE) VALUES('"+name+"','"+remoteUri+"',"+type+")");
    }
    /*
     * Create the SYNC_SOURCES, MAP and SYNC_RECORD tables and insert the
     * default sync sources in one transaction; on failure the transaction
     * is rolled back.
     */
    static void createTable(Connection conn) throws SQLException {
        // Keeps the caller's auto-commit setting so the finally block restores it after a commit
        // or a rollback.
        boolean commit = conn.getAutoCommit();
        Statement stat = null;
        try {
            conn.setAutoCommit(false);
            stat = conn.createStatement();
            stat.executeUpdate("CREATE TABLE SYNC_SOURCES ( ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, NAME VARCHAR(50), ANCHOR_NEXT BIGINT, ANCHOR_LAST BIGINT, REMOTE_URI VARCHAR(50), SYNC_SOURCE_TYPE INT)");
            stat.executeUpdate("CREATE TABLE MAP ( SYNC_SOURCE_ID INT  NOT NULL, SERVER_ITEM_ID VARCHAR(50)  NOT NULL, CLIENT_ITEM_ID VARCHAR(50)  NOT NULL, SYNC_KEY VARCHAR(50)  NOT NULL)");
            stat.executeUpdate("CREATE TABLE SYNC_RECORD ( SYNC_SOURCE_ID INT  NOT NULL, RECORD_ID VARCHAR(50)  NOT NULL, LAST_MODIFY BIGINT NOT NULL)");
            // Type values 0 to 3 equal the OutlookDefine item indices, and the URIs are the paths
            // SyncMLClient matches in the server alert.
            insertSource(stat, "Contacts", "./contacts", 0);
            insertSource(stat, "Calendar", "./event", 1);
            insertSource(stat, "Tasks", "./tasks", 2);
            insertSource(stat, "Notes", "./notes", 3);
            conn.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            // The error is printed, rolled back and rethrown to the caller.
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(commit);
            if (stat != null) {
                stat.close();
            }
        }
    }
}
