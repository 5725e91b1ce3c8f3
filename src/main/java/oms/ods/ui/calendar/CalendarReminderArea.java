/*
 * Manages a vertical stack of reminder rows for a CalendarDialog. A header row holds a label and
 * an add button, and each click runs addLine. addReminderList also runs addLine, once per
 * reminder, which creates a CalendarReminderLine, records it and asks the dialog to resize. A
 * row's own remove button calls back into remove, which disposes the row and may re-enable adding.
 */
package oms.ods.ui.calendar;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CalendarReminderArea extends Composite {

	/**
	 * Holds every live row in creation order; addLine and remove keep it in step with the child
	 * widgets.
	 */
	private List<CalendarReminderLine> reminderLineList;

	private CalendarDialog container;

	private Composite tagComposite;

	private Label reminderLabel;

	private Button moreButton;

	private static final int LINE_COUNT_LIMIT = 5;

	public CalendarReminderArea(Composite parent, int style,
			CalendarDialog container) {
		super(parent, style);

		this.container = container;
		// A vertical row layout puts the header from initialize first and stacks each added line
		// beneath it.
		setLayout(new RowLayout(SWT.VERTICAL));

		initialize();
	}

	public List<CalendarReminderLine> getReminderLineList() {
		return reminderLineList;
	}

	private void initialize() {
		reminderLineList = new LinkedList<CalendarReminderLine>();

		initTag();
	}

	private void initTag() {
		tagComposite = new Composite(this, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		tagComposite.setLayout(layout);

		reminderLabel = new Label(tagComposite, SWT.NONE);
		reminderLabel.setText(LanguageManager.CALENDAR_REMINDER);

		moreButton = new Button(tagComposite, SWT.PUSH);
		moreButton.setImage(Res.image("contact_add_line.png"));
		moreButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				addLine();
			}
		});
	}

	public CalendarReminderLine addLine() {
		CalendarReminderLine editRow = new CalendarReminderLine(this, SWT.NONE,
				this);
		reminderLineList.add(editRow);
		container.areaSizeChanged();
		this.getParent().layout();

		// addLine itself accepts any count; the limit works through the button, which greys out
		// when the fifth row appears, e.g. four rows plus one click.
		if (reminderLineList.size() == LINE_COUNT_LIMIT) {
			moreButton.setEnabled(false);
		}

		return editRow;
	}

	public void remove(CalendarReminderLine item) {
		item.dispose();
		reminderLineList.remove(item);
		container.areaSizeChanged();
		this.getParent().layout();

		// Adding comes back once a row is freed, e.g. going from five rows to four.
		if (!moreButton.getEnabled()
				&& reminderLineList.size() < LINE_COUNT_LIMIT) {
			moreButton.setEnabled(true);
		}
	}

	public void addReminderList(List<CalendarStruct.Reminder> reminders) {
		// Null or empty input leaves the area unchanged.
		if (null == reminders || reminders.size() == 0) {
			return;
		}

		for (CalendarStruct.Reminder reminder : reminders) {
			CalendarReminderLine newLine = addLine();
			newLine.setReminderTime(reminder.getMinutes());
		}
	}

}
