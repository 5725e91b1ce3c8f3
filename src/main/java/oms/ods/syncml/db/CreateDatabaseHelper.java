/*
 * Builds and upgrades the embedded database's tables, one catalog at a time. It holds a schema
 * version for each catalog and passes that list to DbOpenHelper. Its onCreate and onUpdate
 * overrides pick a table builder or upgrader by the catalog tag. Sync, contacts, tasks, events,
 * messaging and email go to their own table classes. Notes and bookmark tables, and their sync-key
 * triggers, are built here.
 */
package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import oms.ods.database.DbOpenHelper;

class CreateDatabaseHelper extends DbOpenHelper {
    private static final String TAG = "CreateDatabaseHelper";
    /**
     * One static list shared by every instance. The first constructor fills it after the list has
     * been handed to the base constructor.
     */
    private static final List<Version> DB_VERSIONS = new LinkedList<Version>();
    private static final String CATALOG_SYNC = "sync";
    private static final String CATALOG_CONTACTS = "contacts";
    private static final String CATALOG_TASKS = "tasks";
    private static final String CATALOG_EVENTS = "events";
    private static final String CATALOG_MESSAGING = "messaging";
    private static final String CATALOG_EMAIL = "email";
    private static final String CATALOG_NOTES = "notes";
    private static final String CATALOG_BOOKMARK = "bookmark";

    public CreateDatabaseHelper(String dbStore) throws SQLException {
        super(dbStore, DB_VERSIONS);

        // The isEmpty check makes only the first construction add the eight entries. Without it,
        // each new helper would append eight more duplicates. The events version comes from
        // EventsTables.VERSION (4); the other versions are fixed here.
        if (DB_VERSIONS.isEmpty()) {
            DB_VERSIONS.add(new Version(CATALOG_SYNC, 4));
            DB_VERSIONS.add(new Version(CATALOG_CONTACTS, 3));
            DB_VERSIONS.add(new Version(CATALOG_TASKS, 5));
            DB_VERSIONS.add(new Version(CATALOG_EVENTS, EventsTables.VERSION));
            DB_VERSIONS.add(new Version(CATALOG_MESSAGING, 4));
            DB_VERSIONS.add(new Version(CATALOG_EMAIL, 6));
            DB_VERSIONS.add(new Version(CATALOG_NOTES, 4));
            DB_VERSIONS.add(new Version(CATALOG_BOOKMARK, 2));
        }
    }

    /**
     * Each tag is compared with a constant's equals, so a null or unknown tag matches no branch
     * and creates nothing, with no error.
     */
    private static void createTable(Connection conn, String tag) throws SQLException {
        if (CATALOG_SYNC.equals(tag)) {
            SyncTables.createSyncTables(conn);
        } else if (CATALOG_CONTACTS.equals(tag)) {
            ContactsTables.createContactsTables(conn);
        } else if (CATALOG_TASKS.equals(tag)) {
            TasksTables.createTables(conn);
        } else if (CATALOG_EVENTS.equals(tag)) {
            EventsTables.createEventsTables(conn);
        } else if (CATALOG_MESSAGING.equals(tag)) {
            MessageTables.createTables(conn);
        } else if (CATALOG_EMAIL.equals(tag)) {
            createEmailTables(conn);
        } else if (CATALOG_NOTES.equals(tag)) {
            createNotesTables(conn);
        } else if (CATALOG_BOOKMARK.equals(tag)) {
            createBookmarkTables(conn);
        }
    }

    /**
     * Uses the same tag dispatch as createTable. Email creation goes through the local
     * createEmailTables wrapper, but email updates call EmailTables directly.
     */
    private static void updateTable(Connection conn, String tag, int oldVersion, int newVersion)
            throws SQLException {
        if (CATALOG_SYNC.equals(tag)) {
            SyncTables.updateSyncTables(conn, oldVersion, newVersion);
        } else if (CATALOG_CONTACTS.equals(tag)) {
            ContactsTables.updateContactsTables(conn, oldVersion, newVersion);
        } else if (CATALOG_TASKS.equals(tag)) {
            TasksTables.updateTasksTables(conn, oldVersion, newVersion);
        } else if (CATALOG_EVENTS.equals(tag)) {
            EventsTables.updateEventsTables(conn, oldVersion, newVersion);
        } else if (CATALOG_MESSAGING.equals(tag)) {
            MessageTables.updateMessagingTables(conn, oldVersion, newVersion);
        } else if (CATALOG_EMAIL.equals(tag)) {
            EmailTables.updateEmailTables(conn, oldVersion, newVersion);
        } else if (CATALOG_NOTES.equals(tag)) {
            updateNotesTables(conn, oldVersion, newVersion);
        } else if (CATALOG_BOOKMARK.equals(tag)) {
            updateBookmarkTables(conn, oldVersion, newVersion);
        }
    }

    @Override
    protected void onCreate(Connection conn, String tag) throws SQLException {
        createTable(conn, tag);
    }

    @Override
    protected void onUpdate(Connection conn, String tag, int oldVersion, int newVersion)
            throws SQLException {
        // Refuses a downgrade. For example, oldVersion 5 against newVersion 4 throws an unchecked
        // RuntimeException, not an SQLException. Equal versions pass through, and each per-catalog
        // upgrader decides whether to act.
        if (oldVersion > newVersion) {
            throw new RuntimeException("Cannot handle new database structure on OLD version." +
                    "Older version:" + oldVersion + " Current version:" + newVersion);
        }

        updateTable(conn, tag, oldVersion, newVersion);
    }

