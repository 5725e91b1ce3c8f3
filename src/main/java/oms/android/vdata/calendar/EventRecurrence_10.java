/*
 * Translates recurrence rules both ways between the text that RecurrenceParser reads and
 * EventRecurrence objects. parse turns each parsed VersitRecurrence item into one EventRecurrence.
 * It copies the end date, duration and interval, then dispatches on the item's repeat type to a
 * fill helper, which sets freq and the by-day, by-month-day, by-month or by-year-day arrays.
 * create goes the other way: it picks a Versit recurrence class from freq, with createMonthly and
 * createYearly choosing between position, day-list and plain forms, and renders it with toString.
 * getWeekDayNumber and getWeekDays map weekdays between the WeekDay enum and the EventRecurrence
 * day constants.
 */
package oms.android.vdata.calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.android.vdata.calendar.VersitRecurrenceMonthlyByPos.MonthPosition;
import oms.android.vdata.calendar.VersitRecurrenceMonthlyByPos.MonthPositionSign;
import oms.android.vdata.calendar.VersitRecurrenceWeekly.WeekDay;

/**
 * Converts between vCalendar recurrence rules and EventRecurrence objects.
 */
class EventRecurrence_10 {
    static final int NONE = 0;
    static final int DAILY = 1;
    static final int WEEKLY = 2;
    static final int MonthlyPos = 3;
    static final int MonthlyDay = 4;
    static final int YearlyMonth = 5;
    static final int YearlyDay = 6;

    /**
     * Returns one EventRecurrence per parsed item, in parse order. The result is null when the
     * parser returns null or an empty list, because the array is only allocated for a non-empty
     * list. Any Throwable, such as the IllegalArgumentException from getWeekDayNumber, is printed
     * and makes the whole result null rather than a partial array.
     */
    public static EventRecurrence[] parse(String recur) {
    	try {
	        EventRecurrence[] rts = null;
	
	        List<VersitRecurrence> items =
	            RecurrenceParser.parseItems(recur);
	        if (items != null) {
	            if (items.size() > 0) {
	                rts = new EventRecurrence[items.size()];
	            }
	            int i = 0;
	            for (VersitRecurrence versit : items) {
	                EventRecurrence rt = new EventRecurrence();
	                rt = new EventRecurrence();
	                if (versit.getEndDate() != null) {
	                    rt.until = versit.getEndDate().getDateTime();
	                }
	                if (versit.getDuration() != null) {
	                    rt.count = versit.getDuration();
	                    // A duration of 1 is stored as count 0, and simpleRec treats a count of 0
	                    // like no count, so on the plain-form path no # part is written for it.
	                    if (rt.count == 1) {
	                        rt.count = 0;
	                    }
	                }
	                if (versit.getInterval() != null) {
	                    rt.interval = versit.getInterval();
	                    // An interval of 1 is stored as 0; createYearly and createMonthly turn 0
	                    // back into 1 before simpleRec, so a parsed interval of 1 is written out
	                    // again as, for example, YM1.
	                    if (rt.interval == 1) {
	                        rt.interval = 0;
	                    }
	                }
	                // Week start is fixed to Sunday and is not read from the item.
	                rt.wkst = EventRecurrence.SU;
	                // repeat types: 0 daily, 1 weekly, 2 monthly by position,
	                // 3 monthly by day, 4 yearly by month, 5 yearly by day
	                switch (versit.getRepeatType()) {
	                    case 5:
	                        fillYearByDayData(
	                            (VersitRecurrenceYearlyByDay) versit, rt);
	                        break;
	                    case 4:
	                        fillYearByMonthData(
	                            (VersitRecurrenceYearlyByMonth) versit, rt);
	                        break;
	                    case 3:
	                        fillMonthDayData(
	                            (VersitRecurrenceMonthlyByDay) versit, rt);
	                        break;
	                    case 2:
	                        fillMonthPosData(
	                            (VersitRecurrenceMonthlyByPos) versit, rt);
	                        break;
	                    case 1:
	                        fillWeeklyData((VersitRecurrenceWeekly) versit, rt);
	                        break;
	                    // Daily needs no by-lists, so only freq is set. A repeat type outside 0 to
	                    // 5 matches no case and leaves freq as the new EventRecurrence had it.
	                    case 0:
	                        rt.freq = EventRecurrence.DAILY;
	                }
	                rts[i] = rt;
	                ++i;
	            }
	        }
	        return rts;
	    }
	    catch(Throwable e){
	    	e.printStackTrace();
	    	return null;
	    }
    }

