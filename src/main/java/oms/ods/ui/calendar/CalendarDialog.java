/*
 * Shows a JFace dialog that creates a calendar event or edits a stored event instance, and writes
 * the result through the calendar datastore. A static factory sets the mode, the seed times and,
 * for editing, the event id, instance id and action before the dialog opens. createDialogArea then
 * builds the form and seeds the date buttons from those times; in edit mode it loads the stored
 * event into the widgets through initData and snapshots them in an EditStatus. Pressing OK
 * rebuilds an EventStruct from the widgets in operatorCalendar, refuses inverted times, works out
 * the repeat rule and saves, and the dialog stays open when saving fails. All-day events are kept
 * as UTC midnights, while their dates and repeat names are shown in local time.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import oms.android.vdata.calendar.CalendarStruct.EventStruct;
import oms.android.vdata.calendar.CalendarStruct.InstanceStruct;
import oms.android.vdata.calendar.CalendarStruct.Reminder;
import oms.android.vdata.calendar.Dur;
import oms.android.vdata.calendar.EventRecurrence;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.syncml.datastore.calendar.IRecurIterator;
import oms.ods.syncml.datastore.calendar.InstanceOperator;
import oms.ods.syncml.datastore.calendar.RecurIteratorFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fields are set by the factories and by initData, while the widgets exist only after
 * createDialogArea runs, so any method that reads a widget must run after it.
 */
public class CalendarDialog extends Dialog {
	/**************************** Constant *************************/
	public static final int STATE_CREATE = 1;
	/**
	 * These two values are the possible states of mState; STATE_EDIT also turns on the loading in
	 * initData and the end-day shift in setTimeButton.
	 */
	public static final int STATE_EDIT = 2;
	/**
	 * Id of the Reset All button. buttonPressed clears the form for it and then hands it to the
	 * base Dialog, which acts only on OK and Cancel ids, so the dialog stays open.
	 */
	private static final int RESET_ID = 22;
	/**
	 * Values passed to operatorCalendar: METHOD_EDIT updates through RecurrenceOperatorHelp and
	 * METHOD_CREATE adds a new event.
	 */
	public static final int METHOD_EDIT = 1;
	public static final int METHOD_CREATE = 2;
	private static final String TAG = "CalendarDialog";

	/**************************** Attribute *************************/
	private int mState;
	private int mEventId;
	/**
	 * Event as stored before editing, or null in create mode; its unshown fields are copied into
	 * the saved event and its series start anchors the recurrence check.
	 */
	private EventStruct originalEvent;
	private String windowTitle;
	private Composite container;

	private Text descriptionText;
	private Text titleText;
	private Text locationText;
	private Button buttonStartDay;
	private Button buttonStartTime;
	private Button buttonEndDay;
	private Button buttonEndTime;
	private Button btnAllDayEvent;
	private CalendarReminderArea reminderArea;
	private ScrolledComposite sc;
	private Composite compArea;
	private Combo comboRepeatType;
	/**
	 * Seed times from the factory; they label the date and time buttons and set mCurrentCalendar
	 * before initData replaces them with the stored instance. operatorCalendar uses locals of the
	 * same names instead.
	 */
	private long startTime;
	private long endTime;
	private EventRecurrencOperator mEventRecuOp;
	/**
	 * Stored rules, written back unchanged when the repeat selection still equals
	 * originalRepeatPositon.
	 */
	private EventRecurrence[] originalRecurrenc;
	/**
	 * Combo index matching the stored rule, 0 (No Repeat) in create mode. Index 7 is one past the
	 * seven built-in entries, so the Customize entry is appended whenever this value is 7.
	 */
	private int originalRepeatPositon = 0;
	private int mInstanceId;
	/**
	 * Action from editCalendar: 1 and 2 lock the repeat combo, 3 locks both day buttons and makes
	 * OK keep the series dates, and any other value falls through to handleExceptionEdit.
	 */
	private int mEventAction = 0;
	/**
	 * Begin and end of the edited instance as loaded; the begin is handed to
	 * RecurrenceOperatorHelp together with the action.
	 */
	private long mInstanceStart;
	private long mInstanceEnd;
	/**
	 * Calendar whose weekday, day and month name the repeat entries; several methods reassign it,
	 * so the names follow whichever time was set last.
	 */
	private Calendar mCurrentCalendar;
	private EditStatus editStatus;
	/**
	 * Set in edit mode each time all-day is checked: true when the end day matched the start day,
	 * in which case neither toggle direction rewrites the end day.
	 */
	private boolean endDayKept;

