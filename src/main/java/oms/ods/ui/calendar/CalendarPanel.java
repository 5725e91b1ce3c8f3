/*
 * Builds the calendar screen and drives it from one shown date, mDate, and one view type. The
 * constructor stacks the action panel, the navigation bar and the view area, then calls showView
 * to fill the area. The bar's buttons call move or showView, and both end in showDate, which
 * reloads the label and the edit and delete states through selection. Create, edit, delete and
 * sync each end with refresh, so the current view reloads at mDate from the EventsLoader that all
 * its views share.
 */
package oms.ods.ui.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;
import oms.ods.ui.ODSMessageDialog;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.ods.ui.calendar.views.DayView;
import oms.ods.ui.calendar.views.EventShow;
import oms.ods.ui.calendar.views.ICalendarViewOperation;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IViewEventsListener;
import oms.ods.ui.calendar.views.MonthView;
import oms.ods.ui.calendar.views.WeekView;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The calendar screen: the action panel (SelectCalPanel), a bar with previous, today and next, the
 * shown date and the view buttons, and below them one view chosen by the view type
 * (CalendarContentDisplay.SELECTED_*_VIEW).
 */
public class CalendarPanel extends Composite implements ISourceToolBarListener,
		IViewEventsListener {

	private SelectCalPanel mActionPanel;
	private Label mDateLabel;
	/**
	 * One button per view type, indexed by view type so showView can mark the current one as
	 * checked.
	 */
	private ODSButton[] mViewButtons = new ODSButton[4];
	private Composite mViewArea;
	private ICalendarViewOperation mView;
	private int mViewType;
	private long mDate;
	/**
	 * Passed to every view that showView creates, so events are loaded through one loader across
	 * view changes.
	 */
	private EventsLoader mEventsLoader = new EventsLoader();
	private MainFrameLayout mLayout;
	private IShowMoreEventsListener mShowMoreEventsListener;

	public CalendarPanel(EventTypeStruct eventType, Composite parent, int style,
			MainFrameLayout layout) {
		super(parent, style);
		mLayout = layout;
		// The day's midnight is kept, so new dates found by move and by the views start from the
		// start of a day.
		mDate = CalendarUtils.getCurrentStartTime(eventType.date == null ? System.currentTimeMillis()
				: eventType.date.getTime());

		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		setLayout(formLayout);

		mActionPanel = new SelectCalPanel(this, SWT.NONE);
		mActionPanel.setListener(this);
		FormData data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.height = 40;
		mActionPanel.setLayoutData(data);

		// The bar must exist before showView runs, because showView checks mViewButtons and writes
		// mDateLabel.
		Composite bar = createNavigationBar();
		data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(mActionPanel, 0);
		data.height = 30;
		bar.setLayoutData(data);

		mViewArea = new Composite(this, SWT.NONE);
		mViewArea.setLayout(new FillLayout());
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(bar, 0);
		data.bottom = new FormAttachment(100, 0);
		mViewArea.setLayoutData(data);

		showView(eventType.eventType);
	}

	private Composite createNavigationBar() {
		Composite bar = new Composite(this, SWT.NONE);
		bar.setBackgroundImage(Res.image("middle_panel_bg.png"));
		bar.setBackgroundMode(SWT.INHERIT_DEFAULT);
		bar.setLayout(new FormLayout());

		SelectionAdapter moveListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move((Integer) e.widget.getData());
			}
		};
		Control left = null;
		String[] texts = { LanguageManager.CalendarPanel_PREVIOUS, LanguageManager.CALENDAR_TODAY,
				LanguageManager.CalendarPanel_NEXT };
		String[] tips = { LanguageManager.CalendarPanel_PREVIOUS,
				LanguageManager.CALENDAR_BUTTON_TODAY_TOOLTIP, LanguageManager.CalendarPanel_NEXT };
		for (int i = 0; i < texts.length; i++) {
			// The codes are i - 1, so previous, today and next carry -1, 0 and 1, the steps that
			// move expects.
			left = addBarButton(bar, left, texts[i], tips[i], i - 1, moveListener);
		}

		mDateLabel = new Label(bar, SWT.CENTER);
		FormData data = new FormData();
		data.left = new FormAttachment(left, 10);
		data.top = new FormAttachment(0, 7);
		data.width = 100;
		mDateLabel.setLayoutData(data);

		SelectionAdapter viewListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showView((Integer) e.widget.getData());
			}
		};
		// Indexes are the SELECTED_*_VIEW values: month, week, day, list.
		texts = new String[] { LanguageManager.CalendarPanel_MONTH, LanguageManager.CalendarPanel_WEEK,
				LanguageManager.CalendarPanel_DAY, LanguageManager.CalendarPanel_LIST };
		tips = new String[] { LanguageManager.CalendarPanel_SWITCH_TO_MONTH_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_WEEK_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_DAY_VIEW,
				LanguageManager.CalendarPanel_SWITCH_TO_LIST_VIEW };
		// The view buttons chain rightwards from the date label; each is attached to the control
		// before it.
		left = mDateLabel;
		for (int i = 0; i < texts.length; i++) {
			mViewButtons[i] = addBarButton(bar, left, texts[i], tips[i], i, viewListener);
			left = mViewButtons[i];
		}
		return bar;
	}

	private ODSButton addBarButton(Composite bar, Control left, String text, String tip,
			int code, SelectionAdapter listener) {
		ODSButton button = ODSButtonFactory.createActionButton(bar, SWT.NONE, null, text);
		button.setToolTipText(tip);
		button.setData(code);
		button.addSelectionListener(listener);
		FormData data = new FormData();
		// The first button has no left neighbour and is pinned to the bar's left edge.
		data.left = left == null ? new FormAttachment(0, 0) : new FormAttachment(left, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.width = 70;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Replaces the shown view by a new one of viewType at the current date.
	 */
	private void showView(int viewType) {
		if (mView != null) {
			// The old view is released before the new one is built in the same fill-layout area.
			mView.release();
		}
		mViewType = viewType;
		switch (viewType) {
		case CalendarContentDisplay.SELECTED_MONTH_VIEW:
			mView = new MonthView(mDate, mEventsLoader, mViewArea, SWT.NONE);
			break;
		case CalendarContentDisplay.SELECTED_WEEK_VIEW:
			mView = new WeekView(mDate, mEventsLoader, mViewArea, SWT.NONE);
			break;
		case CalendarContentDisplay.SELECTED_LIST_VIEW:
			mView = new CalendarListPanel(mDate, mEventsLoader, mViewArea, SWT.NONE, mLayout);
			break;
		default:
			// Any unknown type becomes the day view, and mViewType is corrected so the checked
			// button and move's step match it.
			mViewType = CalendarContentDisplay.SELECTED_DAY_VIEW;
			mView = new DayView(mDate, mEventsLoader, mViewArea, SWT.NONE);
			break;
		}
		mView.setListener(this);
		for (int i = 0; i < mViewButtons.length; i++) {
			mViewButtons[i].updateChecked(i == mViewType);
		}
		// The area is laid out again so the newly created view takes the space of the released
		// one.
		mViewArea.layout();
		showDate();
	}

	/**
	 * -1 goes back one day, week or month (as the view shows), 1 goes forward, 0 goes to today.
	 */
	private void move(int step) {
		if (step == 0) {
			mDate = CalendarUtils.getCurrentStartTime(System.currentTimeMillis());
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mDate);
			// The month and list views both fall to the default and step by a month; in the week
			// view, -1 takes mDate back 7 days.
			switch (mViewType) {
			case CalendarContentDisplay.SELECTED_DAY_VIEW:
				calendar.add(Calendar.DAY_OF_YEAR, step);
				break;
			case CalendarContentDisplay.SELECTED_WEEK_VIEW:
				calendar.add(Calendar.WEEK_OF_YEAR, step);
				break;
			default:
				calendar.add(Calendar.MONTH, step);
				break;
			}
			mDate = calendar.getTimeInMillis();
		}
		// refresh also runs showDate, which clears the edit and delete buttons back to the view's
		// new selection.
		refresh();
	}

	/**
	 * Reloads the view at the current date.
	 */
	private void refresh() {
		mView.refresh(mDate);
		showDate();
	}

	/**
	 * Shows the current date and resets the edit and delete buttons to the (now empty) selection.
	 */
	private void showDate() {
		mDateLabel.setText(new SimpleDateFormat(
				LanguageManager.CalendarPanel_CALENDAR_DATE_FORMAT_DEFAULT).format(new Date(mDate)));
		selection();
	}

	public void action(int action) {
		// 1 sync, 2 delete, 3 edit, 4 create, as SelectCalPanel sends them
		switch (action) {
		case 1:
			handleSync();
			break;
		case 2:
			handleDelete();
			break;
		case 3:
			// Only the first selected event is edited; selection enables the edit button just for
			// a single selection.
			List<IEvent> events = mView.getSelection();
			if (events.size() > 0) {
				edit(events.get(0));
			}
			break;
		case 4:
			handleCreate();
			break;
		default:
			break;
		}
	}

	private void handleCreate() {
		Long start = mView.getSelectedStart();
		Long end = mView.getSelectedEnd();
		if (start == null || end == null) {
			// Without a selected span the new event takes the next full hour of the shown date.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mDate);
			// The hour comes from the clock, not from mDate, which holds midnight. At 14:35 this
			// gives 15:00 to 16:00 on the shown date; at 23:10 the added hour rolls over to 00:00
			// on the following day.
			calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			start = calendar.getTimeInMillis();
			// A new event without a selection lasts one hour, 3,600,000 milliseconds.
			end = start + 60 * 60 * 1000;
		}
		CalendarDialog.createCalendar(getShell(), start, end).open();
		refresh();
	}

	private void edit(IEvent event) {
		// The cast expects every IEvent from the views to be a MyEvent; any other type throws
		// ClassCastException.
		MyEvent e = (MyEvent) event;
		EventModifyHelper.actionEdit(getShell(), e.getEventId(), e.event.getInstanceId(),
				e.event.getDtStart(), e.event.getDtEnd());
		refresh();
	}

	private void handleDelete() {
		List<IEvent> events = mView.getSelection();
		if (events.isEmpty()) {
			return;
		}
		ODSMessageDialog confirm = new ODSMessageDialog(getShell(),
				LanguageManager.CALENDAR_DELETE_CONFIRM, null,
				LanguageManager.CALENDAR_DELETE_CONFIRM_TEXT, MessageDialog.QUESTION, new String[] {
						LanguageManager.CALENDAR_DELETE_YES, LanguageManager.CALENDAR_DELETE_NO }, 0);
		// Button 0 is the yes button; no, or closing the dialog, gives another value and deletes
		// nothing.
		if (confirm.open() != 0) {
			return;
		}
		for (IEvent event : events) {
			MyEvent e = (MyEvent) event;
			EventModifyHelper.actionDel(e.getEventId(), e.event.getDtStart(), e.event.getDtEnd(),
					getShell());
		}
		// One refresh follows all deletions instead of one after each event.
		refresh();
	}

	private void handleSync() {
		final SyncLogsData syncLog = new SyncLogsData();
		new SyncOperationUI(7).sync(getShell(), new String[] { "./event" },
				new ISyncOperatorListener() {
					public void syncEnd(final boolean abort, final int selectedType,
							final List<SyncEndResult> results) {
						// syncEnd is handed to the UI thread with asyncExec before it touches
						// widgets, and the panel may have been disposed by the time the runnable
						// runs.
						getDisplay().asyncExec(new Runnable() {
							public void run() {
								if (isDisposed()) {
									return;
								}
								refresh();
								syncLog.abort = abort;
								// Only the first result's log is listed; with no results the
								// dialog still opens, holding only the abort flag.
								if (results.size() > 0) {
									SyncLogsData.Item item = new SyncLogsData.Item();
									item.name = LanguageManager.CALENDAR;
									item.logId = results.get(0).logId;
									item.selectedType = selectedType;
									syncLog.items.add(item);
								}
								new SyncLogDialog(getShell(), syncLog).open();
							}
						});
					}
				});
	}

	/**
	 * Edit needs exactly one selected event, delete at least one.
	 */
	public void selection() {
		int count = mView.getSelection().size();
		// Action buttons 3 and 2 are edit and delete, the same codes that action receives.
		mActionPanel.getActionButton(3).setEnabled(count == 1);
		mActionPanel.getActionButton(2).setEnabled(count > 0);
	}

	public void doubleClicked(EventShow event) {
		edit(event.getEvent());
	}

	public void setShowMoreEventsListener(IShowMoreEventsListener listener) {
		mShowMoreEventsListener = listener;
	}

	/**
	 * The month view asks for one date's events (its day titles and "show more" buttons): the
	 * screen opens again on that day. This panel is disposed then, so not inside the view's event.
	 */
	public void changeView(final long date, int viewType) {
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!isDisposed()) {
					mShowMoreEventsListener.showMoreEvents(new Date(date));
				}
			}
		});
	}
}
