/*
 * Shows stored tasks in a four-column SWT table, with a styled text pane that gives details of the
 * selection and toolbar panels whose buttons come back through action as sync, delete, edit or
 * create. The check images in column 0 and the table selection are kept in step by widgetSelected,
 * mouseDown and the header check label, and each of those paths ends by updating the header image
 * or the toolbar state. taskArray holds the tasks from the last load in table order, so selection
 * indices are turned into task ids through it. Deletion runs on a worker thread, and its reload is
 * posted back to the display thread.
 */
package oms.ods.ui.tasks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.calendar.CalendarStruct;
import oms.android.vdata.calendar.CalendarStruct.TaskStruct;
import oms.ods.OdsLog;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.tasks.TasksOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.OperationProgress;
import oms.ods.ui.SyncLogDialog;
import oms.ods.ui.SyncLogsData;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Listens to its own table for selection, key and mouse events, and to the action and middle
 * panels for toolbar actions.
 */
public class TasksViewer implements SelectionListener, ISourceToolBarListener, KeyListener, MouseListener{
    
    /**
     * Log tag passed to OdsLog.d.
     */
    final static String TAG = "TasksViewer";
    
    /**
     * Column indices used by the label provider; they match the order in which buildAndLayoutTable
     * creates the four TableColumns.
     */
    private final static int COLUMN_CHECK = 0;
    private final static int COLUMN_TITLE = 1;
    private final static int COLUMN_START_TIME = 2;
    private final static int COLUMN_END_TIME = 3;
    
    private TableViewer viewer;
    /**
     * Created lazily by setTextFont on first use and disposed together with the details widget.
     */
    private StyledText taskDetails = null;
    private Font detailsFont = null;

    private TaskActionPanel actionPanel;
    private TaskMiddlePanel middlePanel;
    
    private CLabel checkLabel;
    
    /**
     * Rows of the table are this array in order, because the content provider returns the input
     * array as is, so table index i is taskArray[i]; replaced on each successful loadData.
     */
    private CalendarStruct.TaskStruct[] taskArray;
    
    /**
     * Collects the outcome of one sync for the log dialog; created in handleSync and set back to
     * null once that dialog returns.
     */
    private SyncLogsData mSyncLog;
    
    /**
     * The order of steps matters: the columns must exist before the providers are attached, and
     * setHeaderListener must run before loadData because loadData ends in setCheckColumnImage,
     * which uses checkLabel.
     */
    public TasksViewer(StyledText details, Table listPanel,
            TaskActionPanel actionPanel, TaskMiddlePanel middlePanel, TaskTableHeader taskTableHeader) {       
        
        taskDetails = details;
        
        this.actionPanel = actionPanel;
        this.middlePanel = middlePanel;
        this.actionPanel.setListener(this);
        this.middlePanel.setListener(this);
               
        viewer = buildAndLayoutTable(listPanel);
        attachContentProvider(viewer);
        attachLabelProvider(viewer);
        listPanel.addSelectionListener(this);
        listPanel.addKeyListener(this);
        listPanel.addMouseListener(this);
        
        setHeaderListener(taskTableHeader);
        
        loadData();
        
        setTableListeners(viewer);
        
        // Right after a load nothing is selected, so delete and edit (buttons 2 and 3) start
        // disabled.
        updateToolBarStatus();
    }
    
