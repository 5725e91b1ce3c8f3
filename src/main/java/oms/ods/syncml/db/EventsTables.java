package oms.ods.syncml.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oms.ods.OdsLog;
import oms.ods.database.DbOpenHelper;

/**
 * This class defines the database schema of the events tables
 */
public class EventsTables {
    private static final String TAG = "EventsTables";

    /*
     * Versions
     * 4 - REMINDERS column was removed in favor of MINUTES and METHOD columns of the REMINDERS table
     */
    public static final int VERSION = 4;

    /**
     * The tables must be created before createEventsTriggers. The triggers reference
     * EVENTS_SYNC_KEY, Instances, Calendar_MetaData and Reminders, and creating a trigger on a
     * missing table fails.
     */
    static void createEventsTables(Connection conn) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
        stmt.executeUpdate("CREATE TABLE EVENTS ("
                + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY, "
                + "TITLE VARCHAR(256), "
                + "DTSTART BIGINT, "
                + "DTEND BIGINT, "
                + "ALLDAY INTEGER, "
                + "RRULE VARCHAR(500), "
                + "EXDATE VARCHAR(500), "
                + "LOCATION VARCHAR(128), "
                + "DESCRIPTION VARCHAR(10000), "
                + "DURATION VARCHAR(50), "
                + "sync_account VARCHAR(50), "
                + "sync_id INTEGER, "
                + "sync_version VARCHAR(50), "
                + "sync_time BIGINT, "
                + "sync_local_id INTEGER, "
                + "sync_dirty INTEGER, "
                + "sync_mark INTEGER, "
                + "calendar_id INTEGER NOT NULL DEFAULT 0, "
                + "eventStatus INTEGER, "
                + "selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, "
                + "commentsUri VARCHAR(50), "
                + "eventTimezone VARCHAR(50), "
                + "visibility INTEGER NOT NULL DEFAULT 0, "
                + "transparency INTEGER NOT NULL DEFAULT 0, "
                + "hasAlarm INTEGER NOT NULL DEFAULT 0, " // 0 = {false,true}
                + "hasExtendedProperties INTEGER NOT NULL DEFAULT 0, " // 0 = {false,true}
                + "rdate VARCHAR(500), "
                + "exrule VARCHAR(500), "

                // These fields are for recurring events.
                + "originalEvent INTEGER NOT NULL DEFAULT 0, " // ID of the "master" event for
                                                               // exceptions or recurring events.
                                                               // 0 if not an exception, otherwise
                                                               // the ID for the "recurrence rule"
                                                               // event in which this event
                                                               // corresponds to a single date in
                                                               // the recurrence.
                + "originalInstanceTime BIGINT, " // For an exception to a recurring event, this is
                                                  // the time in the recurrence that corresponds to
                                                  // this event (the VEVENT RECURRENCE-ID).
                + "originalAllDay INTEGER, " // For an exception to a recurring event, this is the
                                             // value of the ALLDAY field of the original recurring
                                             // event.
                + "lastDate BIGINT " // Last date this event repeats on
                + ")");

        stmt.execute("CREATE TABLE Calendar_MetaData ("
                + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY," // A
                                                                         // dummy
                                                                         // ID
                                                                         // for
                                                                         // the
                                                                         // PK
                + "localTimezone VARCHAR(50)," // includes DST, eg "EST" or "EDT"
                + "minInstance BIGINT," // Smallest instance start date stored in
                                        // the Instances table
                + "maxInstance BIGINT," // Largest instance end date stored in
                                        // the Instances table
                + "minBusyBits INTEGER," // Smallest day stored in the
                                         // BusyBits table
                + "maxBusyBits INTEGER)" // Largest day stored in the BusyBits
                                         // table
        );

        // ID here has no identity clause, so inserts must supply it.
        stmt.execute("CREATE TABLE Calendars ( " +
                "ID INTEGER PRIMARY KEY ," + "sync_account VARCHAR(500)," + "sync_id VARCHAR(500)," + "sync_version VARCHAR(500)," + "sync_time VARCHAR(500)," + "sync_local_id INTEGER," + "sync_dirty INTEGER," + "sync_mark INTEGER," + "url VARCHAR(500)," + "name VARCHAR(500)," + "displayName VARCHAR(500)," + "hidden INTEGER NOT NULL DEFAULT 0,"
                + "color INTEGER," + "access_level INTEGER,"
                + "selected INTEGER NOT NULL DEFAULT 1," + // 1 = true, 0 = false
                "sync_events INTEGER NOT NULL DEFAULT 0," + // 1 = true, 0 =
                                                            // false
                "location VARCHAR(500),"
                + "timezone VARCHAR(500)" +
                ")");