	protected CalendarDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * windowTitle has to be set by a factory before open, because the shell title is read from it
	 * here.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(windowTitle);
	}

	/**
	 * Returns the inner form rather than the container, with the form placed inside a vertically
	 * scrolling composite.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout(SWT.VERTICAL));

		// The minimum size of the scrolled content is set at the end of this method and again by
		// areaSizeChanged, so the scrollbar reaches the whole form.
		sc = new ScrolledComposite(container, SWT.BORDER | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		compArea = new Composite(sc, SWT.NONE);
		sc.setContent(compArea);

		// Two columns, labels left and inputs right. Empty labels fill the left cell of rows that
		// continue the row above, as for the start and end time buttons.
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.horizontalSpacing = 10;
		gl_container.marginTop = 15;
		gl_container.verticalSpacing = 15;
		gl_container.marginRight = 20;
		gl_container.marginLeft = 20;
		compArea.setLayout(gl_container);

		// title
		Label lblTitle = new Label(compArea, SWT.NONE);
		lblTitle.setText(LanguageManager.CALENDAR_TITLE);
		titleText = new Text(compArea, SWT.BORDER);
		// Input limits are 256 characters for the title, 128 for the location and 10000 for the
		// description.
		titleText.setTextLimit(256);
		titleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// start time
		Label lblStartTime = new Label(compArea, SWT.NONE);
		lblStartTime.setText(LanguageManager.CALENDAR_START_TIME);
		buttonStartDay = new Button(compArea, SWT.NONE);
		buttonStartDay.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		buttonStartDay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The start day picker receives mCurrentCalendar and the end day button with flag
				// 0; the end day picker below receives neither and flag 1.
				CalendarUtils.showDayCalendar(buttonStartDay, compArea,
						mCurrentCalendar, buttonEndDay, 0);
			}
		});
		new Label(compArea, SWT.NONE);
		buttonStartTime = new Button(compArea, SWT.NONE);
		buttonStartTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		buttonStartTime.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CalendarUtils.showSecondCalendar(buttonStartTime, compArea, 0);
			}
		});
		buttonStartDay.setText(CalendarUtils.getDayTime(startTime,
				"yyyy-MM-dd"));
		buttonStartTime.setText(CalendarUtils.getDayTime(startTime, "HH:mm"));
		// end time
		Label lblEndTime = new Label(compArea, SWT.NONE);
		lblEndTime.setText(LanguageManager.CALENDAR_END_TIME);
		buttonEndDay = new Button(compArea, SWT.NONE);
		buttonEndDay.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		buttonEndDay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CalendarUtils.showDayCalendar(buttonEndDay, compArea, null,
						null, 1);
			}
		});
		new Label(compArea, SWT.NONE);
		buttonEndTime = new Button(compArea, SWT.NONE);
		buttonEndTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		buttonEndDay.setText(CalendarUtils.getDayTime(endTime, "yyyy-MM-dd"));
		buttonEndTime.setText(CalendarUtils.getDayTime(endTime, "HH:mm"));
		buttonEndTime.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CalendarUtils.showSecondCalendar(buttonEndTime, compArea, 1);
			}
		});
		// all day
		new Label(compArea, SWT.NONE);
		btnAllDayEvent = new Button(compArea, SWT.CHECK);
		btnAllDayEvent.setText(LanguageManager.CalendarDialog_ALL_DAY_EVENT);
		btnAllDayEvent.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Toggling all-day hides or shows the clock buttons and, in edit mode, shifts the
				// end day text; see setTimeButton.
				setTimeButton();
			}
		});
		// Repeat Type
		Label lblRepeatType = new Label(compArea, SWT.NONE);
		lblRepeatType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 0, 1));
		lblRepeatType.setText(LanguageManager.CALENDAR_REPEAT_TYPE);
		comboRepeatType = new Combo(compArea, SWT.READ_ONLY);
		comboRepeatType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// Rebuilds the entries on every focus so their names reflect mCurrentCalendar now, then
		// restores the earlier index; Customize is re-added when the stored rule needs index 7,
		// otherwise that selection could not be restored.
		comboRepeatType.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				int index = comboRepeatType.getSelectionIndex();
				setRepeatTypeValue();
				if (originalRepeatPositon == 7)
					comboRepeatType.add(LanguageManager.CALENDAR_CUSTOMIZE);
				comboRepeatType.select(index);
			}
		});
		// mCurrentCalendar must exist before setRepeatTypeValue, which reads it to name the
		// entries.
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(startTime);
		setRepeatTypeValue();
		// location
		Label lblLocation = new Label(compArea, SWT.NONE);
		lblLocation.setText(LanguageManager.CALENDAR_LOCATION);
		locationText = new Text(compArea, SWT.BORDER);
		locationText.setTextLimit(128);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// description
		Label lblDescription = new Label(compArea, SWT.NONE);
		lblDescription.setText(LanguageManager.CALENDAR_DESCRIPTION);
		descriptionText = new Text(compArea, SWT.MULTI | SWT.BORDER
				| SWT.WRAP | SWT.V_SCROLL);
		descriptionText.setTextLimit(10000);
		GridData desGridData = new GridData(GridData.FILL_BOTH);
		desGridData.heightHint = 100;
		descriptionText.setLayoutData(desGridData);
		// reminder
		new Label(compArea, SWT.NONE);
		// Reminder area first, then data, then snapshot: initData fills the reminder area, and
		// EditStatus must record the loaded values so an untouched form counts as unchanged.
		initReminderArea();
		initData();
		if (mState == STATE_EDIT) {
			editStatus = new EditStatus();
			editStatus.init();
		}
		// The minimum height is the form's preferred height at width 128; when the window is
		// shorter, the vertical scrollbar appears.
		sc.setMinSize(compArea.computeSize(128, SWT.DEFAULT));
		return compArea;
	}

	private void initReminderArea() {
		reminderArea = new CalendarReminderArea(compArea, SWT.NONE, this);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		reminderArea.setLayoutData(data);
	}

	/**
	 * Clears and refills the combo with seven entries, indexes 0 to 6, which getRecurrenceRule
	 * takes as repeat positions. Names come from mCurrentCalendar: on a third Tuesday the monthly
	 * entry reads dayOfWeekInMonth[2] and weekDay[3-1]. Selection falls back to 0, so callers must
	 * reselect.
	 */
	private void setRepeatTypeValue() {
		comboRepeatType.removeAll();
		// No Repeat
		comboRepeatType.add(LanguageManager.CALENDAR_NO_REPEAT);
		// Every Day
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_DAY);
		// Every workday
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_WORKDAY + "("
				+ LanguageManager.CALENDAR_MONDAY + "-"
				+ LanguageManager.CALENDAR_FRIDAY + ")");
		// Every week
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_WEEK + "("
				+ CalendarUtils.weekDay[mCurrentCalendar
						.get(Calendar.DAY_OF_WEEK) - 1] + ")");
		// Every month
		comboRepeatType
				.add(LanguageManager.CALENDAR_EVERY_MONTH
						+ "("
						+ CalendarUtils.dayOfWeekInMonth[mCurrentCalendar
								.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]
						+ " "
						+ CalendarUtils.weekDay[mCurrentCalendar
								.get(Calendar.DAY_OF_WEEK) - 1] + ")");
		// The second monthly entry names the day of the month, for example 15 on the fifteenth.
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_MONTH + "("
				+ mCurrentCalendar.get(Calendar.DAY_OF_MONTH) + ")");
		// Every year
		comboRepeatType.add(LanguageManager.CALENDAR_EVERY_YEAR + "("
				+ CalendarUtils.month[mCurrentCalendar.get(Calendar.MONTH)]
				+ " " + mCurrentCalendar.get(Calendar.DAY_OF_MONTH) + ")");
		comboRepeatType.select(0);
	}

	/**
	 * Only edit mode touches the end day text. Checking all-day records endDayKept and, if the
	 * days differ, passes the end day through getAlldayTime with true; unchecking passes it with
	 * false unless endDayKept was set.
	 */
	private void setTimeButton() {

		if (btnAllDayEvent.getSelection()) {
			buttonStartTime.setVisible(false);
			buttonEndTime.setVisible(false);

			if (mState == STATE_EDIT) {
				endDayKept = buttonEndDay.getText().equals(buttonStartDay.getText());
				if (!endDayKept)
					buttonEndDay.setText(CalendarUtils.getAlldayTime(
							buttonEndDay.getText(),
							btnAllDayEvent.getSelection()));
			}
		} else {
			buttonStartTime.setVisible(true);
			buttonEndTime.setVisible(true);

			// endDayKept stays false until all-day is first checked, so an event loaded as all-day
			// gets the reverse of the adjustment initData applied.
			if (mState == STATE_EDIT && !endDayKept) {
				buttonEndDay.setText(CalendarUtils.getAlldayTime(
						buttonEndDay.getText(), btnAllDayEvent.getSelection()));
			}
		}

	}

	/**
	 * Clears the texts, rebuilds the reminder area empty, selects No Repeat, unchecks all-day and
	 * sets every date and time button to time 0 formatted.
	 */
	private void resetData() {
		// set null discription
		descriptionText.setText("");
		// set null title
		titleText.setText("");
		// set null location
		locationText.setText("");
		// set reminder
		reminderArea.dispose();
		// The old area is disposed and a new one is created in its cell; layout() places the new
		// control in the grid.
		initReminderArea();
		compArea.layout();
		comboRepeatType.select(0);
		btnAllDayEvent.setSelection(false);
		// set null start time
		buttonStartTime.setVisible(true);
		buttonEndTime.setVisible(true);
		buttonStartDay.setText(CalendarUtils.getDayTime(0, "yyyy-MM-dd"));
		buttonStartTime.setText(CalendarUtils.getDayTime(0, "HH:mm"));
		// set null end time
		buttonEndDay.setText(CalendarUtils.getDayTime(0, "yyyy-MM-dd"));
		buttonEndTime.setText(CalendarUtils.getDayTime(0, "HH:mm"));
	}

	/**
	 * OK is the default button; Reset All uses the custom RESET_ID.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.CALENDAR_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				LanguageManager.CALENDAR_CANCEL, false);
		createButton(parent, RESET_ID, LanguageManager.CALENDAR_RESET_ALL, false);
	}

	/**
	 * For any other mState the result stays false, which keeps the dialog open.
	 */
	private boolean handleOk() {
		boolean isUpdateSuccess = false;
		switch (mState) {
		case STATE_CREATE:
			isUpdateSuccess = operatorCalendar(METHOD_CREATE);
			break;
		case STATE_EDIT:
			isUpdateSuccess = operatorCalendar(METHOD_EDIT);
			break;
		}
		return isUpdateSuccess;
	}

	/**
	 * Builds a fresh EventStruct from the widgets. Returns false after a warning about bad times
	 * or after a database error, and true once the event is added or updated.
	 */
	private boolean operatorCalendar(int method) {
		EventStruct event = new EventStruct();
		// title
		String title = titleText.getText();
		long startTime = 0;
		long endTime = 0;
		// Visibility of the start clock button marks timed versus all-day. Timed texts parse as
		// local time with the default zone id. All-day days parse to UTC midnights and the end
		// moves one day on, so start and end day D span D to D+1.
		if (buttonStartTime.getVisible()) {
			startTime = getTime(buttonStartDay.getText() + " "
					+ buttonStartTime.getText());
			endTime = getTime(buttonEndDay.getText() + " "
					+ buttonEndTime.getText());
			event.setTimezone(TimeZone.getDefault().getID());
		} else {
			startTime = CalendarUtils.parseAllDayToLongUtc(buttonStartDay
					.getText());
			endTime = CalendarUtils
					.parseAllDayToLongUtc(buttonEndDay.getText());
			endTime = CalendarUtils.getNextDay(endTime, 1);
			event.setTimezone("UTC");
		}

		// An equal start and end is accepted for a timed event; an end before the start, or an
		// all-day end day before the start day, is refused.
		if (startTime > endTime
				|| (!buttonStartTime.getVisible() && startTime == endTime)) {
			// The warning opens on the dialog's own shell; returning false keeps the form open for
			// correction.
			MessageDialogStruct messageDialogStruct = new MessageDialogStruct();
			messageDialogStruct.title = LanguageManager.CALENDAR_TIME_ERROR;
			messageDialogStruct.message = LanguageManager.CALENDAR_ERROR_END_TIME;
			messageDialogStruct.imageName = "warning.png";
			CalendarShowMessageDialog.showMessageDialog(messageDialogStruct,
					container.getShell());
			return false;
		}
		// start time; the repeat of an all-day event is read from its date, as the local time of
		// that date
		long ruleStart = buttonStartTime.getVisible() ? startTime : CalendarUtils
				.UtcLongToLocalLong(startTime);
		mEventRecuOp.setStartTime(ruleStart);
		// duration
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(startTime);
		// Dur spans start to end, so the all-day example of day D gives one day. mCurrentCalendar
		// is left holding the end time.
		Date start = mCurrentCalendar.getTime();
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(endTime);
		Date end = mCurrentCalendar.getTime();
		Dur dur = new Dur(start, end);
		// all day
		boolean isAllDay = btnAllDayEvent.getSelection();
		// reminder
		List<CalendarReminderLine> reminderLines = reminderArea
				.getReminderLineList();
		// Reminders follow the rows of the reminder area; an empty list leaves hasAlarm false.
		List<Reminder> reminders = new ArrayList<Reminder>();
		setReminders(reminderLines, reminders);
		event.setReminderList(reminders);
		event.setHasAlarm(reminders.size() > 0);
		// location
		String location = locationText.getText();
		// discription
		String description = descriptionText.getText();
		event.setTitle(title);
		event.setDtStart(startTime);
		event.setDtEnd(endTime);
		event.setAllDay(isAllDay);

		// A new rule is built only when the combo index differs from the stored position;
		// otherwise the stored rules are reused as they are.
		int currentRepeatPositon = comboRepeatType.getSelectionIndex();
		boolean isRecurStartDateChanged = false;
		if (originalRepeatPositon != currentRepeatPositon) {
			EventRecurrence[] newRRules = mEventRecuOp
					.getRecurrenceRule(currentRepeatPositon);
			event.setRrules(newRRules);
			// move the start to the first legal occurrence of the new rule
			if (method == METHOD_EDIT && newRRules != null
					&& newRRules.length > 0) {
				// The iterator runs the new rule from the series start (local time for all-day)
				// and tests ruleStart. If that is no occurrence, the event moves to the next one
				// and keeps its length, so a two-hour event ends two hours after the new start;
				// all-day results go back to UTC.
				IRecurIterator iterator = RecurIteratorFactory.getIterator(isAllDay ? CalendarUtils
						.UtcLongToLocalLong(originalEvent.getDtStart()) : originalEvent.getDtStart(),
						newRRules[0], ruleStart);
				if (!iterator.isStartTimeLegal()) {
					isRecurStartDateChanged = true;
					long next = iterator.getNext();
					event.setDtStart(isAllDay ? CalendarUtils.LocalLongToUtcLong(next) : next);
					event.setDtEnd(event.getDtStart() + endTime - startTime);
				}
			}
		} else {
			event.setRrules(originalRecurrenc);
		}
		event.setLocation(location);
		event.setDescription(description);
		// operator database
		event.setDuration(dur.toString());
		try {
			switch (method) {
			case METHOD_EDIT:
				// Fields the form does not show, such as calendar id, sync id and uid, come from
				// the stored event so the update keeps them.
				copyOriginalValue(originalEvent, event);
				// Under action 3 the day buttons are locked, and setAllEventTime keeps the series
				// dates with the edited clock times; this step is skipped when the start was
				// already moved to a legal occurrence.
				if (mEventAction == 3 && !isRecurStartDateChanged) {
					setAllEventTime(event);
				}
				// RecurrenceOperatorHelp receives the old and new event with the action and the
				// instance begin, and performs the stored update.
				RecurrenceOperatorHelp recurHelp = new RecurrenceOperatorHelp(
						originalEvent, event, mEventAction, mInstanceStart);
				recurHelp.updateEvent();
				break;
			case METHOD_CREATE:
				EventOperator.instance().add(event);
				break;
			}
		} catch (SQLException e) {
			// A database failure returns false, so buttonPressed leaves the dialog open.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Appends one Reminder per line in line order, with minutes looked up through the line's index
	 * into reminderMinutes and method 1. The target list is appended to and never cleared.
	 */
	private void setReminders(List<CalendarReminderLine> reminderLines,
			List<Reminder> reminders) {
		for (CalendarReminderLine line : reminderLines) {
			int minutes = CalendarUtils.reminderMinutes[line
					.getReminderTimeIndex()];
			Reminder remind = new Reminder();
			remind.setMinutes(minutes);
			remind.setMethod(1);
			reminders.add(remind);
		}
	}

	/**
	 * Only the fields listed here are copied; title, times, rules, reminders and the other form
	 * values stay as operatorCalendar set them.
	 */
	private void copyOriginalValue(EventStruct original, EventStruct current) {
		current.setCalendarId(original.getCalendarId());
		current.setCategories(original.getCategories());
		current.setExceptions(original.getExceptions());
		current.setExceptionStartTime(original.getExceptionStartTime());
		current.setExdates(original.getExdates());
		current.setExrules(original.getExrules());
		current.setMeetingStatus(original.getMeetingStatus());
		current.setOriginalEventId(original.getOriginalEventId());
		current.setRdates(original.getRdates());
		current.setSelfAttendeeStatus(original.getSelfAttendeeStatus());
		current.setStatus(original.getStatus());
		current.setSyncId(original.getSyncId());
		current.setTransparency(original.getTransparency());
		current.setUid(original.getUid());
		current.setVisibility(original.getVisibility());
	}

	/**
	 * Runs only from initData after a stored event is loaded, so these locks apply in edit mode.
	 */
	private void setComponentStatus() {
		switch (mEventAction) {
		case 1:
			comboRepeatType.setEnabled(false);
			break;
		case 2:
			comboRepeatType.setEnabled(false);
			break;
		case 3:
			buttonStartDay.setEnabled(false);
			buttonEndDay.setEnabled(false);
			break;
		default:
			handleExceptionEdit();
			break;
		}
	}

	/**
	 * An event with a positive original event id has its repeat combo locked.
	 */
	private void handleExceptionEdit() {
		if (mState == STATE_EDIT && originalEvent != null
				&& originalEvent.getOriginalEventId() > 0) {
			comboRepeatType.setEnabled(false);
		}
	}

	/**
	 * In create mode editStatus is null, so OK always saves; in edit mode it saves only when a
	 * widget differs from the snapshot. A failed save returns before super, so the dialog stays
	 * open; otherwise the base class closes it with the OK code.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// unchanged edits close the dialog without saving
			if (editStatus == null || editStatus.dataChanged()) {
				boolean isSuccess = handleOk();
				if (!isSuccess)
					return;
			}
			break;
		case RESET_ID:
			resetData();
			break;
		default:
			break;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Sets the recurrence operator to the seed start, then in edit mode loads the event and the
	 * instance. A missing instance returns before any field is filled, and a database error is
	 * printed without filling them either.
	 */
	private void initData() {
		mEventRecuOp = new EventRecurrencOperator();
		mEventRecuOp.setStartTime(startTime);
		if (mState == STATE_EDIT) {
			try {
				originalEvent = (EventStruct) EventOperator.instance().load(
						mEventId);
				InstanceOperator instance = new InstanceOperator();
				InstanceStruct mInstanceStruct = instance
						.loadInstanceById(mInstanceId);
				if (mInstanceStruct == null)
					return;
				mInstanceStart = mInstanceStruct.getBegin();
				mInstanceEnd = mInstanceStruct.getEnd();
				if (originalEvent != null) {
					// All-day times are UTC midnights of their dates.
					long shownStart = originalEvent.getAllDay() ? CalendarUtils
							.UtcLongToLocalLong(mInstanceStart) : mInstanceStart;
					// Recurrence positions and the repeat names are computed from the edited
					// instance's start date, not the series start.
					mEventRecuOp.setStartTime(shownStart);
					// Moving mCurrentCalendar first makes setRepeatTypeValue name the instance's
					// weekday and day rather than those of the seed time.
					mCurrentCalendar.setTimeInMillis(shownStart);
					setRepeatTypeValue();
					String title = originalEvent.getTitle();
					List<Reminder> reminders = originalEvent.getReminderList();
					reminderArea.addReminderList(reminders);
					// Position of the stored rule among the combo entries; it is selected below
					// after Customize is appended when it is 7.
					originalRepeatPositon = mEventRecuOp
							.getRepeatPosition(originalEvent);
					originalRecurrenc = originalEvent.getRrules();
					String eventLocation = originalEvent.getLocation();
					String eventDescription = originalEvent.getDescription();
					titleText.setText(TextUtils.isEmpty(title) ? ""
							: title);
					long shownEnd = originalEvent.getAllDay() ? CalendarUtils
							.UtcLongToLocalLong(mInstanceEnd) : mInstanceEnd;
					buttonStartDay.setText(CalendarUtils.getDayTime(
							shownStart, "yyyy-MM-dd"));
					buttonStartTime.setText(CalendarUtils.getDayTime(
							shownStart, "HH:mm"));
					buttonEndDay.setText(CalendarUtils.getDayTime(
							shownEnd, "yyyy-MM-dd"));
					buttonEndTime.setText(CalendarUtils.getDayTime(
							shownEnd, "HH:mm"));
					btnAllDayEvent.setSelection(originalEvent.getAllDay());
					if (btnAllDayEvent.getSelection()) {
						buttonStartTime.setVisible(false);
						buttonEndTime.setVisible(false);
						// The end day text gets the same getAlldayTime adjustment setTimeButton
						// applies when all-day is checked, so unchecking later reverses it.
						buttonEndDay.setText(CalendarUtils.getAlldayTime(
								buttonEndDay.getText(),
								btnAllDayEvent.getSelection()));
					}
					if (originalRepeatPositon == 7)
						comboRepeatType
								.add(LanguageManager.CALENDAR_CUSTOMIZE);
					comboRepeatType.select(originalRepeatPositon);
					locationText.setText(TextUtils
							.isEmpty(eventLocation) ? "" : eventLocation);
					descriptionText
							.setText(TextUtils.isEmpty(eventDescription) ? ""
									: eventDescription);
					// Runs last so the locks apply to the fully loaded form.
					setComponentStatus();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create-mode factory: seeds the start and end times shown on the buttons; open() then builds
	 * the form.
	 */
	public static CalendarDialog createCalendar(Shell shell,
			long startTime, long endTime, boolean isList) {
		CalendarDialog dialog = null;
		dialog = new CalendarDialog(shell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_NEW;
		dialog.startTime = startTime;
		dialog.endTime = endTime;
		return dialog;
	}

	/**
	 * Sets the same fields as the four-argument overload.
	 */
	public static CalendarDialog createCalendar(Shell shell, long startTime,
			long endTime) {
		CalendarDialog dialog = new CalendarDialog(shell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_NEW;
		dialog.startTime = startTime;
		dialog.endTime = endTime;
		return dialog;
	}

	/**
	 * Both day-button getters return null until createDialogArea has run.
	 */
	public Button getStartButton() {
		return buttonStartDay;
	}

	public Button getEndButton() {
		return buttonEndDay;
	}

	/**
	 * The instance times seed the form and mCurrentCalendar; initData then reloads the instance by
	 * instanceId and shows its stored times.
	 */
	public static CalendarDialog editCalendar(Shell shell, int eventId,
			int instanceId, long instanceStart, long instanceEnd,
			int eventAction) {
		CalendarDialog dialog = new CalendarDialog(shell);
		dialog.mState = STATE_EDIT;
		dialog.windowTitle = LanguageManager.CALENDAR_WINDOW_TITLE_EDIT;
		dialog.mEventId = eventId;
		dialog.mInstanceId = instanceId;
		dialog.mEventAction = eventAction;
		dialog.startTime = instanceStart;
		dialog.endTime = instanceEnd;
		return dialog;
	}

	/**
	 * Fixed size of 539 by 600 pixels regardless of content; the scrolled composite takes any
	 * overflow.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(539, 600);
	}

	/**
	 * Parses a day text and a clock text joined by a space, as built from the buttons, into a time
	 * value.
	 */
	private long getTime(String timeStr) {
		long dayTime = CalendarUtils.parseDateToLong(timeStr);
		return dayTime;
	}

	/**
	 * Replaces the new event's start and end with the original series dates joined to the current
	 * clock texts. The date strings are not zero-padded, so month index 2 and day 5 give year-3-5,
	 * and the parsers receive them as they are.
	 */
	private void setAllEventTime(EventStruct eventToUpdate) {
		long updatedStartTime = 0;
		long updatedEndTime = 0;
		// An all-day event's dates are those of its UTC times.
		boolean utc = originalEvent.getAllDay();
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(utc ? CalendarUtils
				.UtcLongToLocalLong(originalEvent.getDtStart()) : originalEvent.getDtStart());
		String startDayTime = mCurrentCalendar.get(Calendar.YEAR) + "-"
				+ (mCurrentCalendar.get(Calendar.MONTH) + 1) + "-"
				+ mCurrentCalendar.get(Calendar.DAY_OF_MONTH);
		mCurrentCalendar = CalendarUtils.getCurrentCalendar(utc ? CalendarUtils
				.UtcLongToLocalLong(originalEvent.getDtEnd()) : originalEvent.getDtEnd());
		String endDayTime = mCurrentCalendar.get(Calendar.YEAR) + "-"
				+ (mCurrentCalendar.get(Calendar.MONTH) + 1) + "-"
				+ mCurrentCalendar.get(Calendar.DAY_OF_MONTH);

		OdsLog.d(TAG, "startDayTime :" + startDayTime);
		OdsLog.d(TAG, "endDayTime :" + endDayTime);

		// Timed: series date plus the edited clock. All-day: series dates as UTC midnights, with
		// no next-day shift on the end, and the zone set to UTC.
		if (buttonStartTime.getVisible()) {
			updatedStartTime = getTime(startDayTime + " "
					+ buttonStartTime.getText());
			updatedEndTime = getTime(endDayTime + " " + buttonEndTime.getText());
		} else {
			updatedStartTime = CalendarUtils
					.parseAllDayToLongUtc(startDayTime);
			updatedEndTime = CalendarUtils.parseAllDayToLongUtc(endDayTime);
			eventToUpdate.setTimezone("UTC");
		}

		eventToUpdate.setDtStart(updatedStartTime);
		eventToUpdate.setDtEnd(updatedEndTime);
	}

	/**
	 * Snapshot of the form taken once after loading and compared field by field when OK is
	 * pressed; dataChanged returns true at the first mismatch.
	 */
	class EditStatus {
		String title;
		String startDay;
		String startTime;
		String endDay;
		String endTime;
		boolean allDay;
		int reminder;
		int repeatType;
		String location;
		String description;
		List<Reminder> reminders;

		void init() {
			title = titleText.getText();
			startDay = buttonStartDay.getText();
			startTime = buttonStartTime.getText();
			endDay = buttonEndDay.getText();
			endTime = buttonEndTime.getText();
			allDay = btnAllDayEvent.getSelection();
			repeatType = comboRepeatType.getSelectionIndex();
			location = locationText.getText();
			description = descriptionText.getText();
			reminders = new ArrayList<Reminder>();
			List<CalendarReminderLine> reminderLines = reminderArea
					.getReminderLineList();
			setReminders(reminderLines, reminders);
		}

		boolean dataChanged() {
			if (!title.equals(titleText.getText()))
				return true;
			if (!startDay.equals(buttonStartDay.getText()))
				return true;
			if (!startTime.equals(buttonStartTime.getText()))
				return true;
			if (!endDay.equals(buttonEndDay.getText()))
				return true;
			if (!endTime.equals(buttonEndTime.getText()))
				return true;
			if (allDay != btnAllDayEvent.getSelection())
				return true;
			// Reminders compare as multisets: sizes must match, then each current reminder must be
			// in the snapshot, and every match is removed so two equal reminders need two equal
			// counterparts. Matching depends on Reminder's equals.
			List<Reminder> reminderList = new ArrayList<Reminder>();
			List<CalendarReminderLine> lines = reminderArea
					.getReminderLineList();
			setReminders(lines, reminderList);
			if (reminderList.size() != reminders.size()) {
				return true;
			} else {
				for (int i = 0; i < reminderList.size(); i++) {
					Reminder reminder = reminderList.get(i);
					if (!reminders.contains(reminder)) {
						return true;
					} else {
						reminders.remove(reminder);
					}
				}
			}
			if (repeatType != comboRepeatType.getSelectionIndex())
				return true;
			if (!location.equals(locationText.getText()))
				return true;
			if (!description.equals(descriptionText.getText()))
				return true;
			return false;
		}
	}

	/**
	 * Recomputes the scroll size from the form's current preferred height at width 128, as
	 * createDialogArea does at its end.
	 */
	public void areaSizeChanged() {
		// recompute size
		sc.setMinSize(compArea.computeSize(128, SWT.DEFAULT));
	}
}
