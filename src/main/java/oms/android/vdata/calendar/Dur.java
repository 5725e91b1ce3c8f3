package oms.android.vdata.calendar;

import java.util.Date;

/**
 * A span of time in weeks, days, hours, minutes and seconds with a sign, written as RFC 2445
 * duration text. Days are 24 hours long.
 */
public class Dur {
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private boolean negative;

    /**
     * @param value duration text such as "P1DT2H", "-PT15M" or "P1W"
     * @throws IllegalArgumentException when the text is not a duration
     */
    public Dur(String value) {
        Duration duration = new Duration();
        try {
            duration.parse(value);
        } catch (DateException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        weeks = duration.weeks;
        days = duration.days;
        hours = duration.hours;
        minutes = duration.minutes;
        seconds = duration.seconds;
        negative = duration.sign < 0;
    }

    /**
     * Any negative part makes the whole duration negative; the parts are kept as their sizes, so
     * (0, 0, -15, 0) is "-PT15M".
     */
    public Dur(int days, int hours, int minutes, int seconds) {
        negative = days < 0 || hours < 0 || minutes < 0 || seconds < 0;
        this.days = Math.abs(days);
        this.hours = Math.abs(hours);
        this.minutes = Math.abs(minutes);
        this.seconds = Math.abs(seconds);
    }

    /**
     * The span from start to end in days, hours, minutes and seconds (never weeks);
     * milliseconds are dropped. Negative when end is before start.
     */
    public Dur(Date start, Date end) {
        long diff = (end.getTime() - start.getTime()) / 1000;
        negative = diff < 0;
        diff = Math.abs(diff);
        seconds = (int) (diff % 60);
        minutes = (int) (diff / 60 % 60);
        hours = (int) (diff / 3600 % 24);
        days = (int) (diff / 86400);
    }

    public int getWeeks() {
        return weeks;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public boolean isNegative() {
        return negative;
    }

    /**
     * @return start moved by this duration
     */
    public Date getTime(Date start) {
        long millis = ((((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000;
        return new Date(start.getTime() + (negative ? -millis : millis));
    }

    /**
     * RFC 2445 text: "P2W" for whole weeks alone, else days and a time part, e.g. "P1DT2H",
     * "-PT15M"; "PT0S" when empty.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(negative ? "-P" : "P");
        if (weeks > 0 && days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
            return text.append(weeks).append('W').toString();
        }
        int allDays = weeks * 7 + days;
        if (allDays > 0) {
            text.append(allDays).append('D');
        }
        if (hours > 0 || minutes > 0 || seconds > 0 || allDays == 0) {
            text.append('T');
            if (hours > 0) {
                text.append(hours).append('H');
            }
            if (minutes > 0) {
                text.append(minutes).append('M');
            }
            if (seconds > 0 || (hours == 0 && minutes == 0)) {
                text.append(seconds).append('S');
            }
        }
        return text.toString();
    }
}