        stmt.execute("CREATE TABLE Instances (" + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY," + "event_id INTEGER," + "beginTime BIGINT," + // UTC
                                                                                                                                                               // millis
                "endTime BIGINT," + // UTC millis
                "startDay INTEGER," + // Julian start day
                "endDay INTEGER," + // Julian end day
                "startMinute INTEGER," + // minutes of day after midnight
                "endMinute INTEGER" + // minutes of day after midnight
                ")");

        stmt.execute("CREATE TABLE Reminders (" + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY," + "event_id INTEGER," + "minutes INTEGER," + "method INTEGER NOT NULL DEFAULT 0" +
                ")");

        // Keyed by day, so there is at most one row per day.
        stmt.execute("CREATE TABLE BusyBits(" + "day INTEGER PRIMARY KEY," + // Julian
                                                                             // start
                                                                             // day
                "busyBits INTEGER," + // bit representation of 15 minute
                // segments starting at 7:00am.
                "allDayCount INTEGER" // Number of all-day events on this day
                + ")");

        stmt.execute("CREATE TABLE Attendees (" + "ID INTEGER PRIMARY KEY GENERATED ALWAYS AS IDENTITY," + "event_id INTEGER," + "attendeeName VARCHAR(500)," + "attendeeEmail VARCHAR(500)," + "attendeeStatus INTEGER," + "attendeeRelationship INTEGER," + "attendeeType INTEGER" + ")");

        // Holds one row per EVENTS ID, created and removed only by the triggers.
        stmt.executeUpdate("CREATE TABLE EVENTS_SYNC_KEY ( " + "ID INT, "
                + "SYNC_KEY INT)");

