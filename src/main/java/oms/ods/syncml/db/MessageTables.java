/*
 * Builds a message store schema of folders, SMS rows, MMS rows, per-row sync keys and a combined
 * MESSAGING_MAP index, then reads and writes those rows over a JDBC connection supplied by the
 * caller. Database triggers, not Java code, keep the side tables in step: inserting, updating or
 * deleting a folder, SMS or MMS row creates, bumps or removes its sync key, its DATA_STORE entries
 * or its MESSAGING_MAP row. The nested Folder, Sms and Mms helpers issue single-table statements
 * and rely on those triggers for everything else. Combine reads one folder's SMS and MMS rows
 * together through MESSAGING_MAP. Folder also translates between client and server folder IDs
 * through the MAP, DEVICE_SYNC_SOURCES, DEVICES and DATA_STORE tables, and Sms and Mms use that to
 * build './sms/' and './mms/' sync paths.
 */
package oms.ods.syncml.db;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.database.DbOpenHelper;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.message.MmsStruct;
import oms.ods.protocol.message.MsgFolderStruct;
import oms.ods.protocol.message.SmsStruct;

/**
 * All members are static, and each method takes the Connection to use; no method here commits,
 * rolls back or closes that connection.
 */
public class MessageTables {

    public static final int VERSION = 4;

    public static final String TABLE_FOLDER = "EMAIL_FOLDER";

    public static final String TABLE_SMS = "SMS";
    public static final String TABLE_MMS = "MMS";

    /**
     * Plain CREATE TABLE and CREATE TRIGGER statements raise SQLException when the object already
     * exists, so this runs once against a schema without these tables. The folder triggers created
     * at the end write to DATA_STORE, a table this method does not create.
     */
    public static void createTables(Connection conn) throws SQLException {

        Statement stat = conn.createStatement();
        try {

        // ID is generated by the database, and Folder.add reads it back through getGeneratedKeys.
        // TYPE holds the Folder.FOLDER_TYPE_* values.
        stat
        	.executeUpdate("CREATE TABLE FOLDER (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, " 
        			+ "TYPE INTEGER, "	
        			+ "NAME VARCHAR(20))");
        
        // Holds one row per folder ID and is written only by the FOLDER_* triggers. It has no key,
        // so one row per ID depends on FOLDER_INSERT firing once for each new folder.
        stat
            .executeUpdate("CREATE TABLE FOLDER_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)");   

        // Unquoted lower-case names are folded to upper case, so the upper-case names in the Sms
        // constants match them. The defaults on status, broadcast, security and locked apply only
        // to inserts that omit those columns; Sms.add sets all sixteen columns it lists.
        stat
            .executeUpdate("CREATE TABLE SMS (id INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
                + "address VARCHAR(32672), "   
                + "person INTEGER, "
                + "sent_date BIGINT, "
                + "rev_date BIGINT, "   
                + "protocol INTEGER, "
                + "read_status SMALLINT, "   
                + "status INTEGER DEFAULT -1, "
                + "type INTEGER, "
                + "reply_path_present SMALLINT, "   
                + "subject VARCHAR(100), "
                + "body LONG VARCHAR, "
                + "service_center VARCHAR(20), "
                + "folder_id  INTEGER, "
                + "broadcast INTEGER DEFAULT 0, " 
                + "security INTEGER DEFAULT 0, "
                + "locked INTEGER DEFAULT 0)");


        stat
        	.executeUpdate("CREATE TABLE SMS_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)");

        // MMS.DATE is multiplied by 1000 when it is copied into MESSAGING_MAP, while RECVDATE is
        // copied unchanged. PDU holds the raw message bytes as a BLOB.
        stat
         .executeUpdate("CREATE TABLE MMS (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
             + "SENDER VARCHAR(50), " 
             + "SUBJECT VARCHAR(50), " 
             + "DATE BIGINT, " 
             + "RECVDATE BIGINT, " 
             + "SIZE INTEGER, " 
             + "ST INTEGER, " 
             + "ISREAD INTEGER, " 
             + "FOLDER_ID INTEGER, " 
             + "MSGBOX INTEGER, " 
             + "PDU BLOB, "
             + "HASH BIGINT)");
       
        stat.executeUpdate("CREATE TABLE MMS_SYNC_KEY ( ID INT, SYNC_KEY INT)");
        
        // Holds one row per SMS or MMS: MSG_TYPE 1 for SMS, 2 for MMS, and MSG_ID is the row's ID
        // in its own table. Only triggers write it, and Combine joins on it to list a folder's
        // messages.
        stat.executeUpdate("CREATE TABLE MESSAGING_MAP (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
        		+ "MSG_TYPE INTEGER, "
        		+ "MSG_ID INTEGER, " 
                + "FOLDER_ID INTEGER, " 
                + "DATE BIGINT, " 
                + "REV_DATE BIGINT)");
        
        // Triggers are created last because each one names tables that must already exist,
        // MESSAGING_MAP and the sync key tables included.
        createTriggers(stat);
           
        } finally {
            stat.close();
        }
    }
    
