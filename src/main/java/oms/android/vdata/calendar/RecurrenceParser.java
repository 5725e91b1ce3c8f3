/*
 * Turns vCalendar 1.0 repeat rule text into VersitRecurrence objects. parseItems upper-cases the
 * text, splits it on whitespace and walks the tokens. Each rule token opens a rule, the tokens
 * after it are its items up to a "#n", an end date or the next rule token, and one "#n" or end
 * date closes it. createRule checks the items for the kind and builds the matching rule class,
 * using monthPositions for MP rules. number and weekDay read single items, and a bad token
 * anywhere throws IllegalArgumentException.
 */
package oms.android.vdata.calendar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oms.android.vdata.calendar.VersitRecurrenceMonthlyByPos.MonthPosition;
import oms.android.vdata.calendar.VersitRecurrenceMonthlyByPos.MonthPositionSign;
import oms.android.vdata.calendar.VersitRecurrenceWeekly.WeekDay;

/**
 * Reads the vCalendar 1.0 repeat rule grammar: one or more rules, each a kind and interval
 * (D, W, MP, MD, YM or YD followed by a number), its items, and optionally "#n" or an end date.
 * Examples: "D1 #5", "W2 MO WE 20101231T000000Z", "MP1 1+ 1- FR #10", "MD1 1 15- LD",
 * "YM1 6 7 #3", "YD3 1 100 #0".
 */
public class RecurrenceParser
{
  /**
   * matches() needs the whole token; group 1 is the kind and group 2 the interval, e.g. "MP1"
   * gives "MP" and 1.
   */
  private static final Pattern RULE = Pattern.compile("(D|W|MP|MD|YM|YD)(\\d+)");
  /**
   * Eight digits, then optionally "T", six digits and "Z", e.g. "20101231" or "20101231T000000Z".
   */
  private static final Pattern END_DATE = Pattern.compile("\\d{8}(T\\d{6}Z?)?");
  /**
   * Group 2 is the optional sign after the number, e.g. "15-" gives 15 and "-".
   */
  private static final Pattern NUMBER = Pattern.compile("(\\d+)([+-]?)");

  /**
   * @return the rules in the order written, or null for null or blank text
   * @throws IllegalArgumentException when the text does not follow the grammar
   */
  public static List<VersitRecurrence> parseItems(String text)
  {
    if (text == null || text.trim().length() == 0)
      return null;
    // Upper-casing lets lower-case text such as "md1 ld" match the patterns and "LD".
    String[] tokens = text.trim().toUpperCase().split("\\s+");
    List<VersitRecurrence> rules = new ArrayList<VersitRecurrence>();
    int i = 0;
    while (i < tokens.length)
    {
      // The post-increment leaves i on the first item, so the error message reads tokens[i - 1].
      Matcher rule = RULE.matcher(tokens[i++]);
      if (!rule.matches())
        throw new IllegalArgumentException("Not a repeat rule: " + tokens[i - 1]);
      List<String> items = new ArrayList<String>();
      // Items also stop at the next rule token, so "D1 W1 MO" is a daily rule with no items
      // followed by a weekly rule on Monday.
      while (i < tokens.length && !tokens[i].startsWith("#") && !END_DATE.matcher(tokens[i]).matches()
          && !RULE.matcher(tokens[i]).matches())
        items.add(tokens[i++]);
      Integer times = null;
      VersitDateTime endDate = null;
      // At most one "#n" or end date is taken; in "D1 #5 #6" the "#6" is then read as a rule token
      // and fails.
      if (i < tokens.length && tokens[i].startsWith("#"))
        times = Integer.valueOf(tokens[i++].substring(1));
      else if (i < tokens.length && END_DATE.matcher(tokens[i]).matches())
        endDate = new VersitDateTime(tokens[i++]);
      rules.add(createRule(rule.group(1), Integer.valueOf(rule.group(2)), times, endDate, items));
    }
    return rules;
  }

