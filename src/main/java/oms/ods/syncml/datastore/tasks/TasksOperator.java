/*
 * Stores sync tasks as rows of the TASKS table. add, load, update, delete and deleteAll map
 * TaskStruct fields onto eight columns through prepared statements, while loadAll returns a
 * lighter list ordered by priority. instance() lazily builds one shared operator over the database
 * operator's connection. Titles and notes pass through TextUtils.getLimitedBody with limits 512
 * and 10000 on add and load. getSameObjId applies the same limits when it looks for an existing
 * row matching an incoming task, so a long title still finds the row stored from it. Null
 * priority, state and created values are written as 0.
 */
package oms.ods.syncml.datastore.tasks;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.IPimOperator;
import oms.ods.syncml.datastore.SameObjId;
import oms.ods.syncml.db.DatabaseOperator;
import oms.util.StringUtil;

public class TasksOperator implements IPimOperator {

    /**
     * Connection for every statement this operator runs, fixed when the object is built.
     */
    private Connection mConn = null;

    /**
     * Limit for titles. add, load, getSameObjId and isSame all use it, so comparisons see the same
     * text that was stored.
     */
    private static final int SUMMARY = 512;

    /**
     * Limit for notes, used by add and load through structProcess and by isSame.
     */
    private static final int DESCRIPTION = 10000;

    /**
     * Shared operator returned by instance(), created on its first call.
     */
    private static TasksOperator mInstance = null;

    /**
     * Package-private so code in this package can build an operator over another connection;
     * instance() always uses the database operator's connection.
     */
    TasksOperator(final Connection conn) {
        mConn = conn;
    }

    public static TasksOperator instance() {
        if (mInstance == null) {
            mInstance = new TasksOperator(DatabaseOperator.instance().getConn());
        }

        return mInstance;
    }

    /**
     * Inserts one task and returns the new row's generated ID, or 0 if the driver returns no key.
     * The passed object itself is modified by structProcess before insertion.
     */
    @Override
    public int add(final Object obj) throws SQLException {
        int taskKey = 0;

        TaskStruct task = structProcess((TaskStruct)obj);

        PreparedStatement stat =
            mConn.prepareStatement("INSERT INTO TASKS (" + "title," + "notes,"
                                   + "duestart," + "dueend," + "priority,"
                                   + "state," + "created," + "alarm"
                                   + ") VALUES (?,?,?,?,?,?,?,?)",
                                   Statement.RETURN_GENERATED_KEYS);

        stat.setString(1, task.getTitle());
        stat.setString(2, task.getNotes());
        stat.setLong(3, task.getDueStart());
        stat.setLong(4, task.getDueEnd());
        // A null priority or state is stored as 0 rather than SQL NULL.
        stat.setInt(5, task.getPriority() == null ? 0 : task.getPriority());
        stat.setInt(6, task.getState() == null ? 0 : task.getState());
        // A null creation time is stored as 0 through getLongValue.
        stat.setLong(7, getLongValue(task.getCreated()));
        stat.setString(8, task.getAlarm());
        stat.executeUpdate();

        // The first column of the first generated-key row holds the ID assigned to the inserted
        // task.
        ResultSet result = stat.getGeneratedKeys();

        if (result.next()) {
            taskKey = result.getInt(1);
        }

        stat.close();
        stat = null;
        return taskKey;
    }

    /**
     * Limits title and notes in place and returns the same object, so callers can use the result
     * directly.
     */
    private TaskStruct structProcess(final TaskStruct task) {
        task.setTitle(TextUtils.getLimitedBody(task.getTitle(), SUMMARY));
        task.setNotes(TextUtils.getLimitedBody(task.getNotes(), DESCRIPTION));
        return task;
    }

    /**
     * Maps null to 0 so the value can be passed to setLong.
     */
    private Long getLongValue(final Long value) {
        return value == null ? 0 : value.longValue();
    }

