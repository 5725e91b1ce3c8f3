/*
 * Top strip of the week view: a row of day buttons above a WeekEventView that shows all-day
 * events. The constructor lays out the title row and the event pane once. Each refresh disposes
 * the old buttons and builds new ones. It then passes the date and the all-day events to the event
 * pane and re-lays itself out.
 */
package oms.ods.ui.calendar.views;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class WeekViewTop extends Composite {

	private List<EventShow> mEvents;
	private final int mDays;
	private List<Button> mWeekButtons;
	private Composite title;
	WeekEventView weekEvent;

	public WeekViewTop(long date, int days, ICalendarView calendarView, Composite parent, int style) {
		super(parent, style);
		mDays = days;
		mWeekButtons = new ArrayList<Button>();
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);

		title = new Composite(this, SWT.NONE);

        title.setLayout(new FillLayout());

        weekEvent = new WeekEventView(date, days, null, calendarView,this, SWT.NONE);
		
		FormData data;
		
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The title row's right edge is pulled in by the width of weekEvent's vertical scroll bar,
		// so the buttons span only the pane's drawable width.
		data.right = new FormAttachment(100, -weekEvent.getVerticalBar().getSize().x);
        title.setLayoutData(data);
        
        
        data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(title, 0, -1);
		data.bottom = new FormAttachment(100, 0);		
		data.height = 60;
		weekEvent.setLayoutData(data);
		
	}
	
	public void refresh(long date, long weekStart, int days, ArrayList<IEvent> daysEvents) {
		// Buttons are rebuilt on every refresh; without disposing them first, each refresh would
		// add another row of buttons to title.
		for (Button b : mWeekButtons) {
			b.dispose();
		}
		mWeekButtons.clear();
		
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(weekStart);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
        ITranslation translation = Operator.instance().getTranslation();
        
		for (int i=0;i<days;++i) {

            Button weekButton = new Button(title, SWT.PUSH);

            // The label is the day's "MM/dd" plus the translated weekday name for index i, so
            // index 0 must be the week's first day, as WeekView's Sunday start provides.
            weekButton.setText(dateFormat.format(currentCalendar.getTime())+" "+translation.getWeekName(i));
            
            mWeekButtons.add(weekButton);
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
            
        }
		// The title is laid out again so FillLayout spreads the new buttons evenly.
		if (title.isDisposed() == false) {
			title.layout();
			title.redraw();
		}
		weekEvent.refresh(date, days, daysEvents);
		layout();
	}
}