    /**
     * These names must match the ones created in createFolderTriggers, createSmsTriggers and
     * createMmsTriggers, including the spelling MESSAING. A trigger left off these lists would
     * survive the drop, and recreating it would then fail.
     */
    private static void dropTriggers(Statement stat, Connection conn) throws SQLException {
 
        DbOpenHelper.dropTriggers(new String[] {
            "FOLDER_INSERT",
            "FOLDER_UPDATE",
            "FOLDER_DELETE",
            "FOLDER_INSERT_DATA_STORE_SMS",
            "FOLDER_DELETE_DATA_STORE_SMS",
            "FOLDER_INSERT_DATA_STORE_MMS",
            "FOLDER_DELETE_DATA_STORE_MMS",
            "FOLDER_DELETE_MMS",
            "FOLDER_DELETE_SMS"
        }, conn);
        
        DbOpenHelper.dropTriggers(new String[] {
            "SMS_INSERT",
            "SMS_UPDATE",
            "SMS_DELETE",
            "SMS_INSERT_MESSAGING_MAP",
            "SMS_UPDATE_MESSAGING_MAP",
            "SMS_DELETE_MESSAING_MAP"
        }, conn);
        
        DbOpenHelper.dropTriggers(new String[] {
            "MMS_INSERT",
            "MMS_UPDATE",
            "MMS_DELETE",
            "MMS_INSERT_MESSAGING_MAP",
            "MMS_UPDATE_MESSAGING_MAP",
            "MMS_DELETE_MESSAING_MAP"
        }, conn);       
    }
    
    /**
     * Drops and recreates every trigger over one statement, leaving tables and rows untouched.
     */
    public static void updateMessagingTables(Connection conn, int oldVersion, int newVersion)
        throws SQLException {

        Statement stat = conn.createStatement();
        try {

        // Dropping comes first because CREATE TRIGGER raises SQLException when a trigger of that
        // name exists.
        dropTriggers(stat, conn);
        createTriggers(stat);
        
        } finally {
            stat.close();
        }
    }

    /**
     * Each group refers only to tables made in createTables plus DATA_STORE, so the order of the
     * three calls does not matter for creation.
     */
    private static void createTriggers(Statement stat) throws SQLException {

        createFolderTriggers(stat);
        createSmsTriggers(stat);
        createMmsTriggers(stat);
    }
    