    /**
     * Each listed weekday becomes a byday entry paired with bydayNum 0, so MO, WE gives byday [MO,
     * WE] and bydayNum [0, 0]. With a null or empty list, only freq is set.
     */
    private static void fillWeeklyData(VersitRecurrenceWeekly versit,
                    EventRecurrence rt) {
        rt.freq = EventRecurrence.WEEKLY;
        List<WeekDay> days = versit.getWeekDays();
        if (days != null && days.size() > 0) {
            rt.bydayCount = days.size();
            rt.byday = new int[rt.bydayCount];
            rt.bydayNum = new int[rt.bydayCount];
            int i = 0;
            for (WeekDay day : days) {
                rt.byday[i] = getWeekDayNumber(day);
                rt.bydayNum[i] = 0;
                ++i;
            }
        }
    }

    /**
     * Copies year-day numbers into byyearday in list order; a null or empty list sets only freq.
     */
    private static void fillYearByDayData(VersitRecurrenceYearlyByDay versit,
                    EventRecurrence rec) {
        rec.freq = EventRecurrence.YEARLY;

        List<Integer> days = versit.getDaysInYearOccurrences();
        if (days != null && days.size() > 0) {
            rec.byyeardayCount = days.size();
            rec.byyearday = new int[rec.byyeardayCount];
            int i = 0;
            for (Integer day : days) {
                rec.byyearday[i++] = day;
            }
        }
    }

    /**
     * Months [3, 9] give bymonthCount 2 and bymonth [3, 9]; a null or empty list sets only freq.
     */
    private static void fillYearByMonthData(VersitRecurrenceYearlyByMonth versit,
                    EventRecurrence rec) {
        rec.freq = EventRecurrence.YEARLY;

        List<Integer> months = versit.getMonthsInYearOccurrences();
        if (months != null && months.size() > 0) {
            rec.bymonthCount = months.size();
            rec.bymonth = new int[rec.bymonthCount];
            int i = 0;
            for (Integer month : months) {
                rec.bymonth[i++] = month;
            }
        }
    }

    /**
     * Counts all entries first so bymonthday can be allocated at its exact size, then fills it in
     * the same order: start-of-month days as given, end-of-month days negated, and a final -1 for
     * the last-day flag. For start [1, 15], end [3] and lastDay true, the count is 4 and
     * bymonthday is [1, 15, -3, -1].
     */
    private static void fillMonthDayData(VersitRecurrenceMonthlyByDay versit,
                    EventRecurrence rec) {
        rec.freq = EventRecurrence.MONTHLY;
        rec.bymonthdayCount = 0;

        List<Integer> start = versit.getOccurrencesInDaysFromStartOfMonth();
        if (start != null && start.size() > 0) {
            rec.bymonthdayCount += start.size();
        }
        List<Integer> end = versit.getOccurrencesInDaysFromEndOfMonth();
        if (end != null && end.size() > 0) {
            rec.bymonthdayCount += end.size();
        }

        if (Boolean.TRUE.equals(versit.getLastDay())) {
            ++rec.bymonthdayCount;
        }

        // With nothing to store, bymonthday is not allocated and bymonthdayCount stays 0, which
        // createMonthly reads as having no day list.
        if (rec.bymonthdayCount <= 0) {
            return;
        }
        rec.bymonthday = new int[rec.bymonthdayCount];

        int i = 0;
        if (start != null) {
            for (Integer day : start) {
                rec.bymonthday[i++] = day;
            }
        }

        if (end != null) {
            for (Integer day : end) {
                // End-of-month day 1 becomes -1, the same value the last-day flag produces, so
                // createMonthly reads it back as lastDay rather than as an end entry.
                rec.bymonthday[i++] = -day;
            }
        }

        if (Boolean.TRUE.equals(versit.getLastDay())) {
            rec.bymonthday[i] = -1;
        }
    }

