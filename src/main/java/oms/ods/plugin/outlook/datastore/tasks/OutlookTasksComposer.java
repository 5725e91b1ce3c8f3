/*
 * Converts between vCalendar task bytes and OutlookTaskItem objects. parse decodes through
 * VTaskOperator into a TaskStruct and copies the fields across, and compose does the reverse.
 * Priority and status are numbered differently on each side, so the static helpers translate them
 * in both directions.
 */
package oms.ods.plugin.outlook.datastore.tasks;

import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.mapi.BaseOutlookItemData;
import oms.mapi.OutlookTaskItem;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.syncml.datastore.tasks.VTaskOperator;

public class OutlookTasksComposer implements IOutlookDataComposer {
	private VTaskOperator operator = new VTaskOperator(true);
	
	@Override
	public BaseOutlookItemData parse(byte[] data) {
		TaskStruct task = (TaskStruct)operator.parse(data);
		OutlookTaskItem item = null;		
		// When operator.parse returns null, no item is built and parse returns null.
		if(task != null){
			item = new OutlookTaskItem();
			item.Body = task.getNotes();
			item.Subject = task.getTitle();
			item.setStartTime(task.getDueStart());
			item.setDueTime(task.getDueEnd());
			item.Priority = toOutlookPriority(task.getPriority());
			item.setStatus(toOutlookStatus(task.getState()));
		}
		return item;
	}
	
	/**
	 * Maps a task priority to Outlook's: 0 becomes -1, 2 becomes 1, and null or any other value,
	 * such as 1, becomes 0.
	 */
	static int toOutlookPriority(Integer p){
		int pp = 0;
		if(p != null){
			switch(p.intValue()){
			case 0:
				pp = -1;
				break;
			case 2:
				pp = 1;
				break;
			}
		}
		return pp;
	}
	/**
	 * Inverse of toOutlookPriority: -1 gives 0, 1 gives 2, and anything else gives 1. So priority
	 * 1 round-trips as 1 -> 0 -> 1.
	 */
	static int fromOutlookPriority(int p){
		int pp = 1;
		switch(p){
		case -1:
			pp = 0;
			break;
		case 1:
			pp = 2;
			break;
		}
		return pp;
	}
	/**
	 * Outlook status 2 maps to task state 1, and every other status becomes 0. Task states 0 and 1
	 * survive a round trip, while others come back as 0.
	 */
	static int fromOutlookStatus(int p){
		switch(p){
		case 2:
			return 1;
		default:
			return 0;
		}
	}
	/**
	 * Task state 1 becomes Outlook status 2, and null or any other state becomes 0.
	 */
	static int toOutlookStatus(Integer p){
		int pp = 0;
		if(p != null){
			switch(p.intValue()){
			case 1:
				pp = 2;
				break;
			}
		}
		return pp;
	}
	
	@Override
	public byte[] compose(BaseOutlookItemData obj) {
		OutlookTaskItem item = (OutlookTaskItem)obj;
		TaskStruct task = new TaskStruct();
		task.setTitle(item.Subject);
		task.setNotes(item.Body);		
		task.setDueStart(item.getStartTime());
		task.setDueEnd(item.getDueTime());
		task.setPriority(fromOutlookPriority(item.Priority));
		task.setState(fromOutlookStatus(item.getStatus()));
		return operator.compose(task);
	}

}