        createEventsTriggers(conn);
        } finally {
            stmt.close();
        }
    }

    /**
     * The triggers are dropped before any data step and recreated after it. This keeps every
     * version change in step with the current trigger definitions, and it also keeps migration
     * writes from bumping sync keys.
     */
    static void updateEventsTables(Connection conn, int oldVersion, int newVersion)
            throws SQLException {
        // Drop all the triggers
        dropEventsTriggers(conn);

        // The cases fall through on purpose. For example, oldVersion 2 enters at case 2 and runs
        // updateFrom3To4. Version 4 or higher matches no case and only rebuilds the triggers. A
        // later step belongs after updateFrom3To4 with no break, so that older versions run every
        // step in order.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                updateFrom3To4(conn);
        }

        // Create all the triggers
        createEventsTriggers(conn);

        OdsLog.d(TAG, "Updated DB from version " + oldVersion + " to version " + newVersion);
    }

    // Update the EVENTS table removing the REMINDERS column. If there were any
    // reminders set it will create a corresponding entry in the REMINDERS
    // table. It is assumed that the REMINDERS table already exists
    private static void updateFrom3To4(Connection conn) throws SQLException

    {
        // The EVENTS rows are read fully into a list and the query is closed before any insert
        // runs, so reading and writing never overlap on the shared connection.
        PreparedStatement query = conn
                .prepareStatement("SELECT ID,REMINDERS FROM EVENTS WHERE hasAlarm!=0");

        final class ReminderRecord {
            int EventId;
            int Reminder;
        };

        List<ReminderRecord> oldReminders = new ArrayList<ReminderRecord>();
        ResultSet result = query.executeQuery();

        while (result.next()) {
            ReminderRecord record = new ReminderRecord();
            record.EventId = result.getInt(1);
            // getInt returns 0 for an SQL NULL, so an event with hasAlarm set and no REMINDERS
            // value gets a reminder of 0 minutes.
            record.Reminder = result.getInt(2);

            oldReminders.add(record);
        }

        result.close();
        query.close();

        query = conn.prepareStatement("INSERT INTO REMINDERS (event_id, minutes, method) VALUES (?,?,?)");

        for (ReminderRecord item : oldReminders) {
            query.setInt(1, item.EventId);
            query.setInt(2, item.Reminder);
            // Every migrated reminder gets method 1.
            query.setInt(3, 1);
            // REMINDER_INSERT was dropped by updateEventsTables, so these inserts leave
            // EVENTS_SYNC_KEY unchanged.
            query.executeUpdate();

        }

        query.close();
        query = null;

        Statement stmt = conn.createStatement();
        try {
        // The column is dropped only after its values are copied. REMINDERS values of events with
        // hasAlarm = 0 are not carried over.
        stmt.executeUpdate("ALTER TABLE Events DROP COLUMN REMINDERS");
        } finally {
            stmt.close();
        }
    }

    private static void createEventsTriggers(Connection conn) throws SQLException {
        Statement stat = conn.createStatement();
        try {

        // The counter in EVENTS_SYNC_KEY changes whenever the event row changes, which lets a
        // reader compare a stored key with the current one.
        stat.executeUpdate("CREATE TRIGGER EVENTS_INSERT "
                + "AFTER INSERT ON EVENTS "
                + "REFERENCING NEW AS NEW "
                + "FOR EACH ROW MODE DB2SQL "
                + "INSERT INTO EVENTS_SYNC_KEY (ID,SYNC_KEY) VALUES (NEW.ID,1)");

        stat.executeUpdate("CREATE TRIGGER EVENTS_UPDATE "
                + "AFTER UPDATE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.ID)");

        stat.executeUpdate("CREATE TRIGGER EVENTS_DELETE "
                + "AFTER DELETE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM EVENTS_SYNC_KEY WHERE (ID=OLD.ID)");

        stat.executeUpdate("CREATE TRIGGER EVENTS_DEL_INSTANCE "
                + "AFTER DELETE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "DELETE FROM INSTANCES WHERE (EVENT_ID=OLD.ID)");

        stat.executeUpdate("CREATE TRIGGER EVENTS_DEL_META_DATA "
                + "AFTER DELETE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE Calendar_MetaData SET MININSTANCE=0,MAXINSTANCE=0,MINBUSYBITS=0,MAXBUSYBITS=0");

        // TODO: Do we need to clean BusyBits table?

        // adds triggers for updating the sync key of the original event of
        // recurring events
        stat.executeUpdate("CREATE TRIGGER EX_EVENTS_INSERT "
                + "AFTER INSERT ON EVENTS "
                + "REFERENCING NEW AS NEW "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=NEW.originalEvent)");

        // Changing an exception bumps the key of its master event. Because originalEvent defaults
        // to 0, for ordinary events these updates touch only a sync key row with ID 0.
        stat.executeUpdate("CREATE TRIGGER EX_EVENTS_UPDATE "
                + "AFTER UPDATE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.originalEvent)");

        stat.executeUpdate("CREATE TRIGGER EX_EVENTS_DELETE "
                + "AFTER DELETE ON EVENTS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.originalEvent)");

        // adds triggers for updating the sync key of the event of a reminder
        stat.executeUpdate("CREATE TRIGGER REMINDER_INSERT "
                + "AFTER INSERT ON REMINDERS "
                + "REFERENCING NEW AS NEW "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=NEW.event_id)");

        // Reminder changes bump the sync key of the event that owns them, so an event counts as
        // changed when only its reminders change.
        stat.executeUpdate("CREATE TRIGGER REMINDER_UPDATE "
                + "AFTER UPDATE ON REMINDERS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.event_id)");

        stat.executeUpdate("CREATE TRIGGER REMINDER_DELETE "
                + "AFTER DELETE ON REMINDERS "
                + "REFERENCING OLD AS OLD "
                + "FOR EACH ROW MODE DB2SQL "
                + "UPDATE EVENTS_SYNC_KEY SET SYNC_KEY=SYNC_KEY+1 WHERE (ID=OLD.event_id)");

        } finally {
            stat.close();
        }
    }

    /**
     * This list must name every trigger that createEventsTriggers creates. A trigger left
     * undropped makes the recreate fail, because the name already exists.
     */
    private static void dropEventsTriggers(Connection conn) throws SQLException {
        String[] oldTriggers = {
                "EVENTS_INSERT",
                "EVENTS_UPDATE",
                "EVENTS_DELETE",
                "EVENTS_DEL_INSTANCE",
                "EVENTS_DEL_META_DATA",
                "EX_EVENTS_INSERT",
                "EX_EVENTS_UPDATE",
                "EX_EVENTS_DELETE",
                "REMINDER_INSERT",
                "REMINDER_UPDATE",
                "REMINDER_DELETE"
        };

        DbOpenHelper.dropTriggers(oldTriggers, conn);
    }

}