    /**
     * The label's current image is the toggle state: showing check-all means every row is
     * selected, so a click clears the selection, and otherwise a click selects all rows.
     */
    private void setHeaderListener(TaskTableHeader taskTableHeader) {
        checkLabel = taskTableHeader.checkLabel;
        final Image checkAll = Res.image("column_check_all.png");
        final Image checkNone = Res.image("column_check_none.png");
        checkLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // mouseUp still arrives when the button is released outside the label after
                // pressing on it, so the client-area test drops such releases.
                Point mousePoint = new Point(e.x, e.y);
                Rectangle area = checkLabel.getClientArea();
                if (area.contains(mousePoint)) {
                    if (checkLabel.getImage().equals(checkAll)) {
                        checkLabel.setImage(checkNone);
                        handleSelectNone();
                    } else {
                        checkLabel.setImage(checkAll);
                        handleSelectAll();
                    }
                }
            }
        });
        
    }
    
    /**
     * Posts the reload to the display thread, because deleteItems calls this from a worker thread
     * and SWT widgets may only be touched on the display thread.
     */
    private void refresh() {
        viewer.getTable().getDisplay().asyncExec(new Runnable() {
            
            public void run() {
                loadData();
                updateToolBarStatus();
            }
        });
    }
    
    private void setTableListeners(TableViewer viewer)
    {   
        Table table = viewer.getTable();
        table.addListener(SWT.MeasureItem, new Listener(){

            public void handleEvent(Event event) {
                // Gives each row a fixed height of 24 pixels, whatever its content.
                event.height = 24;
            }}
        );
    }
    
    /**
     * Reloads every task and clears the details pane; the new rows get the unchecked icon from the
     * label provider. On SQLException the stack trace is printed and the previous array and table
     * input are kept.
     */
    private void loadData() {
        try {
            taskArray = TasksOperator.instance().loadAll();
            viewer.setInput(taskArray);
            taskDetails.setText("");
            setCheckColumnImage();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    private void attachLabelProvider(TableViewer viewer)
    {
        ITableLabelProvider labelProvider = new ITableLabelProvider()
        {
            
            // Column 0 always starts with the unchecked icon; the checked look is set later and
            // directly on TableItems by the selection and mouse handlers.
            public Image getColumnImage(Object element, int columnIndex) {
                
                Image image = null;
                
                switch (columnIndex) {
                case COLUMN_CHECK:
                    image = Res.image("icon_uncheck.png");
                    break;
                default:
                    break;
                }
                
                return image;
            }

            public String getColumnText(Object element, int columnIndex) {
                String text = null;
                
                switch (columnIndex) {
                case COLUMN_CHECK:
                    text = null;
                    break;
                case COLUMN_TITLE:
                    // The title goes through TaskUtils.getTaskTitle here and in showTaskDetails,
                    // so both show the same text.
                    text = TaskUtils.getTaskTitle(((TaskStruct)element).getTitle());
                    break;
                case COLUMN_START_TIME:    
                    // The list columns use the time-zone aware formatter, while the details pane
                    // uses Tools.DateTime.getDateTime.
                    text = Tools.DateTime.getDateTimeByTimeZone(((TaskStruct)element).getDueStart());
                    break;
                case COLUMN_END_TIME:
                    text = Tools.DateTime.getDateTimeByTimeZone(((TaskStruct)element).getDueEnd());
                    break;
                default:
                    // Any column beyond the four known ones shows the invalid-column text followed
                    // by its index, for example ": 4".
                    text = LanguageManager.TASK_INVALID_COLUMN + ": " + columnIndex;
                }
                
                return text;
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
            
        };
        
        viewer.setLabelProvider(labelProvider);
    }

    private void attachContentProvider(TableViewer viewer)
    {
        IStructuredContentProvider contentProvider = new IStructuredContentProvider() {

            // The input is always the TaskStruct[] that loadData set, so the cast holds and row
            // order equals array order.
            public Object[] getElements(Object inputElement) {
                return (Object[])inputElement;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, 
                    Object oldInput, Object newInput) {
                
            }};
        
        viewer.setContentProvider(contentProvider);
    }
    
    /**
     * Columns are created in the order check, title, start time, end time, which the COLUMN_
     * constants rely on; no widths or headers are set here.
     */
    private TableViewer buildAndLayoutTable(Table table)
    {    
        TableViewer tableViewer = new TableViewer(table);
        
        TableColumn tcCheck = new TableColumn(table, SWT.CENTER);
        
        TableColumn tcTitle = new TableColumn(table, SWT.LEFT);
        
        TableColumn tcStartTime = new TableColumn(table, SWT.LEFT);
        
        TableColumn tcEndTime = new TableColumn(table, SWT.LEFT);
        
        return tableViewer;
    }
    
    /**
     * Button ids 2 and 3 are the same codes that action maps to delete and edit. One selected row
     * enables both, no selection disables both, and two or more rows leave only delete enabled.
     */
    private void updateToolBarStatus() {
        int[] items = viewer.getTable().getSelectionIndices();
        if (items.length == 1) {
            middlePanel.enable(2);
            middlePanel.enable(3);         
        } else if (items.length == 0) {
            middlePanel.disable(2);
            middlePanel.disable(3);     
        } else {
            middlePanel.enable(2);
            middlePanel.disable(3);     
        }
    }
    
    private void handleCreate() {
        Table table = viewer.getTable();
        // After open returns, the list is reloaded so that a newly saved task appears and the
        // selection state is reset.
        EditTaskDlg dialog = EditTaskDlg.createContact(table.getShell());
        dialog.open();
        loadData();
        updateToolBarStatus();
    }
    
    private void handleDelete() {
        // The indices are taken before the confirmation opens and made final so the worker thread
        // can read them.
        final int[] items = viewer.getTable().getSelectionIndices();

        Dialog confirmDlg = new Dialog(viewer.getTable().getShell()){
            protected void createButtonsForButtonBar(Composite parent) {
                // create OK and Cancel buttons by default
                createButton(parent, IDialogConstants.OK_ID, LanguageManager.TASK_DELETE_YES, true);
                createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.TASK_DELETE_NO, false);
            }
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                shell.setText(LanguageManager.TASK_DELETE_CONFIRM);
            }
            protected Control createDialogArea(Composite parent) {
                Composite container = (Composite) super.createDialogArea(parent);
                container.setLayout(new GridLayout(1, false));
                
                Label label = new Label(container, SWT.NONE);
                label.setText(LanguageManager.TASK_DELETE_CONFIRM_TEXT);

                return container;
            }
        };
        
        // JFace returns OK_ID, which is 0, when the confirm button is pressed; cancelling or
        // closing the dialog deletes nothing.
        if (confirmDlg.open() == 0) {
            final OperationProgress op = new OperationProgress(LanguageManager.DELETE_OP);
            op.createWidgets(viewer.getTable().getShell());
            op.open();
            
            // Deletion runs off the display thread so the progress window can update and offer
            // cancel while rows are removed one by one.
            new Thread(new Runnable(){
                public void run() {
                    deleteItems(items, op); 
                }                
            }).start();
        }    
        
    }
    
    /**
     * Sets the progress bar maximum to the number of rows and steps it once per deleted task.
     * Cancel is checked before each delete, so with 3 rows and a cancel after the second, "1/3"
     * and "2/3" are reported and the third task stays. The finally block always closes the
     * progress and reloads, and tasks deleted before an SQLException stay deleted.
     */
    private void deleteItems(int[] items, OperationProgress op) {       
        TasksOperator operator = TasksOperator.instance();
        int count = items.length;
        op.setMaxProgressBar(count);
        op.worked(0);

        try {
            for (int i = 0; i < count; i++) {
                if (op.isCancel()) {
                    break;
                }

                // taskArray still holds the array that was loaded when the rows were selected,
                // because the reload only happens afterwards, through refresh.
                int id = taskArray[items[i]].getId();
                 
                operator.delete(id);

                op.sendSyncMsg(LanguageManager.DELETE_OP + " " + (i + 1) + "/" + count);
                op.worked(i + 1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            op.opEnd();
            refresh();
        }
    }
    
    /**
     * Opens one edit dialog after another, once per selected row, and reloads only once at the
     * end, so taskArray and the indices stay valid while the dialogs run.
     */
    private void handleEdit() {
        
        int[] items = viewer.getTable().getSelectionIndices();
        
        if (items.length > 0) {
            for (int selectedIndex : items) {
                EditTaskDlg dialog = EditTaskDlg.editTask(viewer.getTable().getShell(), taskArray[selectedIndex].getId());
                dialog.open();
            }
           
            loadData();
            updateToolBarStatus();
        } else {
            return;
        }
    }
    
    /**
     * A default selection, such as a double click or Enter, is handled the same way as a plain
     * selection.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }
    
    /**
     * First resets every check icon to unchecked and then checks the selected rows. With several
     * rows the pane shows a count; with one row the task is read again from the store by id, so
     * the pane shows stored values rather than the cached array entry.
     */
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == viewer.getTable()) {
            Table table = viewer.getTable();
            int selectionCount = table.getSelectionCount();
            // A selection event that leaves nothing selected, such as a ctrl-click on the last
            // selected row, behaves like select none.
            if (selectionCount <= 0) {
                handleSelectNone();
                return;
            }
            Image check = Res.image("icon_checked.png");
            Image uncheck = Res.image("icon_uncheck.png");
            for (TableItem item: table.getItems()) {
                item.setImage(0, uncheck);
            }
            if (selectionCount != 1) {
                for (TableItem item: table.getSelection()) {
                    item.setImage(0, check);
                }
                showMultiText(selectionCount);
                updateToolBarStatus();
            } else {
                int index = table.getSelectionIndex();
                if (index < 0) {
                    return;
                }
                table.getItem(index).setImage(0, check);
                TaskStruct task = null;
                try {
                    task = TasksOperator.instance()
                                     .load(taskArray[index].getId());
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                showTaskDetails(task);
                updateToolBarStatus();
            }
            // The header image then shows check-all only if this selection covers every row.
            setCheckColumnImage();
        } else {
            return;
        }
        
    }


    /**
     * Lets a click on a row's check icon toggle that row without dropping the other selected rows.
     * The icon is compared by identity with the image set earlier, and afterwards the table
     * selection is rebuilt from the rows that show the checked icon.
     */
    public void mouseDown(MouseEvent event) {
        if (event.widget == viewer.getTable()) {
            Table table = viewer.getTable();
            Point pt = new Point(event.x, event.y);
            TableItem item = table.getItem(pt);
            if (item == null) return;
            Image check = Res.image("icon_checked.png");
            Image uncheck = Res.image("icon_uncheck.png");
            // Each column's image bounds are tested, but only column 0 gets an image from the
            // label provider, so only a hit in column 0 toggles anything.
            for (int i = 0; i < table.getColumnCount(); i++) {
                Rectangle rect = item.getImageBounds(i);
                if (rect.contains(pt)) {
                    int itemIndex = table.indexOf(item);
                    if (i == 0) {
                        if (item.getImage(0) == check) {
                            // Unchecking also deselects the row. For example, with rows 0 and 2
                            // checked, a click on row 2's icon unchecks it and deselects it, the
                            // rebuild finds [0], and table.select adds row 0 to the selection.
                            table.deselect(itemIndex);
                            item.setImage(0, uncheck);
                        } else {
                            item.setImage(0, check);
                        }
                        TableItem [] items = table.getItems();
                        List <Integer> selections = new ArrayList<Integer>();
                        for (int j = 0; j < items.length; j++) {
                            if (items[j].getImage(0) == check) {
                                selections.add(j);
                            }
                        }
                        int size = selections.size();
                        int [] selectionIndices = new int[size];
                        for (int j = 0; j < size; j++) {
                            selectionIndices[j] = selections.get(j);
                        }
                        table.select(selectionIndices);
                        
                    }
                }
                
                // Runs once per column inside the loop, keeping the header image in line with the
                // selection after a toggle.
                setCheckColumnImage();
            }
        } else {
            return;
        }
        
    }
    
    

    /**
     * Shows check-all only when every row is selected and the table is not empty: 5 of 5 gives
     * check-all, while 0 of 0 or 4 of 5 gives check-none.
     */
    private void setCheckColumnImage() {
        Table table = viewer.getTable();
        
        Image checkAll = Res.image("column_check_all.png");
        Image checkNone = Res.image("column_check_none.png");
        
        int selections = table.getSelectionCount();
        int count = table.getItemCount();
        
        if (selections == count && count != 0) {
            checkLabel.setImage(checkAll);
        } else {
            checkLabel.setImage(checkNone);
        }
    }

    private void showMultiText(int count) {
        // The count comes first, for example "3 " followed by the multi-selection text.
        taskDetails.setText(count + " " + LanguageManager.TASK_MULTI_SELECTION_DESC);
        setTextFont();
    }
    
    /**
     * Rebuilds the pane line by line for one task: title, then start and end time only when they
     * format to non-empty text, notes only when present, then priority and completion state mapped
     * through getPriority and getStatus. A null task leaves the pane empty.
     */
    private void showTaskDetails(TaskStruct task) {
        taskDetails.setText("");
        if (task == null) {
            return;
        }
        
        taskDetails.append(LanguageManager.TASK_TITLE 
            + ":  " + TaskUtils.getTaskTitle(task.getTitle()) + "\n");
        
        String strStartTime = Tools.DateTime.getDateTime(task.getDueStart().longValue());
        if (!StringUtil.isNullOrEmpty(strStartTime)) {
            taskDetails.append(LanguageManager.TASK_START_TIME 
                    + ":  " + strStartTime + "\n");
        }
        
        String strEndTime = Tools.DateTime.getDateTime(task.getDueEnd().longValue());
        if (!StringUtil.isNullOrEmpty(strEndTime)) {
            taskDetails.append(LanguageManager.TASK_END_TIME 
                    + ":  " + strEndTime + "\n");
        }
        
        if (!StringUtil.isNullOrEmpty(task.getNotes())) {
            taskDetails.append(LanguageManager.TASK_NOTES 
                    + ":  " + task.getNotes() + "\n");
        }
        
        // A priority code outside 0 to 2 makes getPriority return null rather than a label.
        if (task.getPriority() != null) {
            try {
                int iPriority = task.getPriority().intValue();
                taskDetails.append(LanguageManager.TASK_PRIORITY  
                        + ":  " + getPriority(iPriority) + "\n");
            } catch (NumberFormatException nfe) {
                OdsLog.d(TAG, "Error:String format to number, the number is " +task.getPriority());
            }
        }
        
        if (task.getState() != null) {
            try {
                int iStatus = task.getState().intValue();
                taskDetails.append(LanguageManager.TASK_COMPLETE_STATUS  
                        + ":  " + getStatus(iStatus));
            } catch (NumberFormatException nfe) {
                OdsLog.d(TAG, "Error:String format to number, the number is " +task.getPriority());
            }
        }
        
        setTextFont();
    }

    /**
     * The larger font is derived once from the widget's current font at 5/4 of its height, using
     * integer maths, so a height of 9 gives 45/4 = 11. It is then reused and disposed when the
     * widget is disposed.
     */
    private void setTextFont() {
        FontData data = taskDetails.getFont().getFontData()[0];
        if (detailsFont == null) {
            detailsFont = new Font(taskDetails.getDisplay(),data.getName(), data.getHeight() * 5/4, data.getStyle());
            taskDetails.addListener(SWT.Dispose, new Listener() {
                public void handleEvent(Event event) {
                    detailsFont.dispose();
                }
            });
        }
        
        StyleRange[] styles = new StyleRange[1];
        styles[0] = new StyleRange();
        styles[0].font = detailsFont;
        styles[0].fontStyle = SWT.NORMAL;
        // The single range covers the whole current text from 0, so this must run after the text
        // is complete, which is why both callers call it last.
        int[] rangeBounds = {0, taskDetails.getText().length()};
        taskDetails.setStyleRanges(rangeBounds, styles);
    }

    /**
     * Completion state 0 maps to unfinished and 1 to finished; any other value gives null.
     */
    private String getStatus(int iStatus) {
        String strStatus = null;
        switch(iStatus) {
        case 0:
            strStatus = LanguageManager.TASK_COMPLETE_STATUS_UNFINISHED; 
            break;
        case 1:
            strStatus = LanguageManager.TASK_COMPLETE_STATUS_FINISHED;
            break;
        default:
            break;
        }
        return strStatus;
    }
    
    /**
     * Priority 0 maps to low, 1 to normal and 2 to high; any other value gives null.
     */
    private String getPriority(int iPriority) {
        String strPriority = null;
        switch(iPriority) {
        case 0: 
            strPriority = LanguageManager.TASK_PRIORITY_LOW;
            break;
        case 1:
            strPriority = LanguageManager.TASK_PRIORITY_NORMAL;
            break;
        case 2:
            strPriority = LanguageManager.TASK_PRIORITY_HIGH;
            break;
        default:
            break;
        }
        return strPriority;
    }

    @Override
    public void action(int action) {
        switch (action) {
        case 1:
            handleSync();
            break;
        case 2:
            handleDelete();
            break;
        case 3: 
            handleEdit();
            break;
        case 4:
            handleCreate();    
            break;
        default:
            break;
        }
        
    }

    /**
     * Called from the header label. It sets the checked icon on every row, selects all rows and
     * shows the total row count in the details pane.
     */
    protected void handleSelectAll() {
        Image check = Res.image("icon_checked.png");
        Table table = viewer.getTable();
        for (TableItem item: table.getItems()) {
            item.setImage(0, check);
        }
        table.selectAll();
        updateToolBarStatus();
        showMultiText(table.getItemCount());
    }

    /**
     * Used by the header label and by an empty selection. It resets every icon, clears the
     * selection and the pane, and disables delete and edit.
     */
    protected void handleSelectNone() {
        Image uncheck = Res.image("icon_uncheck.png");
        Table table = viewer.getTable();
        for (TableItem item: table.getItems()) {
            item.setImage(0, uncheck);
        }
        table.deselectAll();
        updateToolBarStatus();
        taskDetails.setText("");
    }
    
    /**
     * Starts a sync of the "./tasks" source with a new log object. The completion callback is
     * posted with asyncExec before it touches widgets, reloads the list, records the abort flag
     * and the first result's log id only, and then shows the log dialog.
     */
    private void handleSync() {
        mSyncLog = new SyncLogsData();
        new SyncOperationUI(7).sync(viewer.getTable().getShell(), new String[] {"./tasks"}, 
                new ISyncOperatorListener() {
                    public void syncEnd(final boolean abort, final int selectedType, final List<SyncEndResult> results) {
                        viewer.getTable().getDisplay().asyncExec(new Runnable() {

                            public void run() {
                                loadData();
                                updateToolBarStatus();
                                
                                // The log is new for each sync, so abort only has to be set when
                                // it is true.
                                if (abort) {
                                    mSyncLog.abort = abort;
                                }

                                if (results.size() > 0) {
                                    SyncLogsData.Item item = new SyncLogsData.Item();
                                    item.name = LanguageManager.TASK;
                                    item.logId = results.get(0).logId;
                                    item.selectedType = selectedType;
                                    mSyncLog.items.add(item);
                                }
                                handleSyncLog();
                            }
                        });
                    }
        });
    }

    /**
     * The log is dropped after the dialog returns, so the next sync starts from a fresh
     * SyncLogsData created by handleSync.
     */
    private void handleSyncLog() {
        SyncLogDialog dialog = new SyncLogDialog(viewer.getTable().getShell(), mSyncLog);
        dialog.open();       
        mSyncLog = null;
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    /**
     * The Delete key starts the same confirmed delete as the toolbar, but only while at least one
     * row is selected.
     */
    public void keyReleased(KeyEvent e) {
        int count = viewer.getTable().getSelectionCount();
        if (count > 0) {
            if (e.keyCode == SWT.DEL) {
                handleDelete();
            } 
        }
    }
    
    /**
     * Empty because the listener interface requires it; double clicks arrive as default selection
     * through widgetDefaultSelected.
     */
    public void mouseDoubleClick(MouseEvent arg0) {
    }

    public void mouseUp(MouseEvent e) {
    }
    
}
