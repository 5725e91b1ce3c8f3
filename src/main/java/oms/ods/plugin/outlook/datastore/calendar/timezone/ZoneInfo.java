package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.time.Instant;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A time zone with its table of transitions, taken from the JDK's zone rules: the instants (in
 * seconds, up to 2038) at which the offset changes, the type of the period each one starts, and for
 * each type whether it is daylight time. Offsets are the JDK zone's.
 */
public class ZoneInfo extends TimeZone {
	private final TimeZone zone;
	private final int[] transitions;
	private final byte[] types;
	private final byte[] isDsts;

	ZoneInfo(String id) {
		zone = TimeZone.getTimeZone(id);
		setID(id);
		ZoneRules rules = zone.toZoneId().getRules();
		List<Integer> times = new ArrayList<Integer>();
		List<Byte> timeTypes = new ArrayList<Byte>();
		List<String> typeTable = new ArrayList<String>();
		ZoneOffsetTransition transition = rules.nextTransition(Instant.ofEpochSecond(Integer.MIN_VALUE));
		while (transition != null && transition.toEpochSecond() <= Integer.MAX_VALUE) {
			boolean dst = rules.isDaylightSavings(transition.getInstant());
			String type = transition.getOffsetAfter().getTotalSeconds() + (dst ? "D" : "S");
			if (!typeTable.contains(type)) {
				typeTable.add(type);
			}
			times.add((int) transition.toEpochSecond());
			timeTypes.add((byte) typeTable.indexOf(type));
			transition = rules.nextTransition(transition.getInstant());
		}
		transitions = new int[times.size()];
		types = new byte[times.size()];
		for (int i = 0; i < transitions.length; i++) {
			transitions[i] = times.get(i);
			types[i] = timeTypes.get(i);
		}
		isDsts = new byte[typeTable.size()];
		for (int i = 0; i < isDsts.length; i++) {
			isDsts[i] = (byte) (typeTable.get(i).endsWith("D") ? 1 : 0);
		}
	}

	/** The transition instants in seconds since 1970, ascending. */
	public int[] getTransitions() {
		return transitions;
	}

	/** For each transition, the index of its type in getIsDsts. */
	public byte[] getTypes() {
		return types;
	}

	/** For each type, 1 when it is daylight time. */
	public byte[] getIsDsts() {
		return isDsts;
	}

	public String getDaylightName() {
		return zone.getDisplayName(true, LONG);
	}

	public String getStandardName() {
		return zone.getDisplayName(false, LONG);
	}

	@Override
	public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
		return zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
	}

	@Override
	public int getOffset(long date) {
		return zone.getOffset(date);
	}

	@Override
	public void setRawOffset(int offsetMillis) {
		zone.setRawOffset(offsetMillis);
	}

	@Override
	public int getRawOffset() {
		return zone.getRawOffset();
	}

	@Override
	public int getDSTSavings() {
		return zone.getDSTSavings();
	}

	@Override
	public boolean useDaylightTime() {
		return zone.useDaylightTime();
	}

	@Override
	public boolean inDaylightTime(Date date) {
		return zone.inDaylightTime(date);
	}
}
