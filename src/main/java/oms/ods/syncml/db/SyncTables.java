/*
 * Builds and maintains the schema that tracks sync state: users, devices, per-device sync sources,
 * data stores, item ID maps and sync logs, plus two cascade-delete triggers. createSyncTables
 * creates the tables, then the triggers, then seeds two user rows and seven data store rows.
 * updateSyncTables upgrades an older schema by recreating the triggers, and for version 2 by
 * dropping and rebuilding every table. The nested classes hold column-name constants; User and
 * Logs run JDBC statements on the Connection they are given, and LogData is the record those log
 * queries fill.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import oms.ods.database.DbOpenHelper;

public class SyncTables {
    
    /**
     * Schema version of these tables; updateSyncTables throws for any stored version above it.
     */
    public static final int VERSION = 4;
    public static final String TABLE_USERS = "Users";
    public static final String TABLE_DEVICES = "DEVICES";
    public static final String TABLE_LOGS = "SYNC_LOGS";
    
    /**
     * Store type codes accepted by getServerId; any value other than SERVER_STORE_TYPE_OUTLOOK
     * maps to the PcSync user.
     */
    public static final int SERVER_STORE_TYPE_TOOL = 1;
    public static final int SERVER_STORE_TYPE_OUTLOOK = 2;
    
    /**
     * User names looked up by User.getUuid; they must match the names createSyncTables inserts.
     */
    private static final String SERVER_ID_PC_SYNC = "PcSync";
    private static final String SERVER_ID_OUTLOOK = "Outlook";
    
    public static final String TABLE_DATA_STORE = "DATA_STORE";


    /**
     * Creates the six sync tables, installs the triggers and seeds rows through one Statement,
     * which is closed in finally even if a step throws. The triggers are created after the tables
     * because they reference them. Nothing is conditional, so on a database that already has these
     * tables the first CREATE TABLE fails.
     */
    public static void createSyncTables(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
        
        stat.executeUpdate("CREATE TABLE USERS (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, name VARCHAR(50)  NOT NULL, password VARCHAR(50), UUID VARCHAR(100), UNIQUE(name))");
        stat.executeUpdate("CREATE TABLE DEVICES (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, DEVICE_NAME VARCHAR(50) NOT NULL, USER_ID INT NOT NULL, LAST_CONNECT BIGINT, DISPLAY_NAME VARCHAR(50),  UNIQUE(DEVICE_NAME, USER_ID))");
        stat.executeUpdate("CREATE TABLE DEVICE_SYNC_SOURCES (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,device_id INT  NOT NULL,data_store_id INT  NOT NULL, archor VARCHAR(50), LAST_TRY_SYNC BIGINT, LAST_SYNC BIGINT, UNIQUE(device_id, data_store_id))");
        stat.executeUpdate("CREATE TABLE DATA_STORE (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, name VARCHAR(50)  NOT NULL, UNIQUE(name))");
        stat.executeUpdate("CREATE TABLE MAP (DEVICE_SYNC_SOURCE_ID INT  NOT NULL, SERVER_ITEM_ID VARCHAR(50) NOT NULL, CLIENT_ITEM_ID VARCHAR(50) NOT NULL, SYNC_KEY VARCHAR(50), UNIQUE(DEVICE_SYNC_SOURCE_ID,SERVER_ITEM_ID,CLIENT_ITEM_ID))");
        stat.executeUpdate("CREATE TABLE SYNC_LOGS (ID INT PRIMARY KEY GENERATED ALWAYS AS IDENTITY, DEVICE_SYNC_SOURCE_ID INT, SYNC_MODE INT,RESULT INT,START_TIME BIGINT,END_TIME BIGINT,SERVER_ADD INT,SERVER_ADD_FAIL INT,SERVER_MODIFY INT,SERVER_MODIFY_FAIL INT,SERVER_DEL INT,SERVER_DEL_FAIL INT,CLIENT_ADD INT,CLIENT_ADD_FAIL INT,CLIENT_MODIFY INT,CLIENT_MODIFY_FAIL INT,CLIENT_DEL INT,CLIENT_DEL_FAIL INT)");
        
        // Both triggers fire only on deletes, so creating them before the seed inserts has no
        // effect on those rows.
        createSyncTriggers(conn);
        
        // Each seeded user gets its own random UUID string, which User.getUuid reads back by name.
        stat.executeUpdate("INSERT INTO USERS (name, password, UUID) VALUES('PcSync','a','"+UUID.randomUUID().toString()+" ')");
        stat.executeUpdate("INSERT INTO USERS (name, password, UUID) VALUES('Outlook','a','"+UUID.randomUUID().toString()+" ')");
        // DATA_STORE names are unique, so each seed insert can succeed only once per database.
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME) VALUES('./contacts')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME) VALUES('./event')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME)VALUES('./bookmark')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME)VALUES('./notes')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME)VALUES('./email_account')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME)VALUES('./msg_folders')");
        stat.executeUpdate("INSERT INTO DATA_STORE (NAME) VALUES('./tasks')");
        } finally {
            stat.close();
        }
    }
    
    /**
     * The version 2 schema is discarded rather than migrated: every sync table, including
     * DEVICE_MARK, is dropped and rebuilt. Existing devices, maps and logs are lost, and the
     * seeded users get new UUIDs. updateSyncTables drops the triggers before calling this.
     */
    private static void updateFrom2To3(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
        stat.executeUpdate("DROP TABLE Users");
        stat.executeUpdate("DROP TABLE DEVICES");
        stat.executeUpdate("DROP TABLE Device_sync_sources");
        stat.executeUpdate("DROP TABLE DATA_STORE");
        stat.executeUpdate("DROP TABLE MAP");
        stat.executeUpdate("DROP TABLE SYNC_LOGS");
        stat.executeUpdate("DROP TABLE DEVICE_MARK");
        } finally {
            stat.close();
        }
        // The rebuild runs after this Statement is closed and opens its own.
        createSyncTables(conn);
    }
    
    /**
     * Installs two chained cascade deletes. Removing a DATA_STORE row deletes its
     * DEVICE_SYNC_SOURCES rows, and each of those deletions fires the second trigger, which
     * deletes that source's MAP rows. For example, deleting './notes' clears the notes source of
     * every device and all item mappings under it. SYNC_LOGS rows are not touched. The trigger
     * names must match the list in dropSyncTriggers.
     */
    private static void createSyncTriggers(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
        stat.executeUpdate("CREATE TRIGGER DATA_STORE_DELETE AFTER DELETE ON DATA_STORE " +
        "REFERENCING OLD AS OLD " +
        "  FOR EACH ROW MODE DB2SQL " +
        " DELETE FROM Device_SYNC_SOURCES WHERE data_store_id=OLD.ID");
        
        stat.executeUpdate("CREATE TRIGGER DEVICE_SYNC_SOURCES_DELETE AFTER DELETE ON Device_SYNC_SOURCES " +
        "REFERENCING OLD AS OLD " +
        "  FOR EACH ROW MODE DB2SQL " +
        " DELETE FROM MAP WHERE DEVICE_SYNC_SOURCE_ID=OLD.ID");
     
        } finally {
            stat.close();
        }
    }
    
    /**
     * Drops both triggers by name through DbOpenHelper.dropTriggers; the names must match those
     * created in createSyncTriggers.
     */
    private static void dropSyncTriggers(Connection conn) throws SQLException {
        String[] triggers = {"DATA_STORE_DELETE", "DEVICE_SYNC_SOURCES_DELETE"};
        DbOpenHelper.dropTriggers(triggers, conn);
    }
    
    /**
     * Upgrades from oldVersion to VERSION; newVersion is not read. Version 2 drops the triggers
     * and rebuilds all tables. Version 3 only recreates the triggers. Any other version at or
     * below VERSION, including 4, is left unchanged. A version above VERSION throws before
     * anything is changed.
     */
    public static void updateSyncTables(Connection conn, int oldVersion, int newVersion) throws SQLException {
        if(oldVersion > VERSION){
            throw new RuntimeException("Cannot downgrade database version."
                    +"Older version:"+oldVersion
                    +"Current Version:"+VERSION);
        }
        switch (oldVersion) {
        case 2:
            dropSyncTriggers(conn);
            updateFrom2To3(conn);
            break;
        case 3:
            dropSyncTriggers(conn);
            createSyncTriggers(conn);
            break;
        default:
            break;
        }
    }
    
    /**
     * Maps a store type to a USERS name. For example, 2 gives "Outlook", while 1, 0 or any other
     * number gives "PcSync".
     */
    public static String getServerId(int serverStoreType) {
        if(SERVER_STORE_TYPE_OUTLOOK == serverStoreType)
            return SERVER_ID_OUTLOOK;
        return SERVER_ID_PC_SYNC;
    }
    
    
    /**
     * Column names of USERS, plus a lookup of the UUID stored for each server user.
     */
    public static class User {
        public static final String ID = "ID";
        public static final String NAME = "NAME";
        public static final String PASSWORD = "PASSWORD";
        public static final String UUID = "UUID";

        /**
         * Looks up the UUID of the user named by getServerId(storeType). Returns the first match,
         * or the empty string when no such row exists.
         */
        public static String getUuid(int storeType, Connection conn) throws SQLException {
            String source = "";
            PreparedStatement stat = conn.prepareStatement("SELECT UUID FROM USERS WHERE NAME=?");
            stat.setString(1, SyncTables.getServerId(storeType));
            ResultSet result = stat.executeQuery();
            if(result.next()){
                source = result.getString(1);
            }
            result.close();
            stat.close();
            return source;
        }
    }
    
    /**
     * Column names of DEVICES, where DEVICE_NAME is unique within each USER_ID.
     */
    public static class Devices {
        public static final String ID = "ID";
        public static final String DEVICE_NAME = "DEVICE_NAME";
        public static final String USER_ID = "USER_ID";
        public static final String LAST_CONNECT = "LAST_CONNECT";
        public static final String DISPLAY_NAME = "DISPLAY_NAME";
    }

    public static class DataStore {
        public static final String ID = "ID";
        public static final String NAME = "NAME";
    }
    
    /**
     * Column names of MAP, which pairs server and client item IDs for one device sync source; the
     * three ID columns are unique together.
     */
    public static class Map {
        public static final String DEVICE_SYNC_SOURCE_ID = "DEVICE_SYNC_SOURCE_ID";
        public static final String SERVER_ITEM_ID = "SERVER_ITEM_ID";
        public static final String CLIENT_ITEM_ID = "CLIENT_ITEM_ID";
        public static final String SYNC_KEY = "SYNC_KEY";
    }
    
    /**
     * Column names of SYNC_LOGS plus insert and read helpers. Each SERVER_ and CLIENT_ counter
     * column has a _FAIL partner.
     */
    public static class Logs{
        public static final String ID = "ID";
        public static final String DEVICE_SYNC_SOURCE_ID = "DEVICE_SYNC_SOURCE_ID";
        public static final String SYNC_MODE = "SYNC_MODE";
        public static final String RESULT = "RESULT";
        public static final String START_TIME = "START_TIME";
        public static final String END_TIME = "END_TIME";
        public static final String SERVER_ADD = "SERVER_ADD";
        public static final String SERVER_ADD_FAIL = "SERVER_ADD_FAIL";
        public static final String SERVER_MODIFY = "SERVER_MODIFY";
        public static final String SERVER_MODIFY_FAIL = "SERVER_MODIFY_FAIL";
        public static final String SERVER_DEL = "SERVER_DEL";
        public static final String SERVER_DEL_FAIL = "SERVER_DEL_FAIL";
        public static final String CLIENT_ADD = "CLIENT_ADD";
        public static final String CLIENT_ADD_FAIL = "CLIENT_ADD_FAIL";
        public static final String CLIENT_MODIFY = "CLIENT_MODIFY";
        public static final String CLIENT_MODIFY_FAIL = "CLIENT_MODIFY_FAIL";
        public static final String CLIENT_DEL = "CLIENT_DEL";
        public static final String CLIENT_DEL_FAIL = "CLIENT_DEL_FAIL";

        /**
         * Inserts one log row from data, binding its 17 fields in the INSERT column order. Returns
         * the identity value the database generated, or -1 if no key comes back. data.id and
         * data.deviceName are not read. The returned key can be passed to getLog(int, Connection)
         * to read the row back.
         */
        public static int addLog(LogData data, Connection conn) throws SQLException {
            PreparedStatement stat = null;
            stat = conn.prepareStatement(
                    "INSERT INTO SYNC_LOGS (DEVICE_SYNC_SOURCE_ID,SYNC_MODE,RESULT,START_TIME,END_TIME,SERVER_ADD,SERVER_ADD_FAIL,SERVER_MODIFY,SERVER_MODIFY_FAIL,SERVER_DEL,SERVER_DEL_FAIL,CLIENT_ADD,CLIENT_ADD_FAIL,CLIENT_MODIFY,CLIENT_MODIFY_FAIL,CLIENT_DEL,CLIENT_DEL_FAIL)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
            stat.setInt(1, data.syncSourceId);
            stat.setInt(2, data.syncMode);
            stat.setInt(3, data.result);
            stat.setLong(4, data.startTime);
            stat.setLong(5, data.endTime);
            stat.setInt(6, data.serverAdd);
            stat.setInt(7, data.serverAddFail);
            stat.setInt(8, data.serverModify);
            stat.setInt(9, data.serverModifyFail);
            stat.setInt(10, data.serverDel);
            stat.setInt(11, data.serverDelFail);
            stat.setInt(12, data.clientAdd);
            stat.setInt(13, data.clientAddFail);
            stat.setInt(14, data.clientModify);
            stat.setInt(15, data.clientModifyFail);
            stat.setInt(16, data.clientDel);
            stat.setInt(17, data.clientDelFail);
            stat.executeUpdate();
            
            int key = -1;
            ResultSet result = stat.getGeneratedKeys();
            if(result.next()){
                key = result.getInt(1);
            }
            result.close();
            stat.close();
            return key;
        }

        /**
         * Reads one log row by ID into a new LogData, or returns null when no row has that ID.
         * Columns are read by position, with i running from 1 to 16, so the assignments must
         * follow the SELECT list order. syncSourceId and deviceName keep their defaults, 0 and
         * null.
         */
        public static LogData getLog(int id, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("select SYNC_LOGS.SYNC_MODE,SYNC_LOGS.RESULT,SYNC_LOGS.START_TIME,SYNC_LOGS.END_TIME,SYNC_LOGS.SERVER_ADD,SYNC_LOGS.SERVER_ADD_FAIL,SYNC_LOGS.SERVER_MODIFY,SYNC_LOGS.SERVER_MODIFY_FAIL,SYNC_LOGS.SERVER_DEL,SYNC_LOGS.SERVER_DEL_FAIL,SYNC_LOGS.CLIENT_ADD,SYNC_LOGS.CLIENT_ADD_FAIL,SYNC_LOGS.CLIENT_MODIFY,SYNC_LOGS.CLIENT_MODIFY_FAIL,SYNC_LOGS.CLIENT_DEL,SYNC_LOGS.CLIENT_DEL_FAIL FROM SYNC_LOGS WHERE SYNC_LOGS.ID=?");
            stat.setInt(1, id);
            ResultSet result = stat.executeQuery();
            LogData data = null;
            if(result.next()){
                int i = 1;
                data = new LogData();
                // The ID is not in the SELECT list, so it is copied from the argument.
                data.id = id;
                data.syncMode = result.getInt(i++);
                data.result = result.getInt(i++);
                data.startTime = result.getLong(i++);
                data.endTime = result.getLong(i++);
                data.serverAdd = result.getInt(i++);
                data.serverAddFail = result.getInt(i++);
                data.serverModify = result.getInt(i++);
                data.serverModifyFail = result.getInt(i++);
                data.serverDel = result.getInt(i++);
                data.serverDelFail = result.getInt(i++);
                data.clientAdd = result.getInt(i++);
                data.clientAddFail = result.getInt(i++);
                data.clientModify = result.getInt(i++);
                data.clientModifyFail = result.getInt(i++);
                data.clientDel = result.getInt(i++);
                data.clientDelFail = result.getInt(i++);
            }
            result.close();
            stat.close();
            return data;
        }

        /**
         * Lists every log whose sync source belongs to the data store named source, for example
         * "./contacts", with the device name joined in and ordered by ascending log ID. Returns an
         * empty array when nothing matches. Returns null if an SQLException is raised; the
         * exception is printed, not rethrown. Positions run from 1 to 18, with ID first and
         * DEVICE_NAME last, and the reads must follow that order.
         */
        public static LogData[] getLog(String source, Connection conn) {
            LogData[] logs = null;
            try {
                PreparedStatement stat = conn.prepareStatement("select SYNC_LOGS.ID,SYNC_LOGS.SYNC_MODE,SYNC_LOGS.RESULT,SYNC_LOGS.START_TIME,SYNC_LOGS.END_TIME,SYNC_LOGS.SERVER_ADD,SYNC_LOGS.SERVER_ADD_FAIL,SYNC_LOGS.SERVER_MODIFY,SYNC_LOGS.SERVER_MODIFY_FAIL,SYNC_LOGS.SERVER_DEL,SYNC_LOGS.SERVER_DEL_FAIL,SYNC_LOGS.CLIENT_ADD,SYNC_LOGS.CLIENT_ADD_FAIL,SYNC_LOGS.CLIENT_MODIFY,SYNC_LOGS.CLIENT_MODIFY_FAIL,SYNC_LOGS.CLIENT_DEL,SYNC_LOGS.CLIENT_DEL_FAIL,DEVICES.DEVICE_NAME from SYNC_LOGS inner join DEVICE_SYNC_SOURCES on SYNC_LOGS.DEVICE_SYNC_SOURCE_ID = DEVICE_SYNC_SOURCES.ID inner join DATA_STORE on DEVICE_SYNC_SOURCES.DATA_STORE_ID = DATA_STORE.ID and DATA_STORE.NAME = ? inner join DEVICES on DEVICE_SYNC_SOURCES.DEVICE_ID = DEVICES.ID order by SYNC_LOGS.ID");
                stat.setString(1, source);
                ResultSet result = stat.executeQuery();
                List<LogData> dataStore  = new LinkedList<LogData>();
                while(result.next()){
                    int i = 1;
                    LogData data = new LogData();
                    data.id = result.getInt(i++);
                    data.syncMode = result.getInt(i++);
                    data.result = result.getInt(i++);
                    data.startTime = result.getLong(i++);
                    data.endTime = result.getLong(i++);
                    data.serverAdd = result.getInt(i++);
                    data.serverAddFail = result.getInt(i++);
                    data.serverModify = result.getInt(i++);
                    data.serverModifyFail = result.getInt(i++);
                    data.serverDel = result.getInt(i++);
                    data.serverDelFail = result.getInt(i++);
                    data.clientAdd = result.getInt(i++);
                    data.clientAddFail = result.getInt(i++);
                    data.clientModify = result.getInt(i++);
                    data.clientModifyFail = result.getInt(i++);
                    data.clientDel = result.getInt(i++);
                    data.clientDelFail = result.getInt(i++);
                    data.deviceName = result.getString(i++);
                    dataStore.add(data);
                }
                result.close();
                stat.close();
                // Copies the list into an array of exactly its size.
                logs = new LogData[dataStore.size()];
                dataStore.toArray(logs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return logs;
        }
        
    }
    
    /**
     * Mutable record for one SYNC_LOGS row. addLog reads syncSourceId but ignores id and
     * deviceName, while the getLog methods never set syncSourceId.
     */
    public static class LogData {
        public int id;
        public int syncSourceId;
        public int syncMode;
        public int result;
        /**
         * Times are stored in BIGINT columns with no conversion here.
         */
        public long startTime;
        public long endTime;
        
        public int serverAdd;
        public int serverAddFail;
        public int serverModify;
        public int serverModifyFail;
        public int serverDel;
        public int serverDelFail;
        
        public int clientAdd;
        public int clientAddFail;
        public int clientModify;
        public int clientModifyFail;
        public int clientDel;
        public int clientDelFail;
        
        public String deviceName;
    }
}
