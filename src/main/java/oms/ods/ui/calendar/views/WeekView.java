/*
 * A calendar week page built from a top strip and a scrolling grid. The top strip (WeekViewTop)
 * holds one button per day and the all-day events; the grid below pairs a TimeSlide ruler with a
 * OneWeekView that holds timed events. refresh(date) finds the Sunday-based week containing date
 * and loads timed events one day at a time. It then loads the week's all-day events in one query
 * and hands each group to its own pane. Selections from both panes are merged into one list, and
 * selection and double-click notices go to the single registered listener. Selected grid offsets
 * become absolute times by adding them to the week start derived from currentDate.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oms.ods.res.Res;
import oms.ods.ui.calendar.CalendarUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class WeekView extends Composite implements ICalendarViewOperation,
		ICalendarView {

	OneWeekView weekView;
	/**
	 * Number of day columns; the same value sizes the top strip, the per-day load loop and the
	 * event list array.
	 */
	private int mDays = 7;
	IEventLoader eventLoader;
	WeekViewTop weekViewTop;
	/**
	 * Date of the last refresh; getSelectedStart and getSelectedEnd derive the week start from it
	 * to turn grid offsets into absolute times.
	 */
	private long currentDate;
	IViewEventsListener mViewEventsListener;

	public WeekView(long date, IEventLoader eventLoader, Composite parent,
			int style) {
		super(parent, style);

		this.eventLoader = eventLoader;
		FormLayout formLayout = new FormLayout();
		this.setLayout(formLayout);
		this.setBackground(Res.getColor("calendarWeekViewBackground"));

		weekViewTop = new WeekViewTop(date, mDays, this, this, SWT.NONE);
		FormData data = new FormData();
		// The 60-pixel left inset matches the 60-pixel width given to timeSlide below, so the day
		// buttons sit above the day columns rather than above the ruler.
		data.left = new FormAttachment(0, 60);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, -1);
		data.height = 80;
		weekViewTop.setLayoutData(data);

		ScrolledComposite scrolledComposite = new ScrolledComposite(this,
				SWT.V_SCROLL);
        data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        // An alignment of -1 is SWT.DEFAULT, which attaches to the nearest side of weekViewTop
        // (its bottom), so the scroller fills the rest of the height.
        data.top = new FormAttachment(weekViewTop, 0, -1);
        data.bottom = new FormAttachment(100, 0);
        
        scrolledComposite.setLayoutData(data);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
        comp.setLayout(new FormLayout());
                
		TimeSlide timeSlide = new TimeSlide(comp, SWT.NONE);
		data = new FormData();
		data.width = 60;
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		// OneWeekView gets the same 1440-pixel height below, so ruler rows and grid rows stay
		// level while scrolling.
		data.height = 1440;
		timeSlide.setLayoutData(data);
		timeSlide.setBackground(Res.getColor("calendarTimeSlideBackground"));
		
		weekView = new OneWeekView(null, this, comp, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(timeSlide, 0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.height = 1440;
		data.width = 300;
		weekView.setLayoutData(data);		

		// The grid and the top event pane are linked both ways, each holding the other as its
		// partner.
		weekView.setParter(weekViewTop.weekEvent);
		weekViewTop.weekEvent.setParter(weekView);
		
		scrolledComposite.setContent(comp);
        // The minimum size is the content's preferred size, so the vertical bar appears whenever
        // the view is shorter than the 1440-pixel grid.
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Force the load of events
		refresh(date);
		currentDate = date;
	}

	public void refresh(long date) {
		System.out.println("******Refreshing: "+new Date(date));

		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTimeInMillis(date);
		int year = curCalendar.get(Calendar.YEAR);
		int month = curCalendar.get(Calendar.MONTH);
		int day = curCalendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday, whatever the locale's first day.
		int week = curCalendar.get(Calendar.DAY_OF_WEEK);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(year, month, day, 0, 0, 0);
		startCalendar.set(Calendar.MILLISECOND, 0);

		// This steps back week-1 days to that Sunday's midnight. For example, a Wednesday (4)
		// moves back 3 days.
		startCalendar.add(Calendar.DAY_OF_YEAR, (-1 * week) + 1);

		// Holds one list per day; slot i holds day i counted from the Sunday.
		ArrayList<IEvent>[] listList = new ArrayList[mDays];
		long weekStart =  startCalendar.getTimeInMillis();
		for (int i = 0; i < mDays; i++) {

			 long start = startCalendar.getTimeInMillis(); 

			// Adding a calendar day instead of a fixed number of milliseconds keeps each boundary
			// at local midnight, even across daylight-saving changes. After the loop,
			// startCalendar has moved mDays days ahead, which gives weekEnd.
			startCalendar.add(Calendar.DAY_OF_YEAR, 1);

			 long end = startCalendar.getTimeInMillis(); 

			IEvent[] events = eventLoader.loadEvent(start, end);
			
			listList[i] = new ArrayList<IEvent>();
			// A null result from the loader is treated as a day with no events.
			if (events != null) {
				for (IEvent e : events) {
					// Only timed events go to the grid; all-day ones are gathered by the
					// whole-week query below.
					if (!e.isDayEvent()) {
						listList[i].add(e);
					}
				}
			}
		}
		long weekEnd =  startCalendar.getTimeInMillis();

		weekView.refresh(listList);
		
		ArrayList<IEvent> daysEvents = new ArrayList<IEvent>();
		// A single query spans the whole week, so each all-day event is collected once for the top
		// strip rather than once per day.
		IEvent[] events = eventLoader.loadEvent(weekStart, weekEnd);
		if (events != null) {
			for (IEvent e : events) {
				if (e.isDayEvent()) {
					daysEvents.add(e);
				}
			}
		}
		
		weekViewTop.refresh(date, weekStart, mDays, daysEvents);
		layout();
		currentDate =date;
	}

	public void release() {
		dispose();
	}

	public void deselectAll() {

	}

	/**
	 * Top-strip selections come first, followed by grid selections; the list is sized to hold
	 * both.
	 */
	public List<IEvent> getSelection() {		
		EventShow[] topEvents = weekViewTop.weekEvent.getSelection();
		EventShow[] weekEvents = weekView.getSelection();
		List<IEvent> events = new ArrayList<IEvent>(topEvents.length+ weekEvents.length);
		
		for (EventShow e: topEvents)
	    {
			events.add(e.getEvent());
	    }
		
		for (EventShow e: weekEvents)
	    {
			events.add(e.getEvent());
	    }
		
		return events;
	}

	public void selectAll() {
	}

	public void setListener(IViewEventsListener listener) {
		mViewEventsListener = listener;

	}

	public void selectionChange() {
		if (mViewEventsListener != null) {
			mViewEventsListener.selection();
		}
	}

	public void changeView(int viewType, long date) {
		
	}

	public void doubleClicked(EventShow event) {
		if (mViewEventsListener != null) {
			mViewEventsListener.doubleClicked(event);
		}
		
	}

	/**
	 * weekView returns an offset from the week start, or null when nothing is selected, and null
	 * is passed on unchanged.
	 */
	public Long getSelectedEnd() {
		Long endOffset = weekView.getSelectedEnd();
		if (endOffset != null) {
			long weekStart = CalendarUtils.getCurrentWeekStartTime(currentDate);
			return weekStart + endOffset;
		}
		return null;
	}

	public Long getSelectedStart() {
		Long startOffset = weekView.getSelectedStart();
		if (startOffset != null) {
			long weekStart = CalendarUtils.getCurrentWeekStartTime(currentDate);
			return weekStart + startOffset;
		}
		return null;
	}

}
