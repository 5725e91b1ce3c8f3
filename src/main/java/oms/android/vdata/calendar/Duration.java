package oms.android.vdata.calendar;

/**
 * An RFC 2445 duration such as "P1DT2H", "-PT15M" or "P2W", as fixed lengths of time: a day is
 * 24 hours. The "T" before the time part may be left out, as in "P3600S".
 */
public class Duration {
    int sign = 1;
    int weeks;
    int days;
    int hours;
    int minutes;
    int seconds;

    /**
     * Replaces what this duration held by the parsed text.
     *
     * @throws DateException when the text is null or not a duration
     */
    public void parse(String str) throws DateException {
        if (str == null) {
            throw new DateException("No duration");
        }
        String text = str.trim();
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        int i = 0;
        if (text.startsWith("-") || text.startsWith("+")) {
            sign = text.startsWith("-") ? -1 : 1;
            i++;
        }
        if (i >= text.length() || Character.toUpperCase(text.charAt(i)) != 'P') {
            throw new DateException("Duration must start with P: " + str);
        }
        int number = -1;
        boolean any = false;
        for (i++; i < text.length(); i++) {
            char c = Character.toUpperCase(text.charAt(i));
            if (c >= '0' && c <= '9') {
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            if (c == 'T' && number < 0) {
                continue;
            }
            if (number < 0) {
                throw new DateException("Bad duration: " + str);
            }
            switch (c) {
            case 'W':
                weeks = number;
                break;
            case 'D':
                days = number;
                break;
            case 'H':
                hours = number;
                break;
            case 'M':
                minutes = number;
                break;
            case 'S':
                seconds = number;
                break;
            default:
                throw new DateException("Bad duration: " + str);
            }
            number = -1;
            any = true;
        }
        if (!any || number >= 0) {
            throw new DateException("Bad duration: " + str);
        }
    }

    /**
     * The signed length in milliseconds.
     */
    public long getMillis() {
        long factor = 1000L * sign;
        return factor * ((((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds);
    }
}
