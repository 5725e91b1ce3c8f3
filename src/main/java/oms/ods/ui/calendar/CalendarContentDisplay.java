/*
 * Ties the calendar into the main frame as a content display. It builds a calendar panel from an
 * event-type struct and registers itself as that panel's show-more-events listener. When a date's
 * events overflow, it asks the main frame to switch source with a new struct carrying that date.
 * Each new struct starts a fresh display through the constructor.
 */
package oms.ods.ui.calendar;

import java.util.Date;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.MainFrame;
import oms.ods.ui.calendar.views.Operator;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/*
 * 
 * Main display of calendar including properties, view panel etc.
 * 
 */
public class CalendarContentDisplay implements IContentDisplay, IShowMoreEventsListener {
	private MainFrame mMainFrame;
	private CalendarPanel mContentView;
	private Composite mItemsView;
	private EventTypeStruct mEventTypeStruct;

	public static final int SELECTED_MONTH_VIEW = 0;
	public static final int SELECTED_WEEK_VIEW = 1;
	public static final int SELECTED_DAY_VIEW = 2;
	public static final int SELECTED_LIST_VIEW = 3;
	

	public CalendarContentDisplay(MainFrame mainFrame, Object param) {
		mMainFrame = mainFrame;
		
		// Any non-null param must be an EventTypeStruct, or the cast throws ClassCastException.
		// Null gives a struct that opens the day view.
		if (param != null) {
			mEventTypeStruct = (EventTypeStruct)param;	
		} else {// default view
			mEventTypeStruct = new EventTypeStruct();
			mEventTypeStruct.eventType = SELECTED_DAY_VIEW; // default view is day view
		}
		
		// The translation is installed on the shared Operator singleton before any view is
		// created, so the views can use it.
		Operator.instance().setTranslation(new CalendarTranslation());
	}

	/*
	 * This is the handler for all the calendar widget and states
	 * 
	 * 
	 */ 
	public Composite createContentView(Composite composite, MainFrameLayout mainFrameLayout) {
		mContentView = new CalendarPanel(mEventTypeStruct, composite, SWT.NONE, mainFrameLayout);
		// Registering here means the panel's overflow requests come back to showMoreEvents below.
		mContentView.setShowMoreEventsListener(this);
		return mContentView;
	}

	/*
	 * Create composite for possible additional items.
	 * 
	 * 
	 */ 	
	public Composite createItemsView(Composite composite) {
		mItemsView = new Composite(composite, SWT.BORDER);	
		return mItemsView;
	}

	/*
	 * The calendar display has no toolbar
	 * 
	 * 
	 */ 
	public void createToolbar(ToolBarManager toolBarMgr) {
	    return;
	}

	public void dispose() {
		// Either view may be null if its create method never ran, so each is checked before
		// disposal.
		if (mContentView != null) {
			mContentView.dispose();
		}
		if (mItemsView != null) {
			mItemsView.dispose();
		}
	}

	public String getName() {
		return LanguageManager.CALENDAR;
	}

	public void showMoreEvents(Date date) {
		// Only the date is set on the new struct, and it is handed to the main frame's
		// selectSource.
		EventTypeStruct eventStruct = new EventTypeStruct();
		eventStruct.date = date;
		mMainFrame.selectSource(2, eventStruct);
	}
}
