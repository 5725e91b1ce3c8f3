package oms.android.vdata.calendar;

import java.util.Calendar;

/**
 * One repeat rule of an event (RFC 2445 RRULE). Arrays stay null while their part is absent;
 * each count gives the number of entries used.
 */
public class EventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    /** The day constants in week order, Sunday first. */
    private static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private static final String[] FREQ_NAMES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    public int freq;
    /** The UNTIL text as written, e.g. "20101231T000000Z"; null when the rule has no end date. */
    public String until;
    public int count;
    public int interval;
    public int wkst;

    public int[] byday;
    /** The week number of each byday entry, e.g. -1 for the last; 0 for none. */
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] byyearday;
    public int byyeardayCount;
    public int[] bymonth;
    public int bymonthCount;

    /**
     * Converts a Calendar day of week (Calendar.SUNDAY = 1 ... SATURDAY = 7) to SU ... SA.
     */
    public static int calendarDay2Day(int day) {
        return DAYS[day - Calendar.SUNDAY];
    }

    /**
     * Converts a day counted from Sunday = 0 to Saturday = 6 to SU ... SA.
     */
    public static int timeDay2Day(int day) {
        return DAYS[day];
    }

    /**
     * Weekly on exactly the five days Monday to Friday.
     */
    public boolean repeatsOnEveryWeekDay() {
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        for (int i = 0; i < bydayCount; i++) {
            if (byday[i] == SU || byday[i] == SA) {
                return false;
            }
        }
        return true;
    }

    /**
     * Monthly on one weekday of one week of the month, such as the second Tuesday or the last
     * Friday.
     */
    public boolean repeatsMonthlyOnDayCount() {
        return freq == MONTHLY && bydayCount == 1 && bymonthdayCount == 0
                && bydayNum != null && bydayNum.length > 0 && bydayNum[0] != 0;
    }

    /**
     * Reads RFC 2445 RRULE text, e.g. "FREQ=MONTHLY;BYDAY=-1FR". An optional "RRULE:" prefix is
     * skipped and parts other than FREQ, UNTIL, COUNT, INTERVAL, WKST, BYDAY, BYMONTHDAY,
     * BYYEARDAY and BYMONTH are ignored.
     *
     * @throws IllegalArgumentException when FREQ is missing or not DAILY, WEEKLY, MONTHLY or
     *             YEARLY, or a part has a bad value
     */
    public void parse(String recur) {
        if (recur.regionMatches(true, 0, "RRULE:", 0, 6)) {
            recur = recur.substring(6);
        }
        for (String part : recur.trim().split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            if (name.equals("FREQ")) {
                for (int i = 0; i < FREQ_NAMES.length; i++) {
                    if (FREQ_NAMES[i].equalsIgnoreCase(value)) {
                        freq = DAILY + i;
                    }
                }
            } else if (name.equals("UNTIL")) {
                until = value;
            } else if (name.equals("COUNT")) {
                count = Integer.parseInt(value);
            } else if (name.equals("INTERVAL")) {
                interval = Integer.parseInt(value);
            } else if (name.equals("WKST")) {
                wkst = day(value);
            } else if (name.equals("BYDAY")) {
                String[] days = value.split(",");
                bydayCount = days.length;
                byday = new int[bydayCount];
                bydayNum = new int[bydayCount];
                for (int i = 0; i < bydayCount; i++) {
                    String day = days[i].trim();
                    int split = day.length() - 2;
                    byday[i] = day(day.substring(split));
                    if (split > 0) {
                        bydayNum[i] = Integer.parseInt(day.substring(day.startsWith("+") ? 1 : 0, split));
                    }
                }
            } else if (name.equals("BYMONTHDAY")) {
                bymonthday = numbers(value);
                bymonthdayCount = bymonthday.length;
            } else if (name.equals("BYYEARDAY")) {
                byyearday = numbers(value);
                byyeardayCount = byyearday.length;
            } else if (name.equals("BYMONTH")) {
                bymonth = numbers(value);
                bymonthCount = bymonth.length;
            }
        }
        if (freq == 0) {
            throw new IllegalArgumentException("No supported FREQ in " + recur);
        }
    }

    private static int day(String name) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equalsIgnoreCase(name)) {
                return DAYS[i];
            }
        }
        throw new IllegalArgumentException("Bad weekday " + name);
    }

    private static int[] numbers(String list) {
        String[] items = list.split(",");
        int[] values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            values[i] = Integer.parseInt(item.startsWith("+") ? item.substring(1) : item);
        }
        return values;
    }

    /**
     * The rule as RFC 2445 RRULE text without the "RRULE:" prefix, e.g.
     * "FREQ=WEEKLY;UNTIL=20101231T000000Z;WKST=SU;BYDAY=MO,WE". COUNT, INTERVAL and WKST are left
     * out while 0. A byday entry without a week number of its own (bydayNum shorter) is written
     * without one.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=");
        s.append(freq >= DAILY && freq <= YEARLY ? FREQ_NAMES[freq - DAILY] : String.valueOf(freq));
        if (until != null) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(dayName(wkst));
        }
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                if (bydayNum != null && i < bydayNum.length && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(dayName(byday[i]));
            }
        }
        appendNumbers(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendNumbers(s, "BYYEARDAY", byyearday, byyeardayCount);
        appendNumbers(s, "BYMONTH", bymonth, bymonthCount);
        return s.toString();
    }

    private static String dayName(int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return DAY_NAMES[i];
            }
        }
        throw new IllegalArgumentException("Bad weekday " + day);
    }

    private static void appendNumbers(StringBuilder s, String name, int[] values, int count) {
        if (count > 0) {
            s.append(';').append(name).append('=');
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(values[i]);
            }
        }
    }
}