  private static VersitRecurrence createRule(String kind, Integer interval, Integer times,
      VersitDateTime endDate, List<String> items)
  {
    if (kind.equals("D"))
    {
      if (!items.isEmpty())
        throw new IllegalArgumentException("A daily rule has no items: " + items);
      return new VersitRecurrenceDaily(interval, times, endDate);
    }
    if (kind.equals("W"))
    {
      List<WeekDay> days = new ArrayList<WeekDay>();
      for (String item : items)
        days.add(weekDay(item));
      return new VersitRecurrenceWeekly(interval, times, endDate, days);
    }
    if (kind.equals("MP"))
      return new VersitRecurrenceMonthlyByPos(interval, times, endDate, monthPositions(items));
    if (kind.equals("MD"))
    {
      List<Integer> fromStart = new ArrayList<Integer>();
      List<Integer> fromEnd = new ArrayList<Integer>();
      // Stays null, not false, when no "LD" item is written.
      Boolean lastDay = null;
      for (String item : items)
      {
        if (item.equals("LD"))
        {
          lastDay = Boolean.TRUE;
          continue;
        }
        // "15-" goes to fromEnd as 15, while "1" and "1+" go to fromStart.
        Matcher day = number(item);
        (day.group(2).equals("-") ? fromEnd : fromStart).add(Integer.valueOf(day.group(1)));
      }
      return new VersitRecurrenceMonthlyByDay(interval, times, endDate, fromStart, fromEnd, lastDay);
    }
    // YM and YD items are plain numbers; a trailing sign is matched but dropped, so "6-" reads as
    // 6.
    List<Integer> numbers = new ArrayList<Integer>();
    for (String item : items)
      numbers.add(Integer.valueOf(number(item).group(1)));
    if (kind.equals("YM"))
      return new VersitRecurrenceYearlyByMonth(interval, times, endDate, numbers);
    // Only YD reaches this line, since RULE admits just the six kinds and the others returned
    // above.
    return new VersitRecurrenceYearlyByDay(interval, times, endDate, numbers);
  }

  /**
   * Each "n+" or "n-" starts a position; the weekdays that follow belong to every position
   * written since the previous weekday, so "1+ 1- FR" is the first and the last Friday.
   */
  private static List<MonthPosition> monthPositions(List<String> items)
  {
    List<MonthPosition> positions = new ArrayList<MonthPosition>();
    List<MonthPosition> open = new ArrayList<MonthPosition>();
    boolean afterDay = false;
    for (String item : items)
    {
      if (NUMBER.matcher(item).matches())
      {
        Matcher week = number(item);
        // A number after a weekday starts a new group, so in "1+ MO 2- FR" Monday goes only to the
        // first week and Friday only to the second from the end.
        if (afterDay)
          open.clear();
        MonthPosition position = new MonthPosition(week.group(2).equals("-")
            ? MonthPositionSign.WeeksFromEndOfMonth : MonthPositionSign.WeeksFromStartOfMonth,
            Integer.parseInt(week.group(1)), new ArrayList<WeekDay>());
        positions.add(position);
        open.add(position);
        afterDay = false;
      }
      else
      {
        if (open.isEmpty())
          throw new IllegalArgumentException("Weekday before a week number: " + item);
        WeekDay day = weekDay(item);
        // Every open position gets the same WeekDay, so "1+ 1- FR" puts Friday in both.
        for (MonthPosition position : open)
          position.getWeekDays().add(day);
        afterDay = true;
      }
    }
    return positions;
  }

  private static Matcher number(String item)
  {
    Matcher number = NUMBER.matcher(item);
    if (!number.matches())
      throw new IllegalArgumentException("Not a number: " + item);
    return number;
  }

  private static WeekDay weekDay(String item)
  {
    WeekDay day = VersitRecurrenceWeekly.WeekDayFromString(item);
    if (day == null)
      throw new IllegalArgumentException("Not a weekday: " + item);
    return day;
  }
}
