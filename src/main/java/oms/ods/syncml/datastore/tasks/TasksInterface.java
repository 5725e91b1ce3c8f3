/*
 * Builds the tasks sync datastore by handing the generic PIM sync base the connection, the
 * TASKS_SYNC_KEY name, the shared task table operator, a vCalendar converter and the vCalendar
 * MIME type.
 */
package oms.ods.syncml.datastore.tasks;

import java.sql.Connection;

import oms.ods.GlobalSettings;
import oms.ods.syncml.datastore.GeneralPimSync;

public class TasksInterface extends GeneralPimSync {

    private static final String DATA_TYPE = "text/x-vcalendar";

    public TasksInterface(final Connection conn) {
        super(conn,
              "TASKS_SYNC_KEY",
              TasksOperator.instance(),
              new VTaskOperator(GlobalSettings.isvTodoEncoding()),
              DATA_TYPE);
    }
}
