package oms.ods.plugin.outlook.datastore.calendar.timezone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.TimeZone;

import oms.ods.syncml.datastore.calendar.Base64;

/**
 * <p>
 * Define the TIME_ZONE_INFORMATION struct that is used to calculate the current
 * daylight saving time (DST).
 */
public class TimezoneInformation {
	/**
	 * Bytes written and read: three ints (12) plus two dates, each with a leading short (2 + 16):
	 * 12 + 18 + 18 = 48.
	 */
	public static final short TIMEZONE_SIZE = 48;
	/**
	 * Current bias for local time translation on this computer, in minutes. The
	 * bias is the difference, in minutes, between Coordinated Universal Time
	 * (UTC) and local time. All translations between UTC and local time are
	 * based on the following formula:
	 * <p>	UTC = local time + bias
	 * The bias is the difference, 
	 * in minutes, between Coordinated Universal Time (UTC) and local time. If
	 * daylight saving time (DST) applies to this time zone and it is in
	 * effect, the bias will be the sum of this value plus DaylightBias.
	 */
	private int bias;

	private String StandardName;

	/**
	 * SYSTEMTIME that has a data structure that represents a date and time.
	 */
	private SystemTime StandardDate;

	/**
	 * Offset (in minutes) to add to bias during standard time.
	 */
	private int StandardBias;

	private String DaylightName;

	/**
	 * SYSTEMTIME that has a data structure that represents a date and time.
     * If this date is not specified, the wMonth member 
     * in the SYSTEMTIME structure must be zero. If 
     * this date is specified, the DaylightBias 
     * member must be nonzero. If this date is 
     * not specified, StandardDate must also be null. 
     * This member is ignored unless StandardDate 
     * is also specified.
	 */
	private SystemTime DaylightDate;

	/**
	 * Offset (in minutes) to add to bias during daylight time. The default
	 * value for this member is zero, indicating that there is no
	 * seasonal change for this time zone. If a time zone uses daylight saving
	 * time, the value of this member is typically -60.
	 */
	private int DaylightBias;

	/**
	 * Mirrors SYSTEMTIME: eight 16-bit fields in this order, 16 bytes. In rule form, wDay is the
	 * occurrence 1 to 5 and wMonth 0 means no date.
	 */
	public static class SystemTime {
		private short wYear;
		private short wMonth;
		private short wDayOfWeek;
		private short wDay;
		private short wHour;
		private short wMinute;
		private short wSecond;
		private short wMilliseconds;

		public String toString() {
			
			final StringBuilder sb = new StringBuilder()
			.append(wYear).append("/")
			.append(wMonth).append("/")
			.append(wDayOfWeek).append("/")
			.append(wDay).append("T")
			.append(wHour).append(":")
			.append(wMinute).append(":")
			.append(wSecond).append(":")
			.append(wMilliseconds);
			return sb.toString();
		}

		public short getWYear() {
			return wYear;
		}

		public void setWYear(short year) {
			wYear = year;
		}

		public short getWMonth() {
			return wMonth;
		}

		public void setWMonth(short month) {
			wMonth = month;
		}

		public short getWDayOfWeek() {
			return wDayOfWeek;
		}

		public void setWDayOfWeek(short dayOfWeek) {
			wDayOfWeek = dayOfWeek;
		}

		public short getWDay() {
			return wDay;
		}

		public void setWDay(short day) {
			wDay = day;
		}

		public short getWHour() {
			return wHour;
		}

		public void setWHour(short hour) {
			wHour = hour;
		}

		public short getWMinute() {
			return wMinute;
		}

		public void setWMinute(short minute) {
			wMinute = minute;
		}

		public short getWSecond() {
			return wSecond;
		}

		public void setWSecond(short second) {
			wSecond = second;
		}

		public short getWMilliseconds() {
			return wMilliseconds;
		}

		public void setWMilliseconds(short milliseconds) {
			wMilliseconds = milliseconds;
		}

