/*
 * A single reminder row: a read-only combo of lead times beside a remove button that hands the row
 * back to its CalendarReminderArea for disposal. Callers read the combo's selection index, and
 * setReminderTime turns minutes into an index through CalendarUtils.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class CalendarReminderLine extends Composite {

	private CalendarReminderArea area;

	private Combo reminderCombo;

	private Button removeButton;

	private String[] items = null;

	public CalendarReminderLine(Composite parent, int style,
			CalendarReminderArea area) {
		super(parent, style);

		this.area = area;
		// The items must exist before initialize, which loads them into the combo.
		assignItems();
		initialize();
	}

	private void assignItems() {
		// Positions in this array are the indices returned by getReminderTimeIndex and passed to
		// select by setReminderTime, e.g. 0 is CALENDAR_0MIN and 14 is CALENDAR_1WEEK.
		items = new String[] { LanguageManager.CALENDAR_0MIN,
				LanguageManager.CALENDAR_5MIN, LanguageManager.CALENDAR_10MIN,
				LanguageManager.CALENDAR_15MIN, LanguageManager.CALENDAR_20MIN,
				LanguageManager.CALENDAR_25MIN, LanguageManager.CALENDAR_30MIN,
				LanguageManager.CALENDAR_45MIN, LanguageManager.CALENDAR_1H,
				LanguageManager.CALENDAR_2H, LanguageManager.CALENDAR_3H,
				LanguageManager.CALENDAR_12H, LanguageManager.CALENDAR_24H,
				LanguageManager.CALENDAR_2DAY, LanguageManager.CALENDAR_1WEEK };
	}

	public int getReminderTimeIndex() {
		// SWT's Combo returns -1 when no item is selected.
		return reminderCombo.getSelectionIndex();
	}

	public void setReminderTime(int value) {
		// SWT ignores an out-of-range index here, leaving the previous selection in place.
		reminderCombo.select(CalendarUtils.getReminderIndex(value));
	}

	private void initialize() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		this.setLayout(layout);

		reminderCombo = new Combo(this, SWT.READ_ONLY);
		reminderCombo.setItems(items);
		// New rows start at index 2, the CALENDAR_10MIN entry.
		reminderCombo.select(2);

		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.widthHint = 400;
		reminderCombo.setLayoutData(data);

		removeButton = new Button(this, SWT.NONE);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				area.remove(CalendarReminderLine.this);
			}
		});
	}
}