    private static void createFolderTriggers(Statement stat) throws SQLException {
        
        // A new folder starts with sync key 1. FOLDER_UPDATE adds one for each updated row, so a
        // folder renamed twice has key 3, and FOLDER_DELETE removes the key row.
        stat
            .executeUpdate("CREATE TRIGGER FOLDER_INSERT AFTER INSERT ON FOLDER " 
                + "REFERENCING NEW AS NEW " 
                + "FOR EACH ROW " 
                + "MODE DB2SQL " 
                + "INSERT INTO FOLDER_SYNC_KEY (ID,SYNC_KEY) VALUES(NEW.ID,1)");

        // Fires for every row an UPDATE touches, even when the new NAME equals the old one, so
        // Folder.update always bumps the key.
        stat
            .executeUpdate("CREATE TRIGGER FOLDER_UPDATE AFTER UPDATE ON FOLDER " 
                + "REFERENCING OLD AS OLD " 
                + "FOR EACH ROW " 
                + "MODE DB2SQL  " 
                + "UPDATE FOLDER_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

        stat
            .executeUpdate("CREATE TRIGGER FOLDER_DELETE AFTER DELETE ON FOLDER " 
                + "REFERENCING OLD AS OLD " 
                + "FOR EACH ROW " 
                + "MODE DB2SQL " 
                + "DELETE FROM FOLDER_SYNC_KEY WHERE (ID=OLD.ID)");


        // Registers an SMS data store per folder. CHAR of an integer can carry padding blanks that
        // TRIM strips, so folder 12 becomes './sms/12', the same form Sms.getServerSyncPath builds
        // from a server folder ID.
        stat.executeUpdate("CREATE TRIGGER FOLDER_INSERT_DATA_STORE_SMS "
            + "AFTER INSERT ON FOLDER " 
            + "REFERENCING NEW AS NEW " 
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "INSERT INTO DATA_STORE (NAME) " 
            + "VALUES('./sms/'||TRIM(CHAR(NEW.ID)))");         

        // Uses the same name expression as the insert trigger, so it removes exactly the entry
        // created for this folder.
        stat.executeUpdate("CREATE TRIGGER FOLDER_DELETE_DATA_STORE_SMS "
            + "AFTER DELETE ON FOLDER " 
            + "REFERENCING OLD AS OLD " 
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "DELETE FROM DATA_STORE " 
            + "WHERE (NAME='./sms/'||TRIM(CHAR(OLD.ID)))");

        // Together with the two triggers above, one folder insert produces three rows: a sync key,
        // a './sms/ID' entry and a './mms/ID' entry.
        stat.executeUpdate("CREATE TRIGGER FOLDER_INSERT_DATA_STORE_MMS "
            + "AFTER INSERT ON FOLDER " 
            + "REFERENCING NEW AS NEW " 
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "INSERT INTO DATA_STORE (NAME) " 
            + "VALUES('./mms/'||TRIM(CHAR(NEW.ID)))");         

        stat.executeUpdate("CREATE TRIGGER FOLDER_DELETE_DATA_STORE_MMS "
            + "AFTER DELETE ON FOLDER " 
            + "REFERENCING OLD AS OLD " 
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "DELETE FROM DATA_STORE " 
            + "WHERE (NAME='./mms/'||TRIM(CHAR(OLD.ID)))");

        // Deleting a folder deletes its MMS and SMS rows. Those deletes fire MMS_DELETE,
        // SMS_DELETE and the *_DELETE_MESSAING_MAP triggers, so one Folder.delete also clears the
        // sync keys and map rows of every message in the folder.
        stat
            .executeUpdate("CREATE TRIGGER FOLDER_DELETE_MMS "
            + "AFTER DELETE ON FOLDER " 
            + "REFERENCING OLD AS OLD "
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "DELETE FROM MMS WHERE FOLDER_ID=OLD.ID");

        stat
            .executeUpdate("CREATE TRIGGER FOLDER_DELETE_SMS "
            + "AFTER DELETE ON FOLDER " 
            + "REFERENCING OLD AS OLD " 
            + "FOR EACH ROW " 
            + "MODE DB2SQL " 
            + "DELETE FROM SMS " 
            + "WHERE FOLDER_ID=OLD.ID");
    }

    private static void createSmsTriggers(Statement stat) throws SQLException {
        // Follows the folder pattern: key 1 on insert, plus one on each update, removed on delete.
        stat.executeUpdate("CREATE TRIGGER SMS_INSERT AFTER INSERT ON SMS "
             + "REFERENCING NEW AS NEW " 
             + "FOR EACH ROW " 
             + "MODE DB2SQL " 
             + "INSERT INTO SMS_SYNC_KEY (ID,SYNC_KEY) VALUES(NEW.ID,1)");
         
         stat.executeUpdate("CREATE TRIGGER SMS_UPDATE AFTER UPDATE ON SMS " 
             + "REFERENCING OLD AS OLD " 
             + "FOR EACH ROW " 
             + "MODE DB2SQL  " 
             + "UPDATE SMS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

         stat.executeUpdate("CREATE TRIGGER SMS_DELETE AFTER DELETE ON SMS " 
             + "REFERENCING OLD AS OLD "
             + "FOR EACH ROW " 
             + "MODE DB2SQL " 
             + "DELETE FROM SMS_SYNC_KEY WHERE (ID=OLD.ID)");

        // MSG_TYPE 1 marks an SMS. DATE copies SENT_DATE and REV_DATE copies REV_DATE, both
        // unchanged.
        stat.executeUpdate("CREATE TRIGGER SMS_INSERT_MESSAGING_MAP "
            + "AFTER INSERT ON SMS "
            + "REFERENCING NEW AS NEW "
            + "FOR EACH ROW "
            + "MODE DB2SQL "
            + "INSERT INTO MESSAGING_MAP (MSG_TYPE,MSG_ID,FOLDER_ID,DATE,REV_DATE) "
            + "VALUES(1,NEW.ID,NEW.FOLDER_ID,NEW.SENT_DATE,NEW.REV_DATE)");

        // Keeps DATE and FOLDER_ID in step with the SMS row. The map's REV_DATE is written only by
        // the insert trigger.
        stat.executeUpdate("CREATE TRIGGER SMS_UPDATE_MESSAGING_MAP AFTER UPDATE ON SMS "
            + "REFERENCING NEW AS NEW "
            + "FOR EACH ROW "
            + "MODE DB2SQL "
            + "UPDATE MESSAGING_MAP SET DATE = NEW.SENT_DATE, FOLDER_ID = NEW.FOLDER_ID "
            + "WHERE MSG_TYPE=1 AND MSG_ID=NEW.ID");

        // Matches on MSG_TYPE as well as MSG_ID because SMS and MMS IDs come from separate
        // identity columns and can be equal; an MMS with the same numeric ID keeps its map row.
        stat.executeUpdate("CREATE TRIGGER SMS_DELETE_MESSAING_MAP "
            + "AFTER DELETE ON SMS "
            + "REFERENCING OLD AS OLD "
            + "FOR EACH ROW "
            + "MODE DB2SQL "
            + "DELETE FROM MESSAGING_MAP "
            + "WHERE MSG_TYPE=1 AND MSG_ID = OLD.ID");

    }

    private static void createMmsTriggers(Statement stat) throws SQLException {

        stat.executeUpdate("CREATE TRIGGER MMS_INSERT "
             + "AFTER INSERT ON MMS "
             + "REFERENCING NEW AS NEW " 
             + "FOR EACH ROW " 
             + "MODE DB2SQL " 
             + "INSERT INTO MMS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)");
         
         stat.executeUpdate("CREATE TRIGGER MMS_UPDATE AFTER UPDATE ON MMS "
             + "REFERENCING OLD AS OLD " 
             + "FOR EACH ROW " 
             + "MODE DB2SQL " 
             + "UPDATE MMS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
         
         stat.executeUpdate("CREATE TRIGGER MMS_DELETE AFTER DELETE ON MMS "
             + "REFERENCING OLD AS OLD " 
             + "FOR EACH ROW " 
             + "MODE DB2SQL " 
             + "DELETE FROM MMS_SYNC_KEY WHERE (ID=OLD.ID)");

        // MSG_TYPE 2 marks an MMS. DATE is stored times 1000, so an MMS DATE of 1500 becomes
        // 1500000, while RECVDATE is copied as is. Combine sorts SMS and MMS together by this
        // column.
        stat.executeUpdate("CREATE TRIGGER MMS_INSERT_MESSAGING_MAP "
            + "AFTER INSERT ON MMS "
            + "REFERENCING NEW AS NEW "
            + "FOR EACH ROW "
            + "MODE DB2SQL "
            + "INSERT INTO MESSAGING_MAP (MSG_TYPE,MSG_ID,FOLDER_ID,DATE,REV_DATE) "
            + "VALUES(2,NEW.ID,NEW.FOLDER_ID,NEW.DATE*1000,NEW.RECVDATE)");

        // Applies the same factor of 1000 on update, so the map column keeps one scale for every
        // MMS row.
        stat.executeUpdate("CREATE TRIGGER MMS_UPDATE_MESSAGING_MAP AFTER UPDATE ON MMS "
            + "REFERENCING NEW AS NEW "
            + "FOR EACH ROW "
            + "MODE DB2SQL " 
            + "UPDATE MESSAGING_MAP SET DATE = NEW.DATE*1000, FOLDER_ID = NEW.FOLDER_ID "
            + "WHERE MSG_TYPE=2 AND MSG_ID=NEW.ID");

        stat.executeUpdate("CREATE TRIGGER MMS_DELETE_MESSAING_MAP AFTER DELETE ON MMS "
            + "REFERENCING OLD AS OLD "
            + "FOR EACH ROW "
            + "MODE DB2SQL "
            + "DELETE FROM MESSAGING_MAP WHERE MSG_TYPE = 2 AND MSG_ID = OLD.ID");
    }

    /**
     * Reads and writes FOLDER rows. Each insert, update and delete also fires the folder triggers
     * on the sync key, DATA_STORE, SMS and MMS tables.
     */
    public static class Folder {
        public static final String ID = "ID";
        public static final String TYPE = "TYPE";
        public static final String NAME = "NAME";

        /**
         * Values stored in FOLDER.TYPE. loadAll leaves out type 5, and getFolderName gives every
         * type here except 5 a LanguageManager name.
         */
        public static final int FOLDER_TYPE_INBOX = 1;
        public static final int FOLDER_TYPE_OUTBOX = 2;
        public static final int FOLDER_TYPE_SENT = 3;
        public static final int FOLDER_TYPE_DRAFT = 4;
        public static final int FOLDER_TYPE_SIM_CARD = 5;
        public static final int FOLDER_TYPE_BLOCK = 6;
        public static final int FOLDER_TYPE_SECURITY = 7;

        /**
         * Returns the generated folder ID, or 0 when the driver returns no key row. The insert
         * also creates the folder's sync key and its two DATA_STORE entries through triggers.
         */
        public static int add(MsgFolderStruct data, Connection conn) throws SQLException {
            int autoKey = 0;
            
            
            PreparedStatement stat = conn.prepareStatement("INSERT INTO FOLDER (" 
                + TYPE +"," 
                + NAME +") " 
                + "VALUES(?,?)",
                PreparedStatement.RETURN_GENERATED_KEYS);

            stat.setInt(1, data.type);
            stat.setString(2, data.name);
                        
            stat.executeUpdate();
            
            // The first column of the generated keys is the identity ID.
            ResultSet result = stat.getGeneratedKeys();
         
            if(result.next()){  
                autoKey = result.getInt(1);
            }        
            
            stat.close();
            
            return autoKey;
        }
        
        /**
         * Always returns true; an unknown ID simply deletes nothing. The folder's SMS and MMS
         * rows, sync keys and DATA_STORE entries are removed by triggers.
         */
        public static boolean delete(int id, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("DELETE FROM FOLDER WHERE (ID=?)");
            stat.setInt(1, id);
            
            stat.executeUpdate();
            
            stat.close();
            
            return true;
        }
        
        /**
         * Returns null when no folder has this ID.
         */
        public static MsgFolderStruct load(int id, Connection conn) throws SQLException {
            MsgFolderStruct data = null;
            
            PreparedStatement stat = conn.prepareStatement("SELECT ID,TYPE,NAME FROM FOLDER WHERE (ID=?)");
            stat.setInt(1, id);
            
            ResultSet result = stat.executeQuery();
            
            if (result.next()) {
                data = new MsgFolderStruct();
                
                data.id = result.getInt(1);
                data.type = result.getInt(2);
                data.name = result.getString(3);
            }
            
            result.close();
            stat.close();
            
            return data;
        }
        
        public static List<MsgFolderStruct> loadAll(Connection conn) throws SQLException {
            List<MsgFolderStruct> dataList = new ArrayList<MsgFolderStruct>();
            MsgFolderStruct sms = null;
            
            // Type 5 (FOLDER_TYPE_SIM_CARD) folders are excluded. The result is an empty list,
            // never null, when no rows match.
            PreparedStatement stat = conn.prepareStatement("SELECT ID,TYPE,NAME FROM FOLDER WHERE TYPE != 5");
            
            ResultSet result = stat.executeQuery();
                        
            while(result.next()) {
                sms = new MsgFolderStruct();
                
                sms.id = result.getInt(1);
                sms.type = result.getInt(2);
                sms.name = result.getString(3);
                
                dataList.add(sms);
            }
            
            result.close();
            stat.close();
            
            return dataList;
        }
        
        /**
         * Changes only NAME and leaves TYPE as it is. Returns true whatever the row count, even
         * when no folder has this ID.
         */
        public static boolean update(int id, MsgFolderStruct rec, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("UPDATE FOLDER SET NAME=? WHERE (ID=?)");
            
            stat.setString(1, rec.name);
            stat.setInt(2, id);
            
            stat.executeUpdate();

            stat.close();

            return true;
        }
        
        /**
         * Finds the client item ID that the named device uses for server folder serverId. It reads
         * the MAP rows of that device's sync source for the './msg_folders' data store. Returns 0
         * when no mapping exists, and the first row returned when several match.
         */
        static int getClientId(String device, int serverId, Connection conn) throws SQLException {
            
            int clientId = 0;

            PreparedStatement stat = conn.prepareStatement("SELECT CLIENT_ITEM_ID FROM MAP "
                + "WHERE DEVICE_SYNC_SOURCE_ID IN "
                + "(SELECT ID FROM DEVICE_SYNC_SOURCES "
                + "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) "
                + "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME='./msg_folders')) "
                + "AND SERVER_ITEM_ID=?");

            stat.setString(1, device);
            stat.setInt(2, serverId);
            
            ResultSet result = stat.executeQuery();
            
            if(result.next()) {
                clientId = result.getInt(1);
            }
            
            result.close();
            stat.close();
            
            return clientId;
        }
        
        /**
         * The reverse lookup of getClientId: it finds the server folder ID for a device's client
         * item ID, with 0 when unmapped.
         */
        static int getServerId(String device, int clientId, Connection conn) throws SQLException {
            
            int serverId = 0;

            PreparedStatement stat = conn.prepareStatement("SELECT SERVER_ITEM_ID FROM MAP "
                + "WHERE DEVICE_SYNC_SOURCE_ID IN "
                + "(SELECT ID FROM DEVICE_SYNC_SOURCES "
                + "WHERE DEVICE_ID IN (SELECT ID FROM DEVICES WHERE DEVICE_NAME=?) "
                + "AND DATA_STORE_ID IN (SELECT ID FROM DATA_STORE WHERE NAME='./msg_folders')) "
                + "AND CLIENT_ITEM_ID=?");
                
            stat.setString(1, device);
            stat.setInt(2, clientId);
            
            ResultSet result = stat.executeQuery();
            
            if(result.next()) {
                serverId = result.getInt(1);
            }
            
            result.close();
            stat.close();
            
            return serverId;
        }
        
        /**
         * NAME has no unique constraint, so when names repeat this returns whichever matching row
         * comes first. Returns 0 when none match.
         */
        public static int loadIdByName(String name, Connection conn) throws SQLException {
            int id = 0;
            
            PreparedStatement stat = conn.prepareStatement("SELECT ID FROM FOLDER WHERE NAME =?");
            
            stat.setString(1, name);
            ResultSet result = stat.executeQuery();
            if(result.next()){
                id = result.getInt(1);
            }
            
            result.close();
            stat.close();
            
            return id;
        }
        
        /**
         * Returns null when no folder has this ID.
         */
        public static String loadNameById(int id, Connection conn) throws SQLException {
            String name = null;
            
            PreparedStatement stat = conn.prepareStatement("SELECT NAME FROM FOLDER WHERE ID =?");
            
            stat.setInt(1, id);
            ResultSet result = stat.executeQuery();
            if(result.next()){
                name = result.getString(1);
            }
            
            result.close();
            stat.close();
            
            return name;
        }
        
        /**
         * Chains getServerId and getFolderName. An unmapped client ID yields server ID 0, which
         * then goes through getFolderName like any other ID.
         */
        public static String getFolderNameByClientId(String device, int clientId, Connection conn) throws SQLException {
            
            int serverId = getServerId(device, clientId, conn);
            
            String name = getFolderName(serverId, conn);
                         
            return name;

        }
        
        /**
         * Built-in types map to fixed LanguageManager strings whatever NAME holds; for example, a
         * type 3 folder always yields MESSAGING_FOLDER_SENT. Other types, including SIM card type
         * 5 and the -1 that loadTypeById returns for a missing ID, fall back to the stored NAME.
         */
        public static String getFolderName(int serverId, Connection conn) throws SQLException {
            String folderName;
            
            int folderType = loadTypeById(serverId, conn);
                        
            switch (folderType) {
                case FOLDER_TYPE_INBOX:
                    folderName = LanguageManager.MESSAGING_FOLDER_INBOX;
                    break;
                case FOLDER_TYPE_OUTBOX:
                    folderName = LanguageManager.MESSAGING_FOLDER_OUTBOX;
                    break;
                case FOLDER_TYPE_SENT:
                    folderName = LanguageManager.MESSAGING_FOLDER_SENT;
                    break;
                case FOLDER_TYPE_DRAFT:
                    folderName = LanguageManager.MESSAGING_FOLDER_DRAFT;
                    break;
                case FOLDER_TYPE_BLOCK:
                    folderName = LanguageManager.MESSAGING_FOLDER_BLACKLIST;
                    break;
                case FOLDER_TYPE_SECURITY:
                    folderName = LanguageManager.MESSAGING_FOLDER_SECURITY;
                    break;
                default:
                    // The stored name is read over the connection returned by
                    // DatabaseOperator.instance(), not over the conn argument. It is null when no
                    // folder has this ID.
                    folderName = Folder.loadNameById(serverId, DatabaseOperator.instance().getConn());
                    break;
            }
            
            return folderName;
        }
        
        /**
         * Returns -1 when no row matches, which getFolderName treats as a custom folder.
         */
        public static int loadTypeById(int id, Connection conn) throws SQLException {
            int type = -1;

            PreparedStatement stat = conn.prepareStatement("SELECT TYPE FROM FOLDER WHERE ID =?");

            stat.setInt(1, id);
            ResultSet result = stat.executeQuery();
            if (result.next()) {
                type = result.getInt(1);
            }

            result.close();
            stat.close();

            return type;
        }
        
        /**
         * Adds the SMS count and the MMS count for the folder, so 3 SMS and 2 MMS give 5. The
         * first statement is closed before the variable is reused for the second query.
         */
        public static int getCountByFolder(int folderId, Connection conn) throws SQLException{     

            int count = 0;
            PreparedStatement stat  =  conn.prepareStatement("SELECT COUNT(FOLDER_ID) FROM SMS "
                + "WHERE FOLDER_ID=? ");
            
            stat.setInt(1, folderId);
            ResultSet result = stat.executeQuery();
            if(result.next()){
                count += result.getInt(1);
            }

            result.close();
            stat.close();

            stat  =  conn.prepareStatement("SELECT COUNT(FOLDER_ID) FROM MMS "
                + "WHERE FOLDER_ID=? ");
            
            stat.setInt(1, folderId);
            result = stat.executeQuery();
            if(result.next()){
                count += result.getInt(1);
            }
            
            result.close();
            stat.close();
      
            return count;
        }

    }

    /**
     * Column-name constants used to build the SMS INSERT. SQL folds the lower-case names in the
     * table definition to upper case, so these match them.
     */
    public static class Sms {
        public static final String ID = "ID";
        public static final String ADDRESS = "ADDRESS";
        public static final String PERSON = "PERSON";
        public static final String SENT_DATE = "SENT_DATE";
        public static final String REV_DATE = "REV_DATE";
        public static final String PROTOCOL = "PROTOCOL";
        public static final String READ_STATUS = "READ_STATUS";
        public static final String STATUS = "STATUS";
        public static final String TYPE = "TYPE";
        public static final String REPLY_PATH_PRESENT = "REPLY_PATH_PRESENT";
        public static final String SUBJECT = "SUBJECT";
        public static final String BODY = "BODY";
        public static final String SERVICE_CENTER = "SERVICE_CENTER";
        public static final String FOLDER_ID = "FOLDER_ID";
        public static final String BROADCAST = "BROADCAST";
        public static final String SECURITY = "SECURITY";
        public static final String LOCKED = "LOCKED";
        
        /**
         * Builds './sms/' plus the device's client folder ID for a server folder. A server folder
         * 12 mapped to client folder 4 gives './sms/4', and an unmapped folder gives './sms/0'.
         */
        public static String getClientSyncPath(String device, int serverId, Connection conn) throws SQLException {
            return new StringBuilder("./sms/").append(Folder.getClientId(device, serverId, conn)).toString();
        }
        
        /**
         * Builds './sms/' plus the server folder ID, the same form as the DATA_STORE names the
         * folder triggers insert.
         */
        public static String getServerSyncPath(String device, int clientId, Connection conn) throws SQLException {
            return new StringBuilder("./sms/").append(Folder.getServerId(device, clientId, conn)).toString();
        }
        
        /**
         * The folderId argument, not rec.folderId, decides the folder. Returns the generated SMS
         * ID, or 0 when no key comes back. The insert fires SMS_INSERT and
         * SMS_INSERT_MESSAGING_MAP.
         */
        public static int add(SmsStruct rec, int folderId, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("INSERT INTO SMS (" 
                + ADDRESS +"," 
                + PERSON +"," 
                + SENT_DATE + "," 
                + REV_DATE + "," 
                + PROTOCOL + "," 
                + READ_STATUS + "," 
                + STATUS + "," 
                + TYPE + "," 
                + REPLY_PATH_PRESENT + "," 
                + SUBJECT + "," 
                + BODY + "," 
                + SERVICE_CENTER + "," 
                + FOLDER_ID + "," 
                + BROADCAST + "," 
                + SECURITY + "," 
                + LOCKED + ") " 
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
                Statement.RETURN_GENERATED_KEYS);

            // The bind order below must follow the column list above one for one; i runs from 1 to
            // 16.
            int i = 1;

            stat.setString(i++, rec.address);
            stat.setInt(i++, rec.person);
            stat.setLong(i++, rec.sentDate);
            stat.setLong(i++, rec.revDate);
            stat.setInt(i++, rec.protocol);
            stat.setInt(i++, rec.read);
            stat.setInt(i++, rec.status);
            stat.setInt(i++, rec.type);
            stat.setInt(i++, rec.repPathPresent);
            stat.setString(i++, rec.subject);
            stat.setString(i++, rec.body);
            stat.setString(i++, rec.serviceCenter);
            stat.setInt(i++, folderId);
            stat.setInt(i++, rec.broadcast);
            stat.setInt(i++, rec.security);
            stat.setInt(i++, rec.locked);      
            
            stat.executeUpdate();
            
            ResultSet result = stat.getGeneratedKeys();            
         
            int autoKey = 0;
     
            if(result.next()){  
                autoKey = result.getInt(1);
            }
            
            stat.close();
            stat = null;
    
            return autoKey;
        }
        
        /**
         * Returns null when no SMS has this ID. The id field comes from the argument, since ID is
         * not selected.
         */
        public static SmsStruct load(int id, Connection conn) throws SQLException {
            SmsStruct data = null;
            
            PreparedStatement stat = conn.prepareStatement("SELECT ADDRESS,PERSON,SENT_DATE,REV_DATE,PROTOCOL,READ_STATUS,STATUS,TYPE," 
                    + "REPLY_PATH_PRESENT,SUBJECT,BODY,SERVICE_CENTER,FOLDER_ID,BROADCAST,SECURITY,LOCKED FROM SMS WHERE (ID=?)");
            
            stat.setInt(1, id);
            
            ResultSet result = stat.executeQuery();
            
            if(result.next()) {
                int i = 1;
                
                data = new SmsStruct();
                
                data.id = id;
                data.address = result.getString(i++);
                data.person = result.getInt(i++);
                data.sentDate = result.getLong(i++);                
                data.revDate = result.getLong(i++);
                data.protocol = result.getInt(i++);
                data.read= result.getInt(i++);
                data.status = result.getInt(i++);
                data.type = result.getInt(i++);  
                data.repPathPresent = result.getInt(i++);      
                data.subject = result.getString(i++); 
                data.body = result.getString(i++);
                data.serviceCenter = result.getString(i++);
                data.folderId = result.getInt(i++);
                data.broadcast = result.getInt(i++);
                data.security = result.getInt(i++);
                data.locked = result.getInt(i++);
            }
            
            result.close();
            stat.close();
            
            return data;
        }
        
        /**
         * FOLDER_ID is not in the SET list, so an update never moves the message to another
         * folder. Returns true only when exactly one row changed. Each update also bumps the sync
         * key and refreshes the map DATE through triggers.
         */
        public static boolean update(int id, SmsStruct rec, Connection conn) throws SQLException {
            String sql = "UPDATE SMS SET ADDRESS=?,PERSON=?,SENT_DATE=?,REV_DATE=?,PROTOCOL=?,READ_STATUS=?," 
                + "STATUS=?,TYPE=?,REPLY_PATH_PRESENT=?,SUBJECT=?,BODY=?,SERVICE_CENTER=?,BROADCAST=?,SECURITY=?,LOCKED=? WHERE (ID=?)";
  
            PreparedStatement stat = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);            
            boolean rtValue = false;

            int i = 1;
            stat.setString(i++, rec.address);
            stat.setInt(i++, rec.person);
            stat.setLong(i++, rec.sentDate);
            stat.setLong(i++, rec.revDate);
            stat.setInt(i++, rec.protocol);
            stat.setInt(i++, rec.read);
            stat.setInt(i++, rec.status);
            stat.setInt(i++, rec.type);            
            stat.setInt(i++, rec.repPathPresent);
            stat.setString(i++, rec.subject);
            stat.setString(i++, rec.body);
            stat.setString(i++, rec.serviceCenter);
            
            stat.setInt(i++, rec.broadcast);
            stat.setInt(i++, rec.security);
            stat.setInt(i++, rec.locked);      
            stat.setInt(i++, id);

            rtValue = stat.executeUpdate() == 1;           
            stat.close();
            return rtValue;
        }
        
        /**
         * Triggers remove the SMS's sync key and its type 1 MESSAGING_MAP row.
         */
        public static void delete(int id, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("DELETE FROM SMS WHERE (ID=?)");
            stat.setInt(1, id);
            
            stat.executeUpdate();
            
            stat.close();
        }
        
        /**
         * Fills only id, address and body; every other field keeps the value SmsStruct starts
         * with. Returns null when no row matches.
         */
        public static SmsStruct loadDetailsById(int id, Connection conn) throws SQLException {
            SmsStruct data = null;
            
            PreparedStatement stat = conn.prepareStatement("SELECT ADDRESS,BODY FROM SMS WHERE (ID=?)");
            stat.setInt(1, id);
            
            ResultSet result = stat.executeQuery();
            
            if(result.next()) {
                int i = 1;
                
                data = new SmsStruct();
                
                data.id = id;
                data.address = result.getString(i++);
                data.body = result.getString(i++);
            }
            
            result.close();
            stat.close();
            
            return data;
        }
    }

    /**
     * Reads and writes MMS rows, whose PDU is stored as a BLOB.
     */
    public static class Mms {
        public static final String ID = "ID";
        
        /**
         * Same lookup as Sms.getClientSyncPath, under './mms/'.
         */
        public static String getClientSyncPath(String device, int serverId, Connection conn) throws SQLException {
            return new StringBuilder("./mms/").append(Folder.getClientId(device, serverId, conn)).toString();
        }
        
        public static String getServerSyncPath(String device, int clientId, Connection conn) throws SQLException {
            return new StringBuilder("./mms/").append(Folder.getServerId(device, clientId, conn)).toString();
        }
        
        /**
         * The folderId argument decides the folder. The PDU is streamed from rec.getPdu() with
         * that array's length. Returns the generated ID, or 0 when no key comes back, and the
         * insert fires MMS_INSERT and MMS_INSERT_MESSAGING_MAP.
         */
        public static int add(MmsStruct rec, int folderId, Connection conn) throws SQLException {
            String sql = "INSERT INTO MMS (SENDER,SUBJECT,DATE,RECVDATE,SIZE,ST,ISREAD,FOLDER_ID,MSGBOX,PDU,HASH) " 
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            int i = 1;      

            PreparedStatement stat = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);            
    
            stat.setString(i++, rec.from);
            stat.setString(i++, rec.subject);
            stat.setLong(i++, rec.date);
            stat.setLong(i++, rec.recvDate);
            stat.setInt(i++, rec.msgSize);
            stat.setInt(i++, rec.status);
            stat.setInt(i++, rec.isRead);
            stat.setInt(i++, folderId);
            stat.setInt(i++, rec.msgBox);
            stat.setBinaryStream(i++, new ByteArrayInputStream(rec.getPdu()), rec.getPdu().length);
            stat.setLong(i++, rec.getHash());
            
            stat.executeUpdate();
            ResultSet result = stat.getGeneratedKeys();
            
            int autoKey = 0;
            
            if(result.next()){
                autoKey = result.getInt(1);
            }
  
            stat.close();
            return autoKey;
        }
        
        /**
         * Returns null when no MMS has this ID; otherwise the whole PDU is copied into a byte
         * array.
         */
        public static MmsStruct load(int id, Connection conn) throws SQLException {
            MmsStruct data = null;

            String sql = "SELECT SENDER,SUBJECT,DATE,RECVDATE,SIZE,ST,ISREAD,FOLDER_ID,MSGBOX,PDU,HASH FROM MMS WHERE (ID=?)";
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setInt(1, id);
            
            ResultSet result = stat.executeQuery();
            
            if (result.next()) {
                data = new MmsStruct();
                int i = 1;
                
                data.id = id;
                data.from = result.getString(i++);
                data.subject = result.getString(i++);
                data.date = result.getLong(i++);
                data.recvDate = result.getLong(i++);
                data.msgSize = result.getInt(i++);
                data.status = result.getInt(i++);
                data.isRead = result.getInt(i++);
                data.folderId = result.getInt(i++);
                data.msgBox = result.getInt(i++);
                
                // Blob positions start at 1, so getBytes(1, length) reads the whole value. The
                // length is cast to int to size the array.
                Blob blob = result.getBlob(i++);
                byte[] pduByte = blob.getBytes(1,(int)blob.length());
                data.setPdu(pduByte);
                
                data.setHash(result.getLong(i++));
            }
            
            result.close();
            stat.close();
            
            return data;
        }
        
        /**
         * FOLDER_ID is not in the SET list, so the message stays in its folder. The PDU is
         * replaced in full. Always returns true whatever the row count, and triggers bump the sync
         * key and refresh the map DATE.
         */
        public static boolean update(int id, MmsStruct data, Connection conn) throws SQLException {
            String sql = "UPDATE MMS SET SENDER=?,SUBJECT=?,DATE=?,RECVDATE=?," 
                + "SIZE=?,ST=?,ISREAD=?,MSGBOX=?,PDU=?,HASH=? WHERE (ID=?)";
            
            PreparedStatement stat = conn.prepareStatement(sql);
                
            int i = 1;
            
            stat.setString(i++, data.from);
            stat.setString(i++, data.subject);
            stat.setLong(i++, data.date);
            stat.setLong(i++, data.recvDate);

            stat.setInt(i++, data.msgSize);
            stat.setInt(i++, data.status);
            stat.setInt(i++, data.isRead);
            stat.setInt(i++, data.msgBox);
            
            byte[] pduByte = data.getPdu();
            stat.setBinaryStream(i++, new ByteArrayInputStream(pduByte), pduByte.length);
            stat.setLong(i++, data.getHash());
            
            stat.setInt(i++, id);           
            stat.executeUpdate();
            stat.close();
             
            return true;
        }
        
        /**
         * Always returns true. Triggers remove the sync key and the type 2 map row.
         */
        public static boolean delete(int id, Connection conn) throws SQLException {
            PreparedStatement stat = conn.prepareStatement("DELETE FROM MMS WHERE (ID=?)");
            stat.setInt(1, id);

            stat.executeUpdate();

            stat.close();
            
            return true;    
        }

        /**
         * Reads only the PDU column. Returns null when no MMS has this ID.
         */
        public static byte[] getPduById(int id, Connection conn) throws SQLException {
            byte[] data = null;

            String sql = "SELECT PDU FROM MMS WHERE (ID=?)";
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setInt(1, id);

            ResultSet result = stat.executeQuery();

            if(result.next()) {
                int i = 1;
                
                Blob blob = result.getBlob(i++);
                data = blob.getBytes(1, (int)blob.length());
            }
            
            result.close();
            stat.close();

            return data;
        }
    }

    /**
     * Lists SMS and MMS together through MESSAGING_MAP.
     */
    public static class Combine {
        /**
         * Returns partially filled SmsStruct and MmsStruct objects in one array, newest DATE
         * first. An SMS carries id, sentDate, address and body. An MMS carries id, from, subject
         * and the map's DATE, which is the MMS DATE times 1000. The array is empty when the folder
         * has no messages.
         */
        public static Object[] getMessagesByFolderId(long folderId, Connection conn) throws SQLException {
            List listMessages = new ArrayList();

            String tmp_sms_table = "SELECT messaging_map.id AS id, " +
            	"messaging_map.msg_id AS msg_id, messaging_map.msg_type AS msg_type, messaging_map.date AS date, " +
            	"sms.address  AS address, sms.body AS summary " +
            	"FROM sms, messaging_map  " +
            	"WHERE sms.folder_id = ? AND messaging_map.msg_type = 1 " +
            	"AND messaging_map.msg_id=sms.id ";

            String tmp_mms_table = 
            	"SELECT messaging_map.id AS id, " +
            	"messaging_map.msg_id AS msg_id, messaging_map.msg_type AS msg_type, messaging_map.date AS date, " +
            	"mms.sender AS address, mms.subject AS summary " +
            	"FROM mms, messaging_map " +
            	"WHERE mms.folder_id= ? " +
            	"AND messaging_map.msg_type = 2 " +
            	"AND messaging_map.msg_id=mms.id";

            // UNION ALL keeps every row from both halves, and the ORDER BY on the date alias sorts
            // the combined result. Rows with equal dates come back in no defined order.
            String sql = tmp_sms_table + " UNION ALL " + tmp_mms_table + " order by date desc";

            PreparedStatement stat = conn.prepareStatement(sql);

            // There is one placeholder in each half of the union, and both get the same folder ID.
            stat.setLong(1, folderId);
            stat.setLong(2, folderId);

            ResultSet result = stat.executeQuery();

            while (result.next()) {
                int i = 1;
                // The map row ID is read and dropped, which keeps i aligned with the later
                // columns.
                result.getInt(i++);
                int msg_id = result.getInt(i++);
                int msg_type = result.getInt(i++);
                long date = result.getLong(i++);
                String address = result.getString(i++);
                String summary = result.getString(i++);
                
                // Type 1 builds an SmsStruct; any other type builds an MmsStruct.
                if (msg_type == 1){
                    SmsStruct sms = new SmsStruct();
                    sms.id = msg_id;
                    sms.sentDate = date;
                    sms.address = address;
                    sms.body = summary;
                    
                    listMessages.add(sms);
                } else {
                    MmsStruct mms = new MmsStruct();
                    mms.id = msg_id;
                    mms.date = date;
                    mms.from = address;
                    mms.subject = summary;
                    listMessages.add(mms);
                }
            }
            
            result.close();
            stat.close();
            
            // Passing a presized array makes toArray fill it and return it as the result.
            Object[] messages = new Object[listMessages.size()];

            return listMessages.toArray(messages);
        }
    }
}