		/**
		 * Reads the eight shorts in field order. The caller must set the buffer's byte order.
		 */
		private static SystemTime decode(ByteBuffer newbuffer) {

			SystemTime time = new SystemTime();
			time.setWYear(newbuffer.getShort());
			time.setWMonth(newbuffer.getShort());
			time.setWDayOfWeek(newbuffer.getShort());
			time.setWDay(newbuffer.getShort());
			time.setWHour(newbuffer.getShort());
			time.setWMinute(newbuffer.getShort());
			time.setWSecond(newbuffer.getShort());
			time.setWMilliseconds(newbuffer.getShort());
			return time;
		}
		
		private static void encode(ByteBuffer bb, SystemTime systemTime) {
			/* the year is always written as zero */
			bb.putShort((short)0);
			bb.putShort(systemTime.getWMonth());
			bb.putShort(systemTime.getWDayOfWeek());
			bb.putShort(systemTime.getWDay());
			bb.putShort(systemTime.getWHour());
			bb.putShort(systemTime.getWMinute());
			bb.putShort(systemTime.getWSecond());
			bb.putShort(systemTime.getWMilliseconds());
			
		}

	}
	
	/**
	 * Both dates start with every field 0, so an unset object reads as no DST.
	 */
	TimezoneInformation() {
		bias = 0;
		DaylightDate = new SystemTime();
		StandardDate = new SystemTime();
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder()
		.append("bias:").append(bias).append("\n")
		.append("StandardName:").append(StandardName).append("\n")
		.append("StandardDate:").append(StandardDate).append("\n")
		.append("StandardBias:").append(StandardBias).append("\n")
		.append("DaylightName:").append(DaylightName).append("\n")
		.append("DaylightDate:").append(DaylightDate).append("\n")
		.append("DaylightBias:").append(DaylightBias).append("\n");
		
		return sb.toString();
	}

	public int getBias() {
		return bias;
	}

	public void setBias(int bias) {
		this.bias = bias;
	}

	public String getStandardName() {
		return StandardName;
	}

	public void setStandardName(String standardName) {
		StandardName = standardName;
	}

	public SystemTime getStandardDate() {
		return StandardDate;
	}

	public void setStandardDate(SystemTime standardDate) {
		StandardDate = standardDate;
	}

	public int getStandardBias() {
		return StandardBias;
	}

	public void setStandardBias(int standardBias) {
		StandardBias = standardBias;
	}

	public String getDaylightName() {
		return DaylightName;
	}

	public void setDaylightName(String daylightName) {
		DaylightName = daylightName;
	}

	public SystemTime getDaylightDate() {
		return DaylightDate;
	}

	public void setDaylightDate(SystemTime daylightDate) {
		DaylightDate = daylightDate;
	}

	public int getDaylightBias() {
		return DaylightBias;
	}

	public void setDaylightBias(int daylightBias) {
		DaylightBias = daylightBias;
	}
	
