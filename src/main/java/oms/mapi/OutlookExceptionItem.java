package oms.mapi;

import java.io.Serializable;

/**
 * One changed occurrence of a repeating Outlook appointment: what differs from the series, with
 * the occurrence's times both local and UTC. Body is RTF.
 */
public class OutlookExceptionItem implements Serializable {
	public String Subject;
	public String Location;
	public boolean ReminderSet;
	public int ReminderDelta;
	public byte[] Body;
	public long StartTimeLocal;
	public long EndTimeLocal;
	public long StartTimeUtc;
	public long EndTimeUtc;
}
