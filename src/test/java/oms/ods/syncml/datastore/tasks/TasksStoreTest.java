/*
 * Runs the shared ServerChanges change check over the tasks store. Its factory makes a task titled
 * with the given text, with fixed due start and end times. The test expects the changed task to
 * keep its title and due end, and the deleted task to load as null.
 */
package oms.ods.syncml.datastore.tasks;

import static org.junit.Assert.*;

import java.sql.Connection;

import org.junit.Test;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.syncml.datastore.ServerChanges;
import oms.ods.syncml.db.TestDatabase;

public class TasksStoreTest {

	@Test
	public void tasksAreStoredAndTheirChangesListedSinceTheLastSync() throws Exception {
		Connection conn = TestDatabase.connection();
		TasksOperator tasks = TasksOperator.instance();
		int[] changedAndDeleted = ServerChanges.checkChangesSinceLastSync(tasks, new TasksInterface(conn), conn, 401,
				title -> {
					TaskStruct task = new TaskStruct();
					task.setTitle(title);
					task.setDueStart(1200000000000L);
					task.setDueEnd(1300000000000L);
					return task;
				});
		TaskStruct changed = tasks.load(changedAndDeleted[0]);
		assertEquals("changed", changed.getTitle());
		assertEquals(Long.valueOf(1300000000000L), changed.getDueEnd());
		assertNull(tasks.load(changedAndDeleted[1]));
	}
}