    /**
     * Returns true only when exactly one row was removed. An unknown ID deletes nothing and gives
     * false.
     */
    @Override
    public boolean delete(final int id) throws SQLException {
        PreparedStatement stat = mConn.prepareStatement("DELETE FROM TASKS WHERE (ID=?)");
        stat.setInt(1, id);
        int result = stat.executeUpdate();
        stat.close();

        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads all eight columns for the ID, sets the ID on the result, then applies the same limits
     * as add. Returns null when no row has that ID.
     */
    @Override
    public TaskStruct load(final int id) throws SQLException {
        TaskStruct task = null;

        PreparedStatement stat =
            mConn.prepareStatement("SELECT title," + "notes," + "duestart," + "dueend," + "priority,"
                                   + "state," + "created," + "alarm" + " FROM TASKS WHERE (ID=?)");
        stat.setInt(1, id);
        ResultSet result = stat.executeQuery();

        if (result.next()) {
            task = new TaskStruct();
            task.setTitle(result.getString(1));
            task.setNotes(result.getString(2));
            task.setDueStart(result.getLong(3));
            task.setDueEnd(result.getLong(4));
            task.setPriority(result.getInt(5));
            task.setState(result.getInt(6));
            task.setCreated(result.getLong(7));
            task.setAlarm(result.getString(8));
            task.setId(id);
        }

        result.close();
        stat.close();
        return task == null ? null : structProcess(task);
    }

    /**
     * Reads only ID, title and due dates, highest priority first. Notes, priority, state and other
     * fields stay at TaskStruct's defaults. An empty table gives a zero-length array.
     */
    public TaskStruct[] loadAll() throws SQLException {
        ArrayList<TaskStruct> taskList = new ArrayList<TaskStruct>();

        PreparedStatement stat =
            mConn.prepareStatement("SELECT ID," + "title," + "duestart," + "dueend"
                                   + " FROM TASKS" + " order by priority DESC");
        ResultSet result = stat.executeQuery();

        while (result.next()) {
            TaskStruct task = new TaskStruct();
            task.setId(result.getInt(1));
            task.setTitle(result.getString(2));
            task.setDueStart(result.getLong(3));
            task.setDueEnd(result.getLong(4));
            taskList.add(task);
        }

        result.close();
        stat.close();
        TaskStruct[] tasks = new TaskStruct[taskList.size()];
        taskList.toArray(tasks);
        taskList.clear();
        taskList = null;
        return tasks;
    }

    /**
     * Overwrites all eight columns of the row with the given ID and returns true in every case
     * that does not throw, whether or not a row matched.
     */
    @Override
    public boolean update(final int id, final Object obj) throws SQLException {
        TaskStruct task = (TaskStruct)obj;

        PreparedStatement stat =
            mConn.prepareStatement("UPDATE TASKS SET " + "title =?," + "notes =?,"
                                   + "duestart =?," + "dueend =?," + "priority =?," + "state =?,"
                                   + "created =?," + "alarm =?" + " WHERE (ID =?)",
                                   Statement.RETURN_GENERATED_KEYS);
        stat.setString(1, task.getTitle());
        stat.setString(2, task.getNotes());
        stat.setLong(3, task.getDueStart());
        stat.setLong(4, task.getDueEnd());
        stat.setInt(5, task.getPriority() == null ? 0 : task.getPriority());
        stat.setInt(6, task.getState() == null ? 0 : task.getState());
        // Null creation time becomes 0, as in add.
        stat.setLong(7, task.getCreated() == null ? 0 : task.getCreated());
        stat.setString(8, task.getAlarm());
        stat.setInt(9, id);
        stat.executeUpdate();
        stat.close();

        return true;
    }

    /**
     * Finds a stored task equal to the incoming one that has no MAP entry for this device sync
     * source. Rows are first narrowed by exact title. Each candidate is then fully loaded and
     * compared by isSame, and the first match is returned. Returns null when none match.
     */
    @Override
    public SameObjId getSameObjId(final Object obj, final int syncSourceId) throws SQLException {
        SameObjId sameId = null;
        TaskStruct task = (TaskStruct)obj;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ID FROM TASKS WHERE ");
        sql.append("(TITLE=? AND ");
        // The numeric ID is converted with CHAR so it can be compared with SERVER_ITEM_ID. Rows
        // already mapped for this source are excluded.
        sql.append("CHAR(ID) NOT IN (SELECT SERVER_ITEM_ID FROM MAP WHERE ");
        sql.append("(DEVICE_SYNC_SOURCE_ID=?)))");

        PreparedStatement stat = mConn.prepareStatement(sql.toString());
        // The title is limited the same way as stored titles, otherwise a title longer than 512
        // would never equal its stored form.
        stat.setString(1, TextUtils.getLimitedBody(task.getTitle(), SUMMARY));
        stat.setInt(2, syncSourceId);
        ResultSet result = stat.executeQuery();

        while (result.next()) {
            int id = result.getInt(1);
            // Each candidate costs a second query through load while this result set is still
            // open.
            TaskStruct temp = load(id);

            if (isSame(task, temp)) {
                sameId = new SameObjId(id);
                break;
            }
        }

        result.close();
        stat.close();
        return sameId;
    }

    /**
     * Two tasks are equal when their limited title and notes, due dates, priority and reminder all
     * compare equal, where each compare helper returning 0 means equal.
     */
    private boolean isSame(final TaskStruct task, final TaskStruct temp) {
        if (StringUtil.compareString(TextUtils.getLimitedBody(task.getTitle(),
                                                              SUMMARY),
                                     TextUtils.getLimitedBody(temp.getTitle(), SUMMARY)) != 0) {
            return false;
        }

        if (StringUtil.compareString(TextUtils.getLimitedBody(task.getNotes(), DESCRIPTION),
                                     TextUtils.getLimitedBody(temp.getNotes(), DESCRIPTION)) != 0) {
            return false;
        }

        final Long start = task.getDueStart();
        final Long end = task.getDueEnd();
        final Long tempStart = temp.getDueStart();
        final Long tempEnd = temp.getDueEnd();

        // A stored value of 0 means the date is unset, so only the dates it carries are compared
        if (tempStart == 0 && tempEnd == 0) {
            // The stored task has no dates. The incoming task matches only if its own start and
            // end are equal, e.g. start 0 and end 0 matches but start 100 and end 200 does not.
            if (StringUtil.compareLong(start, end) != 0) {
                return false;
            }
        } else if (tempStart == 0 && tempEnd != 0) {
            // The stored task has only an end date. If the incoming start equals its end, for
            // example both 500, only the end is checked against the stored end. Otherwise the
            // incoming start must also be 0.
            if (StringUtil.compareLong(start, end) == 0) {
                if (StringUtil.compareLong(tempEnd, end) != 0) {
                    return false;
                }
            } else {
                if (StringUtil.compareLong(tempStart, start) != 0) {
                    return false;
                }

                if (StringUtil.compareLong(tempEnd, end) != 0) {
                    return false;
                }
            }
        } else {
            // The stored task has a start date, so both incoming dates must equal the stored ones
            // exactly.
            if (StringUtil.compareLong(tempStart, start) != 0) {
                return false;
            }

            if (StringUtil.compareLong(tempEnd, end) != 0) {
                return false;
            }
        }

        if (StringUtil.compareInteger(task.getPriority(), temp.getPriority()) != 0) {
            return false;
        }

        if (StringUtil.compareInteger(task.getReminder(), temp.getReminder()) != 0) {
            return false;
        }

        return true;
    }

    @Override
    public void deleteAll() throws SQLException {
        PreparedStatement stat = mConn.prepareStatement("DELETE FROM TASKS");

        stat.executeUpdate();
        stat.close();
    }

}
