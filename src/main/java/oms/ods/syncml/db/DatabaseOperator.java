package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;

import oms.ods.OdsLog;
import oms.ods.syncml.StorePath;

/*
 * This class ensures that the database operations are all performed
 * with the same connection. The connection is established when the
 * instance is first requested, and released when the client calls
 * release().
 */
public class DatabaseOperator {
    // Tag for the class
    private static final String TAG = "DatabaseOperator";
    // JDBC URL of the embedded Derby database
    private static final String DRIVER_URL = "jdbc:derby:" + StorePath.getUserDataPath()
            + "odsdb;create=true;collation=TERRITORY_BASED";
    // instance of the singleton
    private static DatabaseOperator mInstance;
    // shared database connection
    private Connection mConn;

    /**
     * Private so that instance() is the only way to obtain the shared connection.
     */
    private DatabaseOperator() {}

    /**
     * The first call builds the instance and opens the connection. Later calls return the same
     * instance.
     */
    public static DatabaseOperator instance() {
        if (mInstance == null) {
            // create the instance
            mInstance = new DatabaseOperator();

            try {
                // perform the initialization
                mInstance.init();
            } catch (SQLException e) {
                mInstance = null;
                throw new RuntimeException("Cannot create database connection.", e);
            }
        }

        return mInstance;
    }

    public Connection getConn() {
        return mConn;
    }

    private void init() throws SQLException {
        OdsLog.d(TAG, "init");

        CreateDatabaseHelper helper = new CreateDatabaseHelper(DRIVER_URL);
        // DRIVER_URL carries create=true, so Derby creates the database on its first connect.
        mConn = helper.connect();
    }

    /**
     * Closes the connection and drops the cached instance, so the next instance() call reconnects.
     */
    public void release() throws SQLException {
        mInstance = null;
        mConn.close();
    }

}
