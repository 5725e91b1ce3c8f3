/*
 * Holds one Outlook appointment as public fields that MAPI fills and reads, plus bean-style
 * accessors for the private fields and a few public ones. The accessors map calendar names onto
 * Outlook names: description onto Body, allday onto AllDayEvent, and dtStart and dtEnd onto the
 * local start and end times. The base class's compareTo walks comparedValues to decide whether two
 * appointments match.
 */
package oms.mapi;

/**
 * An Outlook appointment. A repeating one carries its pattern in AppointmentRecur, its time zone
 * as a TIME_ZONE_INFORMATION block in TimeZone, the span of its occurrences in ClipStart and
 * ClipEnd, and its changed occurrences in ExceptionList.
 */
public class OutlookCalendarItem extends BaseOutlookItemData {
	public String EntryId;
	public long StartTimeLocal;
	public long EndTimeLocal;
	public boolean IsReminderSet;
	/** Minutes before the start. */
	public int Reminders;
	public long ReminderTime;
	public long ReminderSignalTime;
	public boolean IsRecurring;
	public int RecurrenceType;
	public byte[] AppointmentRecur;
	public byte[] TimeZone;
	public String TimeZoneDescription;
	public long ClipStart;
	public long ClipEnd;
	public OutlookExceptionItem[] ExceptionList;
	private String Subject;
	private String Location;
	private String Body;
	private boolean AllDayEvent;
	/** Minutes. */
	private int Duration;

	@Override
	public String getId() {
		return EntryId;
	}

	@Override
	public void setId(String id) {
		EntryId = id;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	/**
	 * Reads Body; there is no separate description field.
	 */
	public String getDescription() {
		return Body;
	}

	public void setDescription(String description) {
		Body = description;
	}

	public boolean isAllday() {
		return AllDayEvent;
	}

	public void setAllday(boolean allday) {
		AllDayEvent = allday;
	}

	public long getDtStart() {
		return StartTimeLocal;
	}

	public void setDtStart(long dtStart) {
		StartTimeLocal = dtStart;
	}

	public long getDtEnd() {
		return EndTimeLocal;
	}

	public void setDtEnd(long dtEnd) {
		EndTimeLocal = dtEnd;
	}

	public boolean isReminderSet() {
		return IsReminderSet;
	}

	public void setReminderSet(boolean reminderSet) {
		IsReminderSet = reminderSet;
	}

	public int getReminders() {
		return Reminders;
	}

	public void setReminders(int reminders) {
		Reminders = reminders;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	@Override
	protected Comparable<?>[] comparedValues() {
		// The order sets priority: Subject decides first and ClipEnd last, with nulls sorting
		// first. The recurrence block, time zone, ClipStart, exception list, reminder times and
		// Duration are not listed, so appointments that differ only there compare as 0.
		return new Comparable<?>[] { Subject, Location, Body, AllDayEvent, StartTimeLocal,
				EndTimeLocal, IsReminderSet, Reminders, IsRecurring, RecurrenceType, ClipEnd };
	}
}
