/*
 * Gives task-typed access to Outlook through the MapiOperator inherited from OutlookInteropBase,
 * whose folder id is fixed at construction. Each method forwards to the matching task call.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.interop.OutlookInteropBase;

public class TasksOutlookOperator extends OutlookInteropBase {

	private static final String TAG = "TasksOutlookOperator";
	private static final long MAX_SIZE = 79870636800000L;

	public TasksOutlookOperator() {
		// Outlook tasks folder
		super(3);
	}

	public OutlookTaskItem addItemToOutlook(OutlookTaskItem task) {
		mOperator.addTask(task);
		return task;
	}

	public void modifyItemInOutlook(String id, OutlookTaskItem task) {
		// The target is chosen by stamping id onto the task before updateTask, replacing any
		// EntryId it already carried.
		task.EntryId = id;
		mOperator.updateTask(task);
	}

	public OutlookTaskItem getOutlookItemById(String id) {
		return mOperator.getTask(id);
	}

	public boolean deleteItemOutlook(String id) {
		return mOperator.deleteTask(id);
	}
	
	public String[] search(OutlookTaskItem task){
		return mOperator.searchTask(task);
	}
}
