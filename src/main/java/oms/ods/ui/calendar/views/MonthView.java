/*
 * Lays out a header row of seven push buttons labelled with translated week names above a
 * OneMonthView grid, using a FormLayout, and serves as the calendar view that grid reports to.
 * Selection, view-change and double-click callbacks raised by the grid are passed on to the one
 * listener set through setListener. Selection queries go the other way: each is delegated to the
 * grid, and event selections are unwrapped into IEvent objects.
 */
package oms.ods.ui.calendar.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class MonthView extends Composite implements ICalendarViewOperation,
		ICalendarView {
	OneMonthView monthView;
	IViewEventsListener listener;

	public MonthView(long time, IEventLoader eventLoader, Composite parent,
			int style) {
		// The FormLayout lets the grid be attached below the title composite, whose FillLayout
		// gives the seven buttons equal widths.
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		Composite title = new Composite(this, SWT.NONE);
		title.setLayout(new FillLayout());
		ITranslation translation = Operator.instance().getTranslation();
		for (int i = 0; i < 7; i++) {
			Button button = new Button(title, SWT.PUSH);
			button.setText(translation.getWeekName(i));
		}
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -1);
		title.setLayoutData(data);
		// This view is passed both as the parent widget and as the calendar view, so the grid's
		// selection and click callbacks come back to the methods below.
		monthView = new OneMonthView(time, eventLoader, this, this, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 2);
		// Attaching the top to the title keeps the grid directly under the week-name row, whatever
		// height that row takes.
		data.top = new FormAttachment(title, 0, -1);
		data.bottom = new FormAttachment(100, 1);
		data.height = 1440;
		data.width = 300;
		monthView.setLayoutData(data);
	}

	@Override
	public void refresh(long time) {
		monthView.refresh(time);
	}

	@Override
	public void release() {
		this.dispose();
	}

	@Override
	public void deselectAll() {
	}

	@Override
	public List<IEvent> getSelection() {
		// Each selected EventShow is unwrapped to its IEvent, keeping the grid's order, and the
		// list is presized to the array length.
		EventShow[] selected = monthView.getSelection();
		List<IEvent> events = new ArrayList<IEvent>(selected.length);
		for (EventShow e : selected) {
			events.add(e.getEvent());
		}
		return events;
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void setListener(IViewEventsListener listener) {
		this.listener = listener;
	}

	@Override
	public void selectionChange() {
		// Before setListener is called the listener is null, so callbacks raised by the grid are
		// dropped.
		if (listener != null) {
			listener.selection();
		}
	}

	@Override
	public void changeView(int viewType, long date) {
		if (listener != null) {
			// The listener takes the date first and the view type second, the reverse of this
			// method's parameters.
			listener.changeView(date, viewType);
		}
	}

	@Override
	public void doubleClicked(EventShow event) {
		if (listener != null) {
			listener.doubleClicked(event);
		}
	}

	@Override
	public Long getSelectedEnd() {
		Long endTime = monthView.getSelectedEnd();
		return endTime;
	}

	@Override
	public Long getSelectedStart() {
		Long startTime = monthView.getSelectedStart();
		return startTime;
	}
}
