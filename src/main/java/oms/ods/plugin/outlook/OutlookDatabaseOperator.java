/*
 * Keeps one process-wide embedded Derby connection to the Outlook sync database, opened lazily by
 * instance() and shared by the datastores that SyncProfile builds. Opening it also reads the
 * catalog, and when no table exists yet CreateDatabaseHelper creates the schema and the default
 * sources. release() clears both connection and instance, so the next instance() starts over.
 */
package oms.ods.plugin.outlook;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

public class OutlookDatabaseOperator {
    private static final String TAG = "DatabaseOperator";
    private Connection mConn;
    /**
     * create=true makes Derby create the outlookdb database under the user data path if it does
     * not exist yet.
     */
    private static final String DRIVER_URL = "jdbc:derby:"+StorePath.getUserDataPath()+"outlookdb;create=true";
    private static OutlookDatabaseOperator mInstance;
    private OutlookDatabaseOperator() {
    }
    public static OutlookDatabaseOperator instance() {
        if (mInstance == null) {
            mInstance = new OutlookDatabaseOperator();
            try {
                mInstance.init();
            } catch (SQLException e) {
                // Clearing the instance on failure lets a later call retry instead of returning an
                // object with no connection.
                mInstance = null;
                e.printStackTrace();
                throw new RuntimeException("Cannot create database connection.");
            }
        }
        return mInstance;
    }
    public Connection getConn() {
        return mConn;
    }
    private void init() throws SQLException {
        OdsLog.d(TAG, "init");
        mConn = DriverManager.getConnection(DRIVER_URL);
        checkTables();
    }
    public void release() throws SQLException {
        // Closes the shared connection; the next instance() call reconnects.
        mInstance = null;
        mConn.close();
    }
    private void checkTables() throws SQLException {
        OdsLog.d(TAG, "checkTables");
        DatabaseMetaData dbMeta = mConn.getMetaData();
        // Any table in any schema counts as present; columns 3 and 4 of the getTables result are
        // the table name and table type.
        ResultSet result = dbMeta.getTables(null, null, null, new String[] {"TABLE"});
        boolean createdTable = false;
        try {
            while (result.next()) {
                createdTable = true;
                String name = result.getString(3);
                String type = result.getString(4);
                OdsLog.d(TAG, "name:"+name+"\ttype:"+type);
            }
        } finally {
            result.close();
        }
        if (!createdTable) {
            CreateDatabaseHelper.createTable(mConn);
        }
    }
}
