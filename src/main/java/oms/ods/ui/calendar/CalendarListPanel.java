/*
 * Shows one month's calendar events in a five-column table, with a check image on each row and a
 * resizable details pane below it. The constructor lays out the header, table, sash and details
 * text, attaches the providers and listeners, and then calls loadData. loadData asks the
 * EventsLoader for the month that holds a timestamp. The row check images, the table's selection
 * and the header's check-all image are kept in step by widgetSelected, mouseDown and
 * setCheckColumnImage. One selected row shows that event's stored details, several show a count,
 * and Delete removes the selected events and reloads the month.
 */
package oms.ods.ui.calendar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.language.LanguageManager;
import oms.ods.protocol.TextUtils;
import oms.ods.res.Res;
import oms.ods.syncml.datastore.calendar.EventOperator;
import oms.ods.syncml.datastore.calendar.EventRecurrencOperator;
import oms.ods.ui.SashSelectionListener;
import oms.ods.ui.calendar.views.ICalendarViewOperation;
import oms.ods.ui.calendar.views.IEvent;
import oms.ods.ui.calendar.views.IViewEventsListener;
import oms.ods.ui.calendar.views.MonthDateCompute;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CalendarListPanel extends Composite implements
		SelectionListener, KeyListener, ICalendarViewOperation, MouseListener {

	/**
	 * Column indexes used by both providers; they follow the order of the five TableColumns
	 * created in buildAndLayoutTable, so adding or moving a column means changing both places.
	 */
	private static final int COLUMN_CHECK = 0;
	private static final int COLUMN_TITLE = 1;
	private static final int COLUMN_START_TIME = 2;
	private static final int COLUMN_END_TIME = 3;
	private static final int COLUMN_DESCRIPTION = 4;

	/**
	 * The two header images that setCheckColumnImage switches between.
	 */
	private final Image checkAll = Res.image("column_check_all.png");
	private final Image checkNone = Res.image("column_check_none.png");

	private TableViewer viewer;
	/**
	 * Read-only pane that shows one event's details, a multi-selection count, or an empty string.
	 */
	private StyledText eventDetails = null;
	/**
	 * Enlarged details font, built lazily; the details widget's dispose listener frees it and sets
	 * the field back to null.
	 */
	private Font detailsFont;

	/**
	 * Timestamp of the last load, reused by keyReleased to reload the same month after deleting.
	 */
	private long mStartTime;
	EventsLoader eventLoader;
	/**
	 * Events behind the table rows; a table row index is used directly as an index into this
	 * array, so its order must match what was passed to setInput.
	 */
	MyEvent[] mEvents;
	private CLabel checkLabel;
	private CalendarTableHeader header;

	/**
	 * putRepeatValue uses each value as an index into CalendarUtils.REPEAT, so these must stay in
	 * that array's order.
	 */
	public static final int DOES_NOT_REPEAT = 0;
	public static final int REPEATS_DAILY = 1;
	public static final int REPEATS_EVERY_WEEKDAY = 2;
	public static final int REPEATS_WEEKLY_ON_DAY = 3;
	public static final int REPEATS_MONTHLY_ON_DAY_COUNT = 4;
	public static final int REPEATS_MONTHLY_ON_DAY = 5;
	public static final int REPEATS_YEARLY = 6;
	public static final int REPEATS_CUSTOM = 7;

	/**
	 * The header check handler tests this for null, but the table handlers call it directly, so it
	 * has to be set before rows can be selected.
	 */
	IViewEventsListener listener;

	public CalendarListPanel(long date, EventsLoader eventLoader,
			Composite parent, int style, final MainFrameLayout layout) {
		super(parent, style);

		this.eventLoader = eventLoader;

		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 2;
		formLayout.marginLeft = 0;
		formLayout.marginRight = 0;

		setLayout(formLayout);

		// The sash sits 200 pixels above the bottom edge; the table ends at it and the details
		// label starts below it, so dragging it trades table height for details height.
		final Sash sash = new Sash(this, SWT.HORIZONTAL | SWT.SMOOTH);
		SelectionListener listener = new SashSelectionListener(sash, this,
				false);
		sash.addSelectionListener(listener);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, -200);
		data.height = 2;
		sash.setLayoutData(data);

		header = new CalendarTableHeader(this, SWT.NONE, layout);
		data = new FormData();
		data.left = new FormAttachment(0, -1);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, -1);
		header.setLayoutData(data);
		setHeaderListener(header);

		Table listPanel = new Table(this, SWT.MULTI | SWT.FULL_SELECTION);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(header, 0);
		data.bottom = new FormAttachment(sash, 0);
		listPanel.setLayoutData(data);
		layout.setTableLayout(listPanel, 5);

		listPanel.addMouseListener(this);

		CLabel label_details = new CLabel(this, SWT.NONE);
		label_details.setBackground(Res.image("detail_label_bg.png"));
		label_details.setText("   " + LanguageManager.CALENDAR_DETAIL_INFO);
		label_details.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// This panel creates this font and so must free it; it is freed when the label is
		// disposed.
		final Font captionFont = new Font(Display.getCurrent(), "Segoe UI", 10,
				SWT.NORMAL);
		label_details.setFont(captionFont);
		label_details.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				captionFont.dispose();
			}
		});

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(sash, 0);
		label_details.setLayoutData(data);

		StyledText details = new StyledText(this, SWT.MULTI | SWT.READ_ONLY
				| SWT.WRAP | SWT.V_SCROLL);
		details.setBackground(Res.getColor("detailsBackgroundColor"));
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(label_details, 0);
		data.bottom = new FormAttachment(100, 0);
		details.setLayoutData(data);
		details.setLeftMargin(10);
		details.setTopMargin(10);
		details.setLineSpacing(2);
		details.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (detailsFont != null) {
					detailsFont.dispose();
					detailsFont = null;
				}
			}
		});

		eventDetails = details;

		// The viewer has to exist before the providers are attached, and loadData runs last
		// because it calls setInput on the viewer and clears eventDetails.
		viewer = buildAndLayoutTable(listPanel);

		attachContentProvider(viewer);
		attachLabelProvider(viewer);

		listPanel.addSelectionListener(this);
		listPanel.addKeyListener(this);

		setTableListeners(viewer);
		loadData(date);
	}

	/**
	 * A mouse-up inside the label's client area flips the label between the check-all and
	 * check-none images and selects or clears every row to match, then notifies the listener if
	 * one is set. The choice depends on the image shown at that moment, so the label must always
	 * hold one of these two images.
	 */
	private void setHeaderListener(CalendarTableHeader header) {
		checkLabel = header.checkLabel;
		final Image checkAll = Res.image("column_check_all.png");
		final Image checkNone = Res.image("column_check_none.png");
		checkLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				final Point mousePoint = new Point(e.x, e.y);
				Rectangle area = checkLabel.getClientArea();
				if(area.contains(mousePoint)){
					if(checkLabel.getImage().equals(checkAll)){
						checkLabel.setImage(checkNone);
						handleSelectNone();
					}else{
						checkLabel.setImage(checkAll);
						handleSelectAll();
					}
					if(listener != null)
						listener.selection();
				}
			}
		});
	}

	/**
	 * Answers every SWT.MeasureItem with 24, which sets the row height to 24 pixels.
	 */
	private void setTableListeners(TableViewer tableViewer) {
		final Table table = tableViewer.getTable();
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = 24;
			}
		});
	}

	/**
	 * MonthDateCompute supplies the first and last day of the month that holds date, and the
	 * loader's result must be a MyEvent array or the cast throws ClassCastException. After the
	 * rows are rebuilt, the header image is recomputed and the details pane is emptied.
	 */
	private void loadData(long date) {
		mStartTime = date;
		MonthDateCompute computer = new MonthDateCompute(mStartTime);
		mEvents = (MyEvent[]) eventLoader.loadEvent(computer.getFirtDayDateTime(),
				computer.getLastDayDateTime());
		viewer.setInput(mEvents);
		setCheckColumnImage();
		eventDetails.setText("");
	}

	private void attachLabelProvider(TableViewer viewer) {
		viewer.setLabelProvider(new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				switch (columnIndex) {
				case COLUMN_CHECK:
					// Every row starts with the unchecked image whenever it is labelled; the
					// checked image is set later on the TableItem by the selection handlers.
					return Res.image("icon_uncheck.png");
				default:
					return null;
				}


			}

			public String getColumnText(Object element, int columnIndex) {
				CalendarStruct.EventStruct eventStruct = ((MyEvent) element).event;
				switch (columnIndex) {
				case COLUMN_CHECK:
					return null;
				case COLUMN_TITLE: {
					String title = eventStruct.getTitle();
					return CalendarUtils.getCalendarTitle(title);
				}
				case COLUMN_START_TIME: {
					long startDate = eventStruct.getDtStart();
					// All-day events pass their start through CalendarUtils.getAllDayEventTime
					// before formatting; timed events are formatted as stored.
					if (eventStruct.getAllDay()) {
						startDate = CalendarUtils.getAllDayEventTime(new Date(
								startDate)).getTime();
					}

					return CalendarUtils.formatDateTime(startDate);
				}
				case COLUMN_END_TIME: {
					long endDate = eventStruct.getDtEnd();
					if (eventStruct.getAllDay()) {
						endDate = CalendarUtils.getAllDayEventTime(new Date(
								endDate)).getTime();
					}

					return CalendarUtils.formatDateTime(endDate);
				}
				case COLUMN_DESCRIPTION: {
					String des = eventStruct.getDescription();
					// A null description shows as an empty cell.
					return des == null ? "" : des;
				}
				// Reached only for a column index outside 0 to 4, and shows a localized message
				// followed by that index.
				default:
					return LanguageManager.CALENDAR_INVALID_COLUMN + ": "
							+ columnIndex;
				}
			}

			public void addListener(ILabelProviderListener listener) {

			}

			public void dispose() {

			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener lpl) {

			}

		});
	}

	private void attachContentProvider(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The input is the MyEvent array from loadData, returned as is, so row i shows
				// mEvents[i].
				return (Object[]) inputElement;
			}

			public void dispose() {

			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {

			}

		});
	}

	/**
	 * Creates the five columns in COLUMN_* order, with the check column centered and the others
	 * left-aligned.
	 */
	private TableViewer buildAndLayoutTable(Table table) {
		TableViewer viewer = new TableViewer(table);

		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);
		new TableColumn(table, SWT.LEFT);

		return viewer;
	}

	/**
	 * A default selection, such as Enter or a double-click on a row, is only forwarded to the
	 * listener.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		listener.selection();
	}

	/**
	 * First resets every row to unchecked, then gives the selected rows the checked image. With no
	 * selection, every row is cleared and the method returns early. With one row, that event's
	 * details are shown. With two or more, a count is shown: for example, three rows give "3 "
	 * followed by the multi-selection text.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == viewer.getTable()) {
			Table table = viewer.getTable();
			int selectionCount = table.getSelectionCount();
			if(selectionCount <= 0){
				handleSelectNone();
				return;
			}
			final Image check = Res.image("icon_checked.png");
			final Image uncheck = Res.image("icon_uncheck.png");
			for(TableItem item : table.getItems()){
				item.setImage(0, uncheck);
			}
			if (selectionCount != 1) {
				for(TableItem item : table.getSelection()){
					item.setImage(0, check);
				}
				showMultiText(selectionCount);
				listener.selection();
			} else {
				int index = table.getSelectionIndex();
				if(index < 0){
					return;
				}
				TableItem item = table.getItem(index);
				item.setImage(0, check);
				// Same value as index above; it picks the backing event because rows and mEvents
				// share the same order.
				int itemIndex = viewer.getTable().getSelectionIndex();
				showEventDetails(mEvents[itemIndex].event);
				listener.selection();
			}
			setCheckColumnImage();
			return;
		} else {
			this.viewer.getTable().deselectAll();
		}

	}

	/**
	 * Times come from the row's own instance and are converted from UTC to local time when its
	 * timezone equals "UTC" in any letter case. The other fields come from the event reloaded by
	 * id through EventOperator. If the instance is null, or the reload throws SQLException (which
	 * is printed) or returns null, the pane is emptied instead.
	 */
	private void showEventDetails(CalendarStruct.EventStruct instance) {
		if (instance == null) {
			eventDetails.setText("");
			return;
		}
		String dtStart = null;
		String dtEnd = null;
		if (instance.getTimezone() != null
				&& instance.getTimezone().equalsIgnoreCase("UTC")) {

			dtStart = CalendarUtils.formatDateTime(CalendarUtils
					.UtcLongToLocalLong(instance.getDtStart()));
			dtEnd = CalendarUtils.formatDateTime(CalendarUtils
					.UtcLongToLocalLong(instance.getDtEnd()));
		} else {
			dtStart = CalendarUtils.formatDateTime(instance.getDtStart());
			dtEnd = CalendarUtils.formatDateTime(instance.getDtEnd());
		}
	

		CalendarStruct.EventStruct originalEvent = null;
		try {
			originalEvent = (CalendarStruct.EventStruct) EventOperator.instance().load(
					(int) instance.getEventId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (originalEvent == null) {
			eventDetails.setText("");
			return;
		}
		EventRecurrencOperator ero = new EventRecurrencOperator();
		StringBuffer eventDetail = new StringBuffer();

		String title = CalendarUtils.getCalendarTitle(originalEvent.getTitle());
		boolean isAllDay = originalEvent.getAllDay();

		// putRepeatValue turns this into text; any value outside 1 to 7 is shown as not repeating.
		int repeatType = ero.getRepeatPosition(originalEvent);

		String location = originalEvent.getLocation();

		String description = originalEvent.getDescription();

		// Lines come in a fixed order: title, start, end, all-day, repeat, location, description.
		// Each label is followed by its value, or by an empty string when the value is missing.
		eventDetail.append(
				LanguageManager.CALENDAR_LIST_PANEL_TITLE_DETAIL
						+ putStringValue(title) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_START_DETAIL
						+ putStringValue(dtStart) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_END_DETAIL
						+ putStringValue(dtEnd) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_ALL_DAY_DETAIL
						+ putBooleanValue(isAllDay) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_REPEAT_DETAIL
						+ putRepeatValue(repeatType) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_LOCATION_DETAIL
						+ putStringValue(location) + "\n")
				.append(LanguageManager.CALENDAR_LIST_PANEL_DESCRIPTION_DETAIL
						+ putStringValue(description) + "\n");

		List<CalendarStruct.Reminder> reminders = originalEvent.getReminderList();
		// Adds one line per reminder, in list order; no lines are added when the list is null or
		// empty.
		if (reminders != null && reminders.size() > 0) {
			for (CalendarStruct.Reminder reminder : reminders) {
				int minutes = reminder.getMinutes();
				eventDetail
						.append(LanguageManager.CALENDAR_LIST_PANEL_REMINDER_DETAIL
								+ putReminderValue(minutes) + "\n");
			}
		}

		eventDetails.setText(eventDetail.toString());

		// Built once from the widget's current font at 5/4 of its height, using integer division:
		// 9 gives 45 / 4 = 11, and 10 gives 12. It is reused until the widget is disposed.
		if (detailsFont == null) {
			FontData data = eventDetails.getFont().getFontData()[0];
			detailsFont = new Font(eventDetails.getDisplay(), data.getName(),
					data.getHeight() * 5 / 4, data.getStyle());
		}
		Font font = detailsFont;
		StyleRange[] styleRanges = { new StyleRange() };
		styleRanges[0].font = font;
		styleRanges[0].fontStyle = SWT.NONE;
		// The range is read after setText, so it spans the whole new text from offset 0 and all of
		// it gets the enlarged font.
		int[] range = { 0, eventDetails.getText().length() };

		eventDetails.setStyleRanges(range, styleRanges);
	}

	/**
	 * Any value that TextUtils.isEmpty reports as empty becomes "".
	 */
	private String putStringValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		return value;
	}

	/**
	 * Only true gives the all-day-true text; false and null both give the false text.
	 */
	private String putBooleanValue(Boolean value) {
		if (value != null && value == true) {
			return LanguageManager.CALENDAR_LIST_ALL_DAY_TRUE;
		} else
			return LanguageManager.CALENDAR_LIST_ALL_DAY_FALSE;
	}

	/**
	 * Zero gives the no-reminder text; any other count has the minutes suffix appended directly,
	 * so 15 gives "15" followed by that suffix.
	 */
	private String putReminderValue(int reminder) {
		if (reminder == 0) {
			return LanguageManager.CALENDAR_LIST_PANEL_NO_REMINDER;
		} else
			return reminder + LanguageManager.CALENDAR_LIST_PANEL_MINUTES;
	}

	/**
	 * The value is used as the array index, so 4 gives REPEAT[4], while 0, 9 or -1 fall to
	 * REPEAT[0].
	 */
	private String putRepeatValue(int repeat) {
		switch (repeat) {
		case REPEATS_DAILY:
			return CalendarUtils.REPEAT[REPEATS_DAILY];
		case REPEATS_EVERY_WEEKDAY:
			return CalendarUtils.REPEAT[REPEATS_EVERY_WEEKDAY];
		case REPEATS_WEEKLY_ON_DAY:
			return CalendarUtils.REPEAT[REPEATS_WEEKLY_ON_DAY];
		case REPEATS_MONTHLY_ON_DAY_COUNT:
			return CalendarUtils.REPEAT[REPEATS_MONTHLY_ON_DAY_COUNT];
		case REPEATS_MONTHLY_ON_DAY:
			return CalendarUtils.REPEAT[REPEATS_MONTHLY_ON_DAY];
		case REPEATS_YEARLY:
			return CalendarUtils.REPEAT[REPEATS_YEARLY];
		case REPEATS_CUSTOM:
			return CalendarUtils.REPEAT[REPEATS_CUSTOM];
		default:
			return CalendarUtils.REPEAT[DOES_NOT_REPEAT];
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * When rows are selected, Delete removes each selected event through EventModifyHelper,
	 * passing its id, start, end and the shell. It then reloads the month from mStartTime, which
	 * rebuilds the rows and clears the details. Other keys are ignored.
	 */
	public void keyReleased(KeyEvent ke) {
		if ((viewer.getTable().getSelectionCount() > 0)
				&& (ke.keyCode == SWT.DEL)) {
			// The selection is captured before any deletion, because the reload afterwards
			// replaces mEvents.
			List<IEvent> events = getSelection();
			for (IEvent event : events) {
				MyEvent e = (MyEvent) event;
				EventModifyHelper.actionDel(e.getEventId(), e.event.getDtStart(),
						e.event.getDtEnd(), getShell());
			}
			refresh(mStartTime);
			return;
		}

	}

	public void deselectAll() {

	}

	/**
	 * 获取视图中选择的事件
	 * 
	 * @return 事件
	 */
	public List<IEvent> getSelection() {
		List<IEvent> rtEvents = new ArrayList<IEvent>();
		int[] selectedItems = viewer.getTable().getSelectionIndices();
		if (selectedItems != null && mEvents != null) {
			for (int index : selectedItems) {
				// Indices at or past the end of mEvents are skipped; the list is empty when
				// nothing is selected or no events are loaded.
				if (index < mEvents.length) {
					rtEvents.add(mEvents[index]);
				}
			}
			return rtEvents;
		} else {
			return rtEvents;
		}
	}

	/**
	 * 刷新日历
	 * 
	 * @param date
	 *            指定的日期时间戳
	 */
	public void refresh(long date) {
		loadData(date);
	}

	/**
	 * 释放与此视图有关的资源
	 */
	public void release() {
		// Disposing the panel fires the dispose listeners, which free the caption and details
		// fonts.
		dispose();
	}

	public void selectAll() {

	}

	public void setListener(IViewEventsListener listener) {
		this.listener = listener;

	}

	@Override
	public Long getSelectedStart() {
		return null;
	}

	@Override
	public Long getSelectedEnd() {
		return null;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseDown(MouseEvent event) {
		// A click on a row's check image toggles only that row and leaves other checked rows
		// selected. Of the columns whose image bounds hold the point, only column 0 acts; clicks
		// elsewhere in a row are left to the table's own selection.
		if (event.widget == viewer.getTable()) {
			Table table = viewer.getTable();
			Point pt = new Point(event.x, event.y);
			TableItem item = table.getItem(pt);
			// 如果没有选择项
			if (item == null) {
				return;
			}
			final Image check = Res.image("icon_checked.png");
			final Image uncheck = Res.image("icon_uncheck.png");
			for (int i = 0; i < table.getColumnCount(); i++) {
				Rectangle rect = item.getImageBounds(i);
				if (rect.contains(pt)) {
					int itemIndex = table.indexOf(item);
					if (i == 0) {
						if(item.getImage(0) == check){
							item.setImage(0, uncheck);
							// Deselected here because table.select below only adds to the
							// selection and never removes rows from it.
							table.deselect(itemIndex);
						}else{
							item.setImage(0, check);
						}
						
						// Rebuilds the selection from the images: if rows 0 and 2 show the checked
						// image, rows 0 and 2 are selected.
						final TableItem[] items = table.getItems();
						List<Integer> selections = new ArrayList<Integer>();
						for (int j = 0; j < items.length; j++) {
							if (items[j].getImage(0) == check) {
								selections.add(j);
							}
						}
						int size = selections.size();
						int[] ses = new int[size];
						for (int j = 0; j < size; j++) {
							ses[j] = selections.get(j);
						}
						table.select(ses);
					}
				}
				// Recomputed on each pass of the column loop, so the header follows any change
				// made in column 0.
				setCheckColumnImage();
			}
			return;
		} else {
			return;
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {

	}
	
	/**
	 * Checks and selects every row and shows their count, so twelve rows give "12 " followed by
	 * the multi-selection text; the caller has already set the header image.
	 */
	private void handleSelectAll(){
		final Image check = Res.image("icon_checked.png");
		Table table = viewer.getTable();
		TableItem[] items = table.getItems();
		for(TableItem item : items){
			item.setImage(0, check);
		}
		table.selectAll();
		showMultiText(table.getItemCount());
	}
	
	/**
	 * Unchecks and deselects every row and empties the details; the caller sets the header image.
	 */
	private void handleSelectNone(){
		final Image uncheck = Res.image("icon_uncheck.png");
		Table table = viewer.getTable();
		TableItem[] items = table.getItems();
		for(TableItem item : items){
			item.setImage(0, uncheck);
		}
		table.deselectAll();
		eventDetails.setText("");
	}
	
	private void setCheckColumnImage(){
		Table table = viewer.getTable();
		int selections = table.getSelectionCount();
		int count = table.getItemCount();
		// The header shows check-all only when every row is selected and there is at least one
		// row: 5 of 5 gives check-all, while 4 of 5 or an empty month gives check-none.
		if(selections == count && count != 0){
			checkLabel.setImage(checkAll);
		}else{
			checkLabel.setImage(checkNone);
		}
	}
	
	/**
	 * The count is written first, so the enlarged font applied afterwards covers the whole
	 * message.
	 */
	private void showMultiText(int count) {
		eventDetails.setText(count
				+ " "
				+ LanguageManager.CALENDAR_MULTI_SELECTION_DESC);
		setTextFont();
	}
	
	/**
	 * Uses the same detailsFont and the same whole-text style range as showEventDetails.
	 */
	private void setTextFont() {
		if (detailsFont == null) {
			FontData data = eventDetails.getFont().getFontData()[0];
			detailsFont = new Font(eventDetails.getDisplay(), data.getName(),
					data.getHeight() * 5 / 4, data.getStyle());
		}
		Font font = detailsFont;
		StyleRange[] styleRanges = { new StyleRange() };
		styleRanges[0].font = font;
		styleRanges[0].fontStyle = SWT.NONE;
		int[] range = { 0, eventDetails.getText().length() };

		eventDetails.setStyleRanges(range, styleRanges);
	}
}
