/*
 * Maps priority text to an internal number and back: "1" and 2, "2" and 1, and every other value
 * to 0 or "3".
 */
package oms.android.vdata.calendar.items;

public class Priority
{
  /**
   * Any other text, including null or "3", gives 0.
   */
  public static Integer parsePriority(String v)
  {
    if ("1".equals(v))
      return Integer.valueOf(2);
    if ("2".equals(v))
      return Integer.valueOf(1);
    return Integer.valueOf(0);
  }

  /**
   * Null and any value other than 1 or 2 give "3", so 0 and "3" round-trip.
   */
  public static String compose(Integer p)
  {
    if (p == null)
      return "3";
    if (2 == p.intValue())
      return "1";
    if (1 == p.intValue())
      return "2";
    return "3";
  }
}