    /**
     * Flattens the month positions into parallel byday and bydayNum lists, adding one pair for
     * each weekday of each position, with the week number negated for positions counted from the
     * month end. A position 2 from the end with MO and FR adds byday [MO, FR] and bydayNum [-2,
     * -2]. Positions without weekdays add nothing, so the arrays can end up empty with bydayCount
     * 0.
     */
    private static void fillMonthPosData(VersitRecurrenceMonthlyByPos versit,
                    EventRecurrence rec) {
        rec.freq = EventRecurrence.MONTHLY;

        List<MonthPosition> posList = versit.getMonthPositions();
        if (posList == null || posList.size() <= 0) {
            return;
        }
        List<Integer> byDays = new ArrayList<Integer>();
        List<Integer> byDayNums = new ArrayList<Integer>();
        for (MonthPosition pos : posList) {
            List<WeekDay> days = pos.getWeekDays();
            int weekNo = pos.getWeekNo();
            if (days != null && days.size() > 0) {
                for (WeekDay day : days) {
                    if (pos.getSign() ==
                        MonthPositionSign.WeeksFromEndOfMonth) {
                        byDayNums.add(-weekNo);
                    } else {
                        byDayNums.add(weekNo);
                    }
                    byDays.add(getWeekDayNumber(day));
                }
            }
        }
        rec.bydayCount = byDays.size();
        rec.byday = new int[rec.bydayCount];
        rec.bydayNum = new int[rec.bydayCount];
        for (int i = 0; i < rec.bydayCount; ++i) {
                rec.byday[i] = byDays.get(i);
                rec.bydayNum[i] = byDayNums.get(i);
        }
    }