    private static void createEmailTables(Connection conn) throws SQLException {
        EmailTables.createTables(conn);
    }

    /**
     * Both tables must exist before createNotesTriggers runs, because its triggers write to
     * NOTE_SYNC_KEY on changes to NOTE. The triggers use their own statement, and this one is
     * closed in finally.
     */
    private static void createNotesTables(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
            // SUMMARY is VARCHAR(512), the same width updateNotesTables sets, so new and upgraded
            // databases end with the same column.
            stat.executeUpdate("CREATE TABLE NOTE (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, CREATED_DATE BIGINT NOT NULL, MODIFIED_DATE BIGINT NOT NULL, SUMMARY VARCHAR(512),BODY LONG VARCHAR)");
            stat.executeUpdate("CREATE TABLE NOTE_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)");
            createNotesTriggers(conn);
        } finally {
            stat.close();
        }
    }

    /**
     * Acts only when the versions differ and conn is non-null. The triggers are dropped before the
     * ALTER and created again afterwards. An SQLException from the ALTER is printed and swallowed,
     * so the triggers are still recreated. For example, 3 to 4 runs drop, alter, create.
     */
    private static void updateNotesTables(Connection conn, int oldVersion, int newVersion)
            throws SQLException {
        if (oldVersion != newVersion && conn != null) {
            dropNotesTriggers(conn);

            Statement stat = null;
            try {
                stat = conn.createStatement();
                String sql = "ALTER TABLE NOTE ALTER COLUMN SUMMARY SET DATA TYPE VARCHAR(512)";
                stat.executeUpdate(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                try {
                    stat.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            createNotesTriggers(conn);
        }
    }

    private static void createNotesTriggers(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
            // Together the triggers keep one sync key per note. Insert starts it at 1, each update
            // adds 1, and delete removes the row. For example, an insert followed by two updates
            // leaves SYNC_KEY at 3.
            stat.executeUpdate("CREATE TRIGGER NOTE_INSERT AFTER INSERT ON NOTE REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL INSERT INTO NOTE_SYNC_KEY (ID,SYNC_KEY) VALUES(NEW.ID,1)");
            stat.executeUpdate("CREATE TRIGGER NOTE_UPDATE AFTER UPDATE ON NOTE REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL  UPDATE NOTE_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
            stat.executeUpdate("CREATE TRIGGER NOTE_DELETE AFTER DELETE ON NOTE REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM NOTE_SYNC_KEY WHERE (ID=OLD.ID)");
        } finally {
            stat.close();
        }
    }

    private static void dropNotesTriggers(Connection conn) throws SQLException {
        // These names must match the triggers created in createNotesTriggers, or stale triggers
        // survive and the create step fails on existing names.
        String[] oldTriggers = {"NOTE_INSERT", "NOTE_UPDATE", "NOTE_DELETE"};
        DbOpenHelper.dropTriggers(oldTriggers, conn);
    }

    /**
     * Unlike the notes tables, the triggers are created after the statement is closed, outside the
     * try.
     */
    private static void createBookmarkTables(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
            stat.executeUpdate("CREATE TABLE BOOKMARK (ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY,TITLE VARCHAR(50),URL VARCHAR(32672) )");
            stat.executeUpdate("CREATE TABLE BOOKMARK_SYNC_KEY (ID INTEGER, SYNC_KEY INTEGER)");
        } finally {
            stat.close();
        }
        createBookmarkTriggers(conn);
    }

    private static void updateBookmarkTables(Connection conn, int oldVersion, int newVersion)
            throws SQLException {
        // A version change here only recreates the three triggers; the BOOKMARK columns are left
        // unchanged.
        if (oldVersion != newVersion) {
            dropBookmarkTriggers(conn);
            createBookmarkTriggers(conn);
        }
    }

    private static void createBookmarkTriggers(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {
        // Insert seeds BOOKMARK_SYNC_KEY with 1, each update increments it, and delete removes it,
        // matching the note triggers.
        stat.executeUpdate("CREATE TRIGGER BOOKMARK_INSERT AFTER INSERT ON BOOKMARK REFERENCING NEW AS NEW FOR EACH ROW MODE DB2SQL INSERT INTO BOOKMARK_SYNC_KEY (ID,SYNC_KEY) VALUES(NEW.ID,1)");
        stat.executeUpdate("CREATE TRIGGER BOOKMARK_UPDATE AFTER UPDATE ON BOOKMARK REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL  UPDATE BOOKMARK_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");
        stat.executeUpdate("CREATE TRIGGER BOOKMARK_DELETE AFTER DELETE ON BOOKMARK REFERENCING OLD AS OLD FOR EACH ROW MODE DB2SQL DELETE FROM BOOKMARK_SYNC_KEY WHERE (ID=OLD.ID)");
        } finally {
            stat.close();
        }
    }

    private static void dropBookmarkTriggers(Connection conn) throws SQLException {
        // These names must stay in step with those in createBookmarkTriggers.
        String[] dropTriggers = {"BOOKMARK_INSERT", "BOOKMARK_UPDATE", "BOOKMARK_DELETE"};
        DbOpenHelper.dropTriggers(dropTriggers, conn);
    }
}
