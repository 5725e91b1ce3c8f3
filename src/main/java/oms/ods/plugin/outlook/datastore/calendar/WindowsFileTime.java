/*
 * Holds a Windows file time, a 64-bit count of 100-nanosecond intervals since 1601, both as one
 * value and as two 32-bit halves. It converts that value to and from Unix milliseconds. Each
 * setter recomputes the other representation, so the three fields stay consistent.
 */
package oms.ods.plugin.outlook.datastore.calendar;

/**
 * 	微软
 * 
 */
public class WindowsFileTime {

	public static final long MillisecondsPerDay = 24 * 60 * 60 * 1000L;

	/** HdNanosPerMinute	
	 *	100-nanosecond intervals are often called hecto-nanoseconds, or hns, or HD nanos, 
	 *  or more simply 100 nsec units.
	 */
	public static final long HdNanosPerMinute = 60 * 1000 * 10000L;
	/**
	 * A Gregorian 400-year cycle: 146000 days plus 100 leap days minus 3 skipped century leap days
	 * gives 146097 days.
	 */
	public static final long MillisecondsPer400Year = 400 * 365 * MillisecondsPerDay
			+ 100 * MillisecondsPerDay - 3 * MillisecondsPerDay;

	/**
	 * 	January 1, 1970 starts at 116444736000000000 100-nanosecond intervals since
	 *	January 1, 1601  by microsoft
	 */
	private static final long UnixAdjust = 116444736000000000L;
	/** the bits 0 ~ 31 */
	private long LowDateTime;
	/** the bits 32 ~ 63 */
	private long HighDateTime;
	/** the bits 0 ~ 63 */
	private long QuadTime;

	public WindowsFileTime() {
		LowDateTime = 0;
		HighDateTime = 0;
		QuadTime = 0;
	}

	public void setHighDateTime(Long highDateTime) {
		if (highDateTime == null) {
			HighDateTime = 0;
		} else {
			HighDateTime = highDateTime;
		}
		// Rebuilds the combined value; high 1 and low 5 give 4294967296 + 5 = 4294967301.
		QuadTime = HighDateTime << 32 | LowDateTime;
	}

	public void setLowDateTime(Long lowDateTime) {
		if (lowDateTime == null) {
			LowDateTime = 0;
		} else {
			LowDateTime = lowDateTime;
		}
		QuadTime = HighDateTime << 32 | LowDateTime;
	}

	public void setQuadTime(Long quadTime) {
		if (quadTime == null) {
			QuadTime = 0;
		} else {
			QuadTime = quadTime;
		}
		// Masking before the unsigned shift keeps each half within 0 to 4294967295.
		HighDateTime = (QuadTime & 0xFFFFFFFF00000000L) >>> 32;
		LowDateTime = QuadTime & 0x00000000FFFFFFFFL;
	}

	public long getHighDateTime() {
		return HighDateTime;
	}

	public long getLowDateTime() {
		return LowDateTime;
	}

	public long getQuadTime() {
		return QuadTime;
	}

	public String toString() {

		return "High:" + HighDateTime + "\t" + Long.toBinaryString(HighDateTime)
				+ "\nLow:" + LowDateTime + "\t"
				+ Long.toBinaryString(LowDateTime) + "\nQuad:" + QuadTime + "\t"
				+ Long.toBinaryString(QuadTime);

	}

	/**
	 * Subtracts the 1601-to-1970 gap, then divides by the 10000 hundred-nanosecond units in a
	 * millisecond; UnixAdjust + 15000 gives 1, since division truncates toward zero.
	 */
	public long toUnixTime() {

		long temp = getQuadTime();
		temp = temp - UnixAdjust;

		return temp / 10000;
	}

	public WindowsFileTime(Long unixTime) {
		// The inverse of toUnixTime: 1 ms becomes 10000 + UnixAdjust; a null argument fails on
		// unboxing.
		long qtime = unixTime * 10000 + UnixAdjust;
		setQuadTime(qtime);
	}

}