    /**
     * An unmatched day throws IllegalArgumentException, which parse catches and turns into a null
     * result.
     */
    private static int getWeekDayNumber(WeekDay day) {
        switch (day) {
            case SU:
                return EventRecurrence.SU;
            case MO:
                return EventRecurrence.MO;
            case TU:
                return EventRecurrence.TU;
            case WE:
                return EventRecurrence.WE;
            case TH:
                return EventRecurrence.TH;
            case FR:
                return EventRecurrence.FR;
            case SA:
                return EventRecurrence.SA;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Inverse of getWeekDayNumber, used when writing. An int that is not one of the seven day
     * constants throws IllegalArgumentException, which create does not catch.
     */
    private static WeekDay getWeekDays(int day) {
        switch (day) {
            case EventRecurrence.SU:
                return WeekDay.SU;
            case EventRecurrence.MO:
                return WeekDay.MO;
            case EventRecurrence.TU:
                return WeekDay.TU;
            case EventRecurrence.WE:
                return WeekDay.WE;
            case EventRecurrence.TH:
                return WeekDay.TH;
            case EventRecurrence.FR:
                return WeekDay.FR;
            case EventRecurrence.SA:
                return WeekDay.SA;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * When until is present it becomes the end date for every form. Frequencies other than daily,
     * weekly, monthly and yearly give null.
     */
    public static String create(EventRecurrence rec) {
        VersitRecurrence vrec = null;
        VersitDateTime endDate = rec.until != null
                        ? new VersitDateTime(rec.until)
                        : null;
        switch (rec.freq) {
            case EventRecurrence.DAILY:
                vrec = new VersitRecurrenceDaily(rec.interval, rec.count,
                                endDate);
                return vrec.toString();
            case EventRecurrence.WEEKLY:
                List<WeekDay> weekDays = null;
                // With no byday entries, weekDays stays null rather than an empty list.
                if (rec.bydayCount > 0) {
                    weekDays = new ArrayList<WeekDay>(rec.bydayCount);
                    for (int i = 0; i < rec.bydayCount; i++) {
                        weekDays.add(getWeekDays(rec.byday[i]));
                    }
                }
                vrec = new VersitRecurrenceWeekly(rec.interval, rec.count,
                        endDate, weekDays);
                return vrec.toString();
            case EventRecurrence.MONTHLY:
                return createMonthly(rec);
            case EventRecurrence.YEARLY:
                return createYearly(rec);
            default:
                return null;
        }
    }

    /**
     * A month list takes precedence over a year-day list, and the plain YM form is used only when
     * neither is present.
     */
    private static String createYearly(EventRecurrence rec) {
        VersitDateTime endDate = rec.until != null
                ? new VersitDateTime(rec.until)
                : null;

        if (rec.bymonthCount > 0) {
            List<Integer> months = new ArrayList<Integer>(rec.bymonthCount);
            for (int i = 0; i < rec.bymonthCount; i++) {
                int month = rec.bymonth[i];
                months.add(month);
            }
            VersitRecurrenceYearlyByMonth vrec =
                new VersitRecurrenceYearlyByMonth(rec.interval, rec.count,
                    endDate, months);
            return vrec.toString();
        } else if (rec.byyeardayCount > 0) {
            List<Integer> days = new ArrayList<Integer>(rec.byyeardayCount);
            for (int i = 0; i < rec.byyeardayCount; ++i) {
                int day = rec.byyearday[i];
                days.add(day);
            }
            VersitRecurrenceYearlyByDay vrec =
                new VersitRecurrenceYearlyByDay(rec.interval, rec.count, endDate,
                    days);
            return vrec.toString();
        }
        // Interval 0 is written as 1, so interval 0 with count 5 gives YM1 #5.
        int interval = rec.interval == 0 ? 1 : rec.interval;
        return simpleRec("YM", interval, rec.count, endDate);
    }

    /**
     * Tries the weekday-position form first, then the month-day list, then the plain MD form.
     */
    private static String createMonthly(EventRecurrence rec) {
        int i;
        VersitDateTime endDate = rec.until != null ? new VersitDateTime(
                        rec.until) : null;
        if (rec.bydayCount > 0) {
            List<MonthPosition> monthPositions = new ArrayList();
            // Groups weekdays by their bydayNum so that each distinct week position becomes one
            // MonthPosition. byday [MO, WE, FR] with bydayNum [1, 1, -1] gives week 1 from the
            // start with [MO, WE] and week 1 from the end with [FR]. HashMap iteration, not input
            // order, decides the order of the positions.
            HashMap<Integer, List<WeekDay>> dayMap =
                            new HashMap<Integer, List<WeekDay>>();
            for (i = 0; i < rec.bydayCount; ++i) {
                List<WeekDay> weekDays = dayMap.get(rec.bydayNum[i]);
                if (weekDays == null) {
                    weekDays = new ArrayList<WeekDay>();
                    dayMap.put(rec.bydayNum[i], weekDays);
                }
                weekDays.add(getWeekDays(rec.byday[i]));
            }
            for (Map.Entry<Integer, List<WeekDay>> entry : dayMap
                            .entrySet()) {
                MonthPositionSign sign;
                int weekNo;
                // A negative key is stored as a positive weekNo with the end-of-month sign; 0 and
                // positive keys get the start-of-month sign.
                if (entry.getKey() < 0) {
                    sign = MonthPositionSign.WeeksFromEndOfMonth;
                    weekNo = -entry.getKey();
                } else {
                    sign = MonthPositionSign.WeeksFromStartOfMonth;
                    weekNo = entry.getKey();
                }
                monthPositions.add(new MonthPosition(sign, weekNo,
                    entry.getValue()));
            }
			VersitRecurrenceMonthlyByPos vrec =
			        new VersitRecurrenceMonthlyByPos(rec.interval,
			            rec.count, endDate, monthPositions);
			return vrec.toString();
        } else if (rec.bymonthdayCount > 0) {
            List<Integer> start = new ArrayList<Integer>();
            List<Integer> end = new ArrayList<Integer>();
            Boolean lastDay = null;
            // Splits bymonthday back into the three lists fillMonthDayData built. Positives go to
            // start, -1 sets lastDay, and other negatives are negated into end; 0 matches no
            // branch and is dropped. lastDay stays null, not false, when no -1 is present.
            for (i = 0; i < rec.bymonthdayCount; ++i) {
                int day = rec.bymonthday[i];
                if (day > 0) {
                    start.add(day);
                } else if (day == -1) {
                    lastDay = true;
                } else if (day < 0) {
                    end.add(-day);
                }
            }
            VersitRecurrenceMonthlyByDay vrec =
			        new VersitRecurrenceMonthlyByDay(rec.interval,
			            rec.count, endDate, start, end, lastDay);
			return vrec.toString();
		}
        int interval = rec.interval == 0 ? 1 : rec.interval;
        return simpleRec("MD", interval, rec.count, endDate);
    }

    /**
     * Writes the type followed by the interval, then either " #" and the count or a space and the
     * end date. A non-zero count wins over the end date, and with neither only type and interval
     * remain, for example MD1.
     */
    private static String simpleRec(String type, Integer inter, Integer count,
                    VersitDateTime endDate) {
        StringBuilder builder = new StringBuilder();
        builder.append(type).append(inter);
        if (count != null && count != 0) {
            builder.append(" #").append(count);
        } else if (endDate != null) {
            builder.append(" ").append(endDate.toString());
        }
        return builder.toString();
	}
}
