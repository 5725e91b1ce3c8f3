package oms.ods.ui.calendar.views;

/**
 * Texts the views show in the user's language.
 */
public interface ITranslation {
	/**
	 * Name of a weekday, 0 for Sunday through 6 for Saturday.
	 */
	public String getWeekName(int day);
}
