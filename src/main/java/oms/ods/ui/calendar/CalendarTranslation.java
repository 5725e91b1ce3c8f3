/*
 * Supplies localized weekday names to the calendar views through ITranslation.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.ui.calendar.views.ITranslation;

public class CalendarTranslation implements ITranslation {

	private static String[] WEEK_ANEM = {
			LanguageManager.CalendarTranslation_SUNDAY,
			LanguageManager.CalendarTranslation_MONDAY,
			LanguageManager.CalendarTranslation_TUESDAY,
			LanguageManager.CalendarTranslation_WEDNESDAY,
			LanguageManager.CalendarTranslation_THURSDAY,
			LanguageManager.CalendarTranslation_FRIDAY,
			LanguageManager.CalendarTranslation_SATURDAY };

	@Override
	public String getWeekName(int day) {
		// Index 0 is Sunday and 6 is Saturday; any other value throws
		// ArrayIndexOutOfBoundsException.
		return WEEK_ANEM[day];
	}

}
