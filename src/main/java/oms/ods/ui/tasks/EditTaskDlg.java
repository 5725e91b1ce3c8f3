/*
 * A JFace dialog that creates a new task or edits a stored one. The mode, window title and task id
 * are set by the createContact or editTask factory before the dialog opens. createDialogArea
 * builds the form and calls initData, which fills in labels and choices and, when editing, loads
 * the task through TasksOperator. Pressing OK runs confirmTheContent to validate the form, then
 * operateContent builds a TaskStruct and adds or updates it, and any failure keeps the dialog
 * open. The chosen start and end times live only as text on their two buttons, which
 * showCalendar's picker rewrites and operateContent parses back.
 */
package oms.ods.ui.tasks;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oms.android.vdata.calendar.CalendarStruct;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools;
import oms.ods.syncml.datastore.tasks.TasksOperator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditTaskDlg extends Dialog {

	/**
	 * Mode flags read by handleOk and initData; any other value, such as the 0 set after a failed
	 * load, makes OK do nothing.
	 */
	private static final int STATE_CREATE = 0x01;
	private static final int STATE_EDIT = 0x02;

	/**
	 * These caps are enforced twice: by setTextLimit on the title and note fields, and again by
	 * confirmTheContent.
	 */
	private static final int DEFAULT_TITLE_LIMIT_SIZE = 512;
	private static final int DEFAULT_LIMIT_SIZE = 10000;
	
	/**
	 * Status combo indices (0 unfinished, 1 finished) on one side and the state values stored in
	 * the task on the other; operateContent maps the first onto the second.
	 */
	private static final int ODS_TASK_UNFINISHED = 0x00;
	private static final int ODS_TASK_FINISHED = 0x01;
	
	private static final int ANDROID_TASK_UNFINISHED = 0x00;
	private static final int ANDROID_TASK_FINISHED = 0x01;

	private int mState;
	private int mTaskId;

	/**
	 * Task loaded in edit mode; operateContent copies its reminder, alarm and creation time into
	 * the updated record, since the form has no fields for them.
	 */
	private CalendarStruct.TaskStruct taskFromDevice;

	private String windowTitle;

	/**
	 * Set only by handleOk in create mode; operateContent reads it to choose add over update.
	 */
	private boolean mNewTask;

	private Label labelTitle;
	private Text textTitle;
    private Label labelStart;
    private Button btnStart;
    private Label labelEnd;
    private Button btnEnd;
	private Label labelPriority;
	private Combo comboPriority;
	private Label labelStatus;
	private Combo comboStatus;
	private Label labelNote;
	private Text textNote;

	private Composite comp;

	/**
	 * Custom button id passed to createButton and matched again in buttonPressed.
	 */
	private static final int RESET_ID = 22;
	private static final String TAG = "EditTaskDlg";

	protected EditTaskDlg(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// windowTitle must already be set by a factory method, because JFace calls configureShell
		// while it creates the shell during open.
		shell.setText(windowTitle);
	}

	@Override
	protected int getShellStyle() {
		// Adds a maximize box to the default dialog trim.
		return super.getShellStyle() | SWT.MAX;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area already carries a GridLayout, so it is reused and widened to four
		// columns: each row holds either one label with a field spanning three columns, or two
		// label and field pairs side by side (start and end, priority and status).
		comp = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 4;
		layout.marginHeight = 9;
		layout.marginLeft = 20;
		layout.marginRight = 20;

		labelTitle = new Label(comp, SWT.NONE);
		GridData data = new GridData();
		labelTitle.setLayoutData(data);

		textTitle = new Text(comp, SWT.BORDER | SWT.SINGLE);
		textTitle.setTextLimit(DEFAULT_TITLE_LIMIT_SIZE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		textTitle.setLayoutData(data);
		
		labelStart = new Label(comp, SWT.NONE);
		data = new GridData();
		labelStart.setLayoutData(data);
		btnStart = new Button(comp, SWT.PUSH);
		data = new GridData(GridData.FILL_HORIZONTAL);
		btnStart.setLayoutData(data);
		// Each time button opens its own picker, which writes the chosen time back into that same
		// button's text.
		btnStart.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showCalendar(btnStart);				
			}
		});
		
		labelEnd = new Label(comp, SWT.NONE);
		data = new GridData();
		labelEnd.setLayoutData(data);
		btnEnd = new Button(comp, SWT.PUSH);
		data = new GridData(GridData.FILL_HORIZONTAL);
		btnEnd.setLayoutData(data);
		btnEnd.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showCalendar(btnEnd);				
			}
		});

		labelPriority = new Label(comp, SWT.NONE);
		data = new GridData();
		labelPriority.setLayoutData(data);
		comboPriority = new Combo(comp, SWT.PUSH);
		data = new GridData(GridData.FILL_HORIZONTAL);
		comboPriority.setLayoutData(data);

		labelStatus = new Label(comp, SWT.NONE);
		data = new GridData();
		labelStatus.setLayoutData(data);
		comboStatus = new Combo(comp, SWT.PUSH);
		data = new GridData(GridData.FILL_HORIZONTAL);
		comboStatus.setLayoutData(data);

		labelNote = new Label(comp, SWT.NONE);
		data = new GridData();
		labelStatus.setLayoutData(data);

		textNote = new Text(comp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		textNote.setTextLimit(DEFAULT_LIMIT_SIZE);
		// The note field prefers 100 pixels of height and grows in both directions when the dialog
		// is resized.
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		data.horizontalSpan = 3;
		data.heightHint = 100;
		textNote.setLayoutData(data);

		// initData touches every widget built above, so this call must stay after them.
		initData();
		return comp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, LanguageManager.TASK_OK, true);
		createButton(parent, CANCEL, LanguageManager.TASK_CANCEL, false);
		// buttonPressed clears the form for the reset button and leaves the dialog open.
		createButton(parent, RESET_ID, LanguageManager.TASK_RESET_ALL, false);
	}

	/**
	 * Restores the state of a new task: empty text, times from now and from an hour ahead, status
	 * unfinished, and priority index 1 (normal).
	 */
	private void resetData() {
		textTitle.setText("");
		textNote.setText("");
		btnStart.setText(getDefaultStartDateTime());
		btnEnd.setText(getDefaultEndDateTime());
		comboStatus.select(0);
		comboPriority.select(1);
	}

	/**
	 * Returns true only when the form passed validation and was stored; otherwise buttonPressed
	 * keeps the dialog open.
	 */
	private boolean handleOk() {
		switch (mState) {
		case STATE_CREATE:
			mNewTask = true;
			return createTask();
		case STATE_EDIT:
			return editTask();
		default:
			return false;
		}
	}

	/**
	 * editTask and createTask both validate and then save; operateContent tells them apart through
	 * mNewTask.
	 */
	private boolean editTask() {
		if(!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}

	private boolean createTask() {
		if(!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case OK:
			// A failed OK returns before super.buttonPressed, so the dialog neither closes nor
			// reports OK.
			if (!handleOk()) {
				return;
			}
			break;
		case RESET_ID:
			resetData();
			break;
		default:
			break;
		}
		// For OK, JFace closes the dialog with the OK return code; for the reset id its base
		// handler does nothing, so the dialog stays open.
		super.buttonPressed(buttonId);
	}

	private void initData() {

		labelTitle.setText(LanguageManager.TASK_TITLE);
		labelStart.setText(LanguageManager.TASK_START_TIME);
		labelEnd.setText(LanguageManager.TASK_END_TIME);
		labelPriority.setText(LanguageManager.TASK_PRIORITY);
		labelStatus.setText(LanguageManager.TASK_COMPLETE_STATUS);
		labelNote.setText(LanguageManager.TASK_NOTES);
		
		btnStart.setToolTipText(LanguageManager.TASK_CHOOSE_START_TIME_TOOLTIP);
		btnEnd.setToolTipText(LanguageManager.TASK_CHOOSE_END_TIME_TOOLTIP);
		comboPriority.setToolTipText(LanguageManager.TASK_CHOOSE_PRIORITY_TOOLTIP);
		comboStatus.setToolTipText(LanguageManager.TASK_CHOOSE_STATUS_TOOLTIP);

		// The item order defines the stored values, because priority is saved as the selection
		// index: low, normal and high become 0, 1 and 2.
		comboPriority.setItems(new String[] { LanguageManager.TASK_PRIORITY_LOW, LanguageManager.TASK_PRIORITY_NORMAL,
				LanguageManager.TASK_PRIORITY_HIGH });
		comboPriority.select(1);
		// Status items follow the index order of the ODS_TASK constants.
		comboStatus
				.setItems(new String[] { LanguageManager.TASK_COMPLETE_STATUS_UNFINISHED, LanguageManager.TASK_COMPLETE_STATUS_FINISHED });
		comboStatus.select(0);

		if (mState == STATE_EDIT) {
			try {
				// A SQLException leaves the fields blank with the default times, and OK saves
				// nothing.
				taskFromDevice = TasksOperator.instance().load(mTaskId);

				if (taskFromDevice != null) {
					textTitle.setText(taskFromDevice.getTitle());
					if (taskFromDevice.getNotes() != null) {
						textNote.setText(taskFromDevice.getNotes());
					}

					long start = taskFromDevice.getDueStart();
					long end = taskFromDevice.getDueEnd();
					
					// a value of 0 means no time is set
					if (start != 0L) {
						// Shown as year-month-day, a space, then hour:minute, which is the layout
						// showCalendar splits on space, dash and colon.
						btnStart.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(start)));
					} else {
						btnStart.setText(LanguageManager.TASK_NO_TIME);
					}

					if (end != 0L) {
						btnEnd.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(end)));
					} else {
						btnEnd.setText(LanguageManager.TASK_NO_TIME);
					}

					// The stored state and priority are used directly as combo indices, matching
					// the item orders set above.
					comboStatus.select(taskFromDevice.getState());
					comboPriority.select(taskFromDevice.getPriority());
				}
			} catch (SQLException e) {
				e.printStackTrace();
				btnStart.setText(getDefaultStartDateTime());
				btnEnd.setText(getDefaultEndDateTime());
				mState = 0;
			}
		}  else {
			btnStart.setText(getDefaultStartDateTime());
			btnEnd.setText(getDefaultEndDateTime());
		}
	}

	/**
	 * Sets the fields that configureShell and initData read, so the dialog must be built through
	 * here before open is called.
	 */
	public static EditTaskDlg createContact(Shell shell) {

		EditTaskDlg dialog = new EditTaskDlg(shell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.TASK_WINDOW_TITLE_NEW;
		return dialog;
	}

	/**
	 * Edit mode also records taskId, which initData loads and operateContent later updates.
	 */
	public static EditTaskDlg editTask(Shell shell, int taskId) {
		EditTaskDlg dialog = new EditTaskDlg(shell);
		dialog.mState = STATE_EDIT;
		dialog.windowTitle = LanguageManager.TASK_WINDOW_TITLE_EDIT;
		dialog.mTaskId = taskId;
		return dialog;
	}

	/**
	 * Checks the fields in display order and stops at the first problem, showing a warning and
	 * focusing that field; an empty priority or status fails without any message.
	 */
	private boolean confirmTheContent() {
		String temp;
		long start, end;

		temp = textTitle.getText().trim();
		if(temp.length() > DEFAULT_TITLE_LIMIT_SIZE) {
			showMessageDialog(LanguageManager.TASK_ERROR_TITLE_OUT_OF_LENGTH);
			textTitle.setFocus();
			textTitle.selectAll();
			return false;
		} 
		
		temp = btnStart.getText().trim();
		if(temp == null || temp.isEmpty()) {
			showMessageDialog(LanguageManager.TASK_ERROR_TIME_FORMAT);
			btnStart.setFocus();
			return false;
		} 
		
		temp = btnEnd.getText().trim();
		if(temp == null || temp.isEmpty()) {
			showMessageDialog(LanguageManager.TASK_ERROR_TIME_FORMAT);
			btnEnd.setFocus();
			return false;
		} 

		// A no-time label counts as 0. So a task with no start and a set end passes, while a set
		// start with no end gives start > 0 == end and is rejected.
		start = 0;
		end = 0;

		String date = btnStart.getText().trim();
		if (!isNoTime(date)) {
			start = Tools.DateTime.getDateTime(date);
		}

		date = btnEnd.getText().trim();
		if (!isNoTime(date)) {
			end = Tools.DateTime.getDateTime(date);
		}

		if (start > end) {
			showMessageDialog(LanguageManager.TASK_ERROR_ENDTIME);
			btnEnd.setFocus();
			return false;
		} 
		
		
		temp = comboPriority.getText().trim();
		if(temp == null || temp.isEmpty()) {
			comboPriority.setFocus();
			return false;
		}
		temp = comboStatus.getText().trim();
		if(temp == null || temp.isEmpty()) {
			comboStatus.setFocus();
			return false;
		}
		
		temp = textNote.getText().trim();
		if(temp.length() > DEFAULT_LIMIT_SIZE) {
			showMessageDialog(LanguageManager.TASK_ERROR_OUT_OF_LENGTH);
			textNote.setFocus();
			textNote.selectAll();
			return false;
		} 
		
		return true;
	}
	
	/**
	 * The pattern ends in a space. confirmTheContent trims before parsing, and String.split in
	 * showCalendar drops the empty trailing piece.
	 */
	private String getDefaultStartDateTime(){
		String defaultStartDateTime = null;
		Date date=new Date();//取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
		defaultStartDateTime = sdf.format(date);
		
		return defaultStartDateTime;
	}
	
	private String getDefaultEndDateTime(){
		String defaultEndDateTime = null;
		// Adding 3600 * 1000 ms puts the default end one hour after the current time.
		Date date=new Date(System.currentTimeMillis()+3600*1000);//取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
		defaultEndDateTime = sdf.format(date);
		
		return defaultEndDateTime;
	}
	
	private void showMessageDialog(String message) {
		Image logo = null;
		// A modal warning with a single OK button; open blocks until the user dismisses it.
		MessageDialog dialog = new MessageDialog(comp.getShell(),
				LanguageManager.TASK, logo, message, MessageDialog.WARNING,
				new String[] { LanguageManager.TASK_OK }, 0);
		dialog.open();
	}
	
	private void showCalendar(final Button btn) {
		// A separate application-modal shell. Its open at the end returns at once, so the chosen
		// time reaches btn only through the OK listener.
		final Shell dialog =new Shell(comp.getShell(),SWT.DIALOG_TRIM  | SWT.APPLICATION_MODAL);
		if(btn.equals(btnStart)) {
			dialog.setText(LanguageManager.TASK_START_TIME);
		} else {
			dialog.setText(LanguageManager.TASK_END_TIME);
		}
		
		GridLayout layout = new GridLayout(3, false);  
		layout.marginLeft = 10;
		layout.marginRight = 10;
		dialog.setLayout(layout); 
		final DateTime calendar = new DateTime (dialog, SWT.CALENDAR | SWT.BORDER);
	    final DateTime time = new DateTime (dialog, SWT.TIME | SWT.SHORT);
	    
	    String text = btn.getText();
	    String defaultStart = getDefaultStartDateTime();
	    String defaultEnd = getDefaultEndDateTime();
	    
	    String tempText = "";
	    // A button showing the no-time label has nothing to parse, so the picker starts at now for
	    // the start button or an hour ahead for the end button.
	    if(text==null||LanguageManager.TASK_NO_TIME.equals(text)) {
	    	if(btn.equals(btnStart)) {
	    		tempText = defaultStart;
	    	} else {
	    		tempText = defaultEnd;
	    	}
	    } else {
	    	tempText = text;
	    }
	    
	    // The parsing expects a date, a space, then hour:minute, with dashes inside the date. The
	    // month is lowered by one because DateTime counts months from 0, so a text month of 05
	    // becomes setDate month 4.
	    String[] dateAndTime = tempText.split(" ");
	    String date = dateAndTime[0];
	    String[] day = date.split("-");
	    String hour = dateAndTime[1];
	    String[] minutes = hour.split(":");
	    
	    calendar.setDate(Integer.parseInt(day[0]),Integer.parseInt(day[1])-1,Integer.parseInt(day[2]));
	  time.setTime(Integer.parseInt(minutes[0]), Integer.parseInt(minutes[1]), 0);
	  
	  // The two empty labels take the third cell of the first row and the first cell of the
	  // second, which places OK under the time control.
	  new Label(dialog, SWT.NONE);
	  new Label(dialog, SWT.NONE);
	    Button ok = new Button(dialog,SWT.PUSH);
	    ok.setText(LanguageManager.TASK_OK);
	    ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	    ok.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only minutes are zero-padded: hour 9 with minute 5 becomes "9:05", and month 3
				// stays "3". confirmTheContent and operateContent later parse this text.
				String startDate = calendar.getYear()+"-"
									+(calendar.getMonth()+1)+"-"+calendar.getDay()
									+" "+time.getHours()+":"
								    +(time.getMinutes() < 10 ? "0" : "")+time.getMinutes()+"";
				btn.setText(startDate);
				dialog.close();
			}
		});
	    
	    // Centers the picker horizontally by the parent shell's width and vertically by the dialog
	    // area's height.
	    dialog.setLocation(Display.getCurrent().getClientArea().width/2 - comp.getShell().getSize().x/2, Display.getCurrent().getClientArea().height /2 - comp.getSize().y/2); 
	    dialog.setDefaultButton(ok);
		dialog.pack();
		dialog.open();
	}

	private boolean operateContent() {

		// The record is built fresh from the form; fields the form lacks are carried over further
		// down, and only for edits.
		CalendarStruct.TaskStruct task = new CalendarStruct.TaskStruct();
		task.setTitle(textTitle.getText());
		task.setNotes(textNote.getText());

		String start = btnStart.getText();
		String end = btnEnd.getText();
		// The no-time label is stored as 0, the same marker initData reads back as no time.
		if (!isNoTime(start)) {
			task.setDueStart(Tools.DateTime.getDateTime(start));
		} else {
			task.setDueStart(0L);
		}
		if (!isNoTime(end)) {
			task.setDueEnd(Tools.DateTime.getDateTime(end));
		} else {
			task.setDueEnd(0L);
		}

		task.setPriority(comboPriority.getSelectionIndex());
		// Any status index other than 0 or 1, such as -1 when nothing is selected, is saved as
		// unfinished.
		switch (comboStatus.getSelectionIndex()) {
		case ODS_TASK_UNFINISHED:
			task.setState(ANDROID_TASK_UNFINISHED);
			break;
		case ODS_TASK_FINISHED:
			task.setState(ANDROID_TASK_FINISHED);
			break;
		default:
			task.setState(ANDROID_TASK_UNFINISHED);
			break;
		}

		try {
			// mNewTask is set only in handleOk's create branch, so edits take the update path.
			if (mNewTask) {
				task.setCreated(new Date().getTime());
				TasksOperator.instance().add(task);
			} else {
				if (taskFromDevice != null) {
					task.setReminder(taskFromDevice.getReminder());
					task.setAlarm(taskFromDevice.getAlarm());
					task.setCreated(taskFromDevice.getCreated());
				}
				task.setModified(new Date().getTime());
				TasksOperator.instance().update(mTaskId, task);
			}
		} catch (SQLException e) {
			// A database failure returns false, which keeps the dialog open with the user's input
			// intact.
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Exact match against the localized no-time label, so a time text is either this label or
	 * something handed to Tools.DateTime.getDateTime.
	 */
	private boolean isNoTime(String str) {
		return str.equals(LanguageManager.TASK_NO_TIME );
	}
}
