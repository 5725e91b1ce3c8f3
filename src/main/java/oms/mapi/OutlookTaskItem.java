/*
 * Holds one Outlook task; start, due time and status sit behind accessors, while the other values
 * are public fields.
 */
package oms.mapi;

/**
 * An Outlook task.
 */
public class OutlookTaskItem extends BaseOutlookItemData {
	public String EntryId;
	public String Subject;
	public String Body;
	public int Priority;
	private long StartTime;
	private long DueTime;
	private int Status;

	@Override
	public String getId() {
		return EntryId;
	}

	@Override
	public void setId(String id) {
		EntryId = id;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public long getDueTime() {
		return DueTime;
	}

	public void setDueTime(long dueTime) {
		DueTime = dueTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	@Override
	protected Comparable<?>[] comparedValues() {
		// Boxed primitives never sort as null. EntryId and the sync key are left out, so a copy
		// with a new id still compares as 0.
		return new Comparable<?>[] { Subject, Body, StartTime, DueTime, Priority, Status };
	}
}