	/**
	 * Month 0 marks an unspecified date.
	 */
	private static boolean isEmpty(SystemTime systemTime) {
		if (systemTime.getWMonth() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * If this date is not specified, 
	 * the wMonth member in the SYSTEMTIME structure must be zero.
	 */
	private static boolean useDaylight(TimezoneInformation tzinfo) {
		// DST needs both dates; if either is missing the zone is treated as a fixed offset.
		if (isEmpty(tzinfo.getStandardDate()) || isEmpty(tzinfo.getDaylightDate())) {
			return false;
		}
		return true;
	}
	
	/**
	 * The layout must mirror readTimezone field for field. Names are not written, and both dates
	 * carry year 0, so they read back as recurring rules.
	 */
	public static byte[] writeTimezone(String tzId, Date when) {
		TimezoneInformation tzInfo = null;
		tzInfo = DstTimeZoneUtils.convert(tzId, when);

		byte[] data = new byte[TIMEZONE_SIZE];
		final ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Little-endian ints in order: bias, standard bias, daylight bias.
		bb.putInt(tzInfo.getBias());
		bb.putInt(tzInfo.getStandardBias());
		bb.putInt(tzInfo.getDaylightBias());
		/* short preceding the standard date, written as zero */
		bb.putShort((short)0);
		
		SystemTime.encode(bb, tzInfo.getStandardDate());
		
		/* short preceding the daylight date, written as zero */
		bb.putShort((short)0);
		
		SystemTime.encode(bb, tzInfo.getDaylightDate());
		
		return data;
		
	}

	
	/**
	 * Needs at least 48 bytes, or ByteBuffer throws BufferUnderflowException. Names are left null.
	 */
	public static TimezoneInformation readTimezone(byte[]data) {
		ByteBuffer newbuffer = ByteBuffer.wrap(data);
		newbuffer.order(ByteOrder.LITTLE_ENDIAN);
		TimezoneInformation tzinfo = new TimezoneInformation();
		tzinfo.setBias(newbuffer.getInt());
		tzinfo.setStandardBias(newbuffer.getInt());
		tzinfo.setDaylightBias(newbuffer.getInt());
		// Skips the short ahead of each date, matching the zero written by writeTimezone.
		newbuffer.getShort();
		tzinfo.setStandardDate(SystemTime.decode(newbuffer));
		newbuffer.getShort();
		tzinfo.setDaylightDate(SystemTime.decode(newbuffer));
		return tzinfo;
	}

	public static TimezoneInformation getTimeZoneInformation(String str) {
		 // str must be non-null.
		 byte []bytetimezone = Base64.decode(str.getBytes());
		 return readTimezone(bytetimezone);
		 
	}
	
	/**
	 * Returns a zone id for the data. With both dates set, the DST-matching lookup runs. Otherwise
	 * the first zone at that raw offset without DST is taken, falling back to the default zone.
	 */
	public static String decodetimezone(TimezoneInformation tzif, Date when) {
		/* get non dynamic daylight save time zone info. */
		TimeZone target = null;
		if (useDaylight(tzif)) {
			target = DstTimeZoneUtils.convert(tzif, when, tzif.getTzID());
		} else {
			
			// The offset in ms is the negated bias; e.g. bias -480 gives 28,800,000.
			String []zoneIds = TimeZone.getAvailableIDs(-tzif.bias * 60 * 1000);
			if (zoneIds == null || zoneIds.length <= 0) {
				target = TimeZone.getDefault();
			} else {
				for (String zoneId : zoneIds) {
					TimeZone tz = TimeZone.getTimeZone(zoneId);
					if (!tz.useDaylightTime()) {
						target = tz;
						break;
					}
				}
			}
		}

		if (target == null) {
			target = TimeZone.getDefault();
		}
		return target.getID();
	}
	
	
	private static String encodeTimezone(String tz, Date when) {
		
		// Base64 text of the 48-byte block.
		byte []encodebyte = Base64.encode(writeTimezone(tz, when));
		
		return new String(encodebyte);
	}

	/**
	 * Builds a custom time zone ID from the bias.
	 * 
	 * @return	"GMT" for a zero bias, otherwise "GMT+hh:mm" or "GMT-hh:mm".
	 */
	public String getTzID() {
		String tz = null;
		// Integer division truncates toward zero, so abs gives the parts for either sign; e.g.
		// bias -330 gives 5 and 30.
		int hour = Math.abs(bias / 60);
		int minute = Math.abs(bias % 60);
		String hourStr = String.valueOf(hour < 10 ? "0" + hour : hour);
		String minuteStr = String.valueOf(minute < 10 ? "0" + minute : minute);
		// The sign flips because a positive bias means behind UTC: bias 300 gives GMT-05:00, and
		// -480 gives GMT+08:00.
		if (bias > 0) {
			tz = "GMT-" + hourStr + ":" + minuteStr;
		} else if (bias < 0) {
			tz = "GMT+" + hourStr + ":" + minuteStr;
		} else {
			tz = "GMT";
		}
		return tz;
	}
}
