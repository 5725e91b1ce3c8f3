/*
 * Drives a notes screen: an SWT table of notes loaded through NotesOperator, a styled-text pane
 * that shows the one selected note, a header check label, and two toolbar panels whose action
 * codes lead to create, edit, delete and sync. The table selection is the shared state.
 * widgetSelected, mouseDown and the header label each keep the per-row check images, the
 * selection, the header image and the toolbar enablement in step. notesArray holds the last loaded
 * notes in row order, so row indices index straight into it. Create, edit, delete and sync each
 * finish by calling loadData, and deletion runs on a worker thread that returns to the display
 * thread through asyncExec before reloading.
 */
package oms.ods.ui.notes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.pub.Tools;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.notes.NotesOperator;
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
 * Registers itself with both panels and with the table in the constructor. It must be built on the
 * SWT display thread, because construction already loads data into widgets.
 */
public class NotesViewer implements SelectionListener, ISourceToolBarListener,
    KeyListener, MouseListener {

  /**
   * Column indices follow the order of the TableColumns made in buildAndLayoutTable. The check
   * column carries only an image and no text.
   */
  private static final int COLUMN_CHECK = 0;
  private static final int COLUMN_SUMMARY = 1;
  private static final int COLUMN_CREATED_TIME = 2;
  private static final int COLUMN_MODIFIED_TIME = 3;

  private TableViewer viewer;
  private StyledText noteDetails = null;
  private Font detailsFont = null;
  private NotesSyncPanel syncPanel = null;
  private NotesMiddlePanel middlePanel = null;
  private CLabel checkLabel;

  /**
   * Snapshot from the last successful loadData. The content provider returns it unchanged, so a
   * row index from getSelectionIndices is used directly as an index here.
   */
  private NoteStructure[] notesArray;

  /**
   * A new object is made at each sync start, and it is set back to null once the log dialog has
   * been opened.
   */
  private SyncLogsData mSyncLog; // 记录同步日志

  public NotesViewer(StyledText details, Table listPanel,
      NotesSyncPanel syncPanel, NotesMiddlePanel middlePanel,
      NotesTableHeader header) {
    noteDetails = details;
    this.syncPanel = syncPanel;
    this.middlePanel = middlePanel;
    this.syncPanel.setListener(this);
    this.middlePanel.setListener(this);

    // Order matters here. Both providers must be attached before loadData calls setInput.
    // setHeaderListener must run before loadData, because loadData calls setCheckColumnImage,
    // which writes to checkLabel.
    viewer = buildAndLayoutTable(listPanel);
    attachContentProvider(viewer);
    attachLabelProvider(viewer);
    listPanel.addSelectionListener(this);
    listPanel.addKeyListener(this);
    listPanel.addMouseListener(this);
    setHeaderListener(header);
    loadData();
    setTableListeners(viewer);
  }

  private void setHeaderListener(NotesTableHeader header) {
    checkLabel = header.checkLabel;

    // The toggle decides by comparing the label's current image with checkAll. Any other image,
    // including checkNone, leads to select-all.
    final Image checkAll = Res.image("column_check_all.png");
    final Image checkNone = Res.image("column_check_none.png");
    checkLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseUp(MouseEvent e) {
        Point mousePoint = new Point(e.x, e.y);
        Rectangle area = checkLabel.getClientArea();
        // mouseUp also fires when the press is released outside the label, so the containment test
        // ignores such releases.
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

  private void setTableListeners(TableViewer tableViewer) {
    Table table = tableViewer.getTable();
    table.addListener(SWT.MeasureItem, new Listener() {

      @Override
      public void handleEvent(Event event) {
        // Gives every row a fixed height of 24 pixels.
        event.height = 24;
      }
    });
  }

  private void loadData() {
    try {
      // On SQLException the previous notesArray and table contents stay as they were, and the
      // header, toolbar and details pane are not reset.
      notesArray = NotesOperator.instance().loadAll();
      viewer.setInput(notesArray);

      // Runs after setInput so the header image and toolbar match the reloaded rows and the
      // current selection.
      setCheckColumnImage(); // reset check image
      updateToolBarStatus();
      noteDetails.setText("");
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private void attachLabelProvider(TableViewer viewer) {
    viewer.setLabelProvider(new ITableLabelProvider() {

      @Override
      public void removeListener(ILabelProviderListener listener) {
      }

      @Override
      public boolean isLabelProperty(Object element, String property) {
        return false;
      }

      @Override
      public void dispose() {
      }

      @Override
      public void addListener(ILabelProviderListener listener) {
      }

      @Override
      public String getColumnText(Object element, int columnIndex) {
        NoteStructure note = (NoteStructure) element;

        switch (columnIndex) {
        case COLUMN_CHECK:
          return null;
        case COLUMN_SUMMARY:
          String text;
          // Without title support, summary and body are joined, with null treated as empty. For
          // example, summary "Buy" and body " milk" display as "Buy milk".
          if (!GlobalSettings.isNoteSupportTitle()) {
            // 不支持标题时，显示Body
            text = (note.getSummary() == null ? "" : note.getSummary())
                + (note.getBody() == null ? "" : note.getBody());
          } else {
            // With title support only the summary is shown, and a null summary is returned as-is.
            text = note.getSummary();
          }
          return text;
        case COLUMN_CREATED_TIME:
          return Tools.DateTime.getDateTimeByTimeZone(note.getCreated());// 创建时间，以字符串传送
        case COLUMN_MODIFIED_TIME:
          return Tools.DateTime.getDateTimeByTimeZone(note.getModified());// 修改时间，以字符串传送
        default:
          // Reached only for column indices beyond the four columns defined above.
          return LanguageManager.NOTE_INVALID_COLUMN + ": " + columnIndex;
        }
      }

      @Override
      public Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
        case COLUMN_CHECK:
          // Every row is labelled with the unchecked image. Checked images are set later, directly
          // on the TableItems, by the selection handlers.
          return Res.image("icon_uncheck.png");
        default:
          return null;
        }
      }
    });
  }

  private void attachContentProvider(TableViewer viewer) {
    viewer.setContentProvider(new IStructuredContentProvider() {

      @Override
      public Object[] getElements(Object inputElement) {
        // The input is the NoteStructure[] passed in loadData. It is returned as-is, which keeps
        // row order equal to array order.
        return (Object[]) inputElement;
      }

      @Override
      public void dispose() {
      }

      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }
    });
  }

  private TableViewer buildAndLayoutTable(Table table) {
    TableViewer tableViewer = new TableViewer(table);

    // Creates one column per COLUMN_ constant, in the same order. Only alignment is set here.
    new TableColumn(table, SWT.CENTER);
    new TableColumn(table, SWT.LEFT);
    new TableColumn(table, SWT.LEFT);
    new TableColumn(table, SWT.LEFT);

    return tableViewer;
  }

  // toolbar items: 2 = delete, 3 = edit
  private void updateToolBarStatus() {
    // One selected row enables delete and edit. No selection disables both. Several rows enable
    // delete only, because handleEdit opens just the first selected note.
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
    EditNoteDlg dialog = EditNoteDlg.createNote(viewer.getTable().getShell());
    // loadData runs after open returns, whether or not a note was saved.
    dialog.open();

    loadData();
  }

  private void handleDelete() {
    // Indices are captured before the confirmation dialog opens, and the worker thread uses this
    // same array.
    final int[] items = viewer.getTable().getSelectionIndices();

    Dialog dialog = new Dialog(viewer.getTable().getShell()) {

      @Override
      protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
            LanguageManager.NOTE_DELETE_YES, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
            LanguageManager.NOTE_DELETE_NO, false);
      }

      @Override
      protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(LanguageManager.NOTE_DELETE_CONFIRM);
      }

      @Override
      protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        Label label = new Label(container, SWT.NONE);
        label.setText(LanguageManager.NOTE_DELETE_CONFIRM_TEXT);

        return container;
      }
    };

    // JFace returns 0 for OK. Cancel or closing the window returns a non-zero code, which ends the
    // delete before any progress dialog appears.
    if (dialog.open() != 0) {
      return;
    }

    final OperationProgress op = new OperationProgress(
        LanguageManager.DELETE_OP);
    op.createWidgets(viewer.getTable().getShell());
    op.open();

    // Deletion runs off the display thread so the progress dialog can keep updating while notes
    // are removed.
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        deleteItems(items, op);
      }
    });
    thread.start();
  }

  /**
   * The progress maximum is the number of selected rows, and i counts from 1, so three rows report
   * 1/3, 2/3, 3/3. Cancellation is checked before each delete, so notes already deleted stay
   * deleted. An SQLException stops the loop at the failing note.
   */
  private void deleteItems(final int[] items, OperationProgress op) {
    int n = items.length;
    op.setMaxProgressBar(n);
    op.worked(0);

    int i = 1;
    try {
      for (int index : items) {
        if (op.isCancel()) {
          break;
        }
        // Each index is mapped through notesArray as it was when the rows were selected. The
        // reload that replaces the array is only scheduled in the finally block.
        NotesOperator.instance().delete(notesArray[index].getId());

        op.sendSyncMsg(LanguageManager.DELETE_OP + " " + i + "/" + n);
        op.worked(i++);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      op.opEnd();
      // Ends the progress dialog and reloads on the display thread whether the loop finished, was
      // cancelled or failed. loadData touches widgets, so it cannot run on this worker thread.
      viewer.getTable().getDisplay().asyncExec(new Runnable() {

        @Override
        public void run() {
          loadData();
        }
      });
    }
  }

  private void handleEdit() {
    int[] items = viewer.getTable().getSelectionIndices();
    // With several rows selected only the first one is edited. An empty selection does nothing and
    // does not reload.
    if (items.length > 0) {
      int index = items[0];

      EditNoteDlg dialog = EditNoteDlg.editNote(viewer.getTable().getShell(),
          notesArray[index].getId());
      dialog.open();

      loadData();
    }
  }

  /**
   * Checks every row, selects them all, and replaces the details pane with a count line.
   */
  private void handleSelectAll() {
    Image check = Res.image("icon_checked.png");
    Table table = viewer.getTable();
    for (TableItem child : table.getItems()) {
      child.setImage(COLUMN_CHECK, check);
    }

    table.selectAll();
    updateToolBarStatus();

    // With 5 rows this shows "5 " followed by the multi-selection description.
    showMultiText(table.getItemCount());
  }

  private void showMultiText(int count) {
    noteDetails.setText(count + " " + LanguageManager.NOTE_MULTI_SELECTION_DESC);

    // Applies the enlarged font to the count text in the same way as to a single note's details.
    setTextFont();
  }

  private void handleSelectNone() {
    Image uncheck = Res.image("icon_uncheck.png");
    Table table = viewer.getTable();
    for (TableItem item : table.getItems()) {
      item.setImage(COLUMN_CHECK, uncheck);
    }

    table.deselectAll();
    updateToolBarStatus();
    noteDetails.setText("");
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Only events from this viewer's table are handled.
    if (e.widget == viewer.getTable()) {
      Table table = viewer.getTable();
      int selectionCount = table.getSelectionCount();
      if (selectionCount <= 0) {
        handleSelectNone();
        return;
      }

      final Image check = Res.image("icon_checked.png");
      final Image uncheck = Res.image("icon_uncheck.png");

      // All rows are reset to unchecked first and then only the selected rows are rechecked, so
      // the check images mirror the selection.
      for (TableItem item : table.getItems()) {
        item.setImage(COLUMN_CHECK, uncheck);
      }

      if (selectionCount == 1) {
        int index = table.getSelectionIndex();
        // Guards against a negative index even though the selection count is 1.
        if (index < 0) {
          return;
        }
        TableItem item = table.getItem(index);
        item.setImage(COLUMN_CHECK, check);

        NoteStructure notes = null;
        try {
          // Reloads the note from the store instead of using the cached array entry. On
          // SQLException notes stays null, and showNoteDetails leaves the pane empty.
          notes = (NoteStructure) NotesOperator.instance().load(notesArray[index].getId());
        } catch (SQLException e1) {
          e1.printStackTrace();
        }
        showNoteDetails(notes);
        updateToolBarStatus();
      } else {

        for (TableItem item : table.getSelection()) {
          item.setImage(COLUMN_CHECK, check);
        }

        showMultiText(selectionCount);
        updateToolBarStatus();
      }

      setCheckColumnImage();
    }
  }

  /**
   * Lets a click on a row's check image toggle that row without clearing the others. It finds the
   * row under the pointer, tests each column's image bounds, and acts only on the check column.
   * The check state is read by comparing image references with check.
   */
  @Override
  public void mouseDown(MouseEvent event) {
    if (event.widget == viewer.getTable()) {
      Table table = viewer.getTable();

      Point pt = new Point(event.x, event.y);
      TableItem item = table.getItem(pt);
      if (item == null) {
        return;
      }

      final Image check = Res.image("icon_checked.png");
      final Image uncheck = Res.image("icon_uncheck.png");
      Rectangle rect;
      int i;
      int length = table.getColumnCount();

      for (i = 0; i < length; i++) {
        rect = item.getImageBounds(i);
        if (rect.contains(pt)) {
          int itemIndex = table.indexOf(item);
          if (i == COLUMN_CHECK) // selected check column
          {
            if (item.getImage(COLUMN_CHECK) == check) {
              item.setImage(COLUMN_CHECK, uncheck);
              // Unchecking also deselects this row. Checking only sets the image, and the select
              // call below then adds every checked row. For example, if rows 0 and 2 are checked
              // and the row 1 image is clicked, the selection becomes [0, 1, 2].
              table.deselect(itemIndex);
            } else {
              item.setImage(COLUMN_CHECK, check);
            }

            // select every row whose check image is set
            TableItem[] items = table.getItems();
            List<Integer> selections = new ArrayList<Integer>();
            for (int j = 0; j < items.length; j++) {
              if (items[j].getImage(COLUMN_CHECK) == check) {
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

        // Runs once for each column tested, refreshing the header image from the current selection
        // count.
        setCheckColumnImage();
      }
    }
  }

  private void setCheckColumnImage() {
    Table table = viewer.getTable();
    Image checkAll = Res.image("column_check_all.png");
    Image checkNone = Res.image("column_check_none.png");

    int selections = table.getSelectionCount();
    int count = table.getItemCount();

    // Shows the all-checked image only when every row is selected and the table is not empty. An
    // empty table shows the none image.
    if (selections == count && count != 0) {
      checkLabel.setImage(checkAll);
    } else {
      checkLabel.setImage(checkNone);
    }
  }

  private void showNoteDetails(NoteStructure note) {
    // The pane is cleared first, so a null note leaves it empty.
    noteDetails.setText("");

    if (note == null) {
      return;
    }

    String summary = note.getSummary();
    String body = note.getBody();

    // Both summary and body appear under the body label. For example, summary "A" and body "B"
    // produce "Body: A\nB\n".
    if (!GlobalSettings.isNoteSupportTitle()) {
      // 只显示body字段
      if (!StringUtil.isNullOrEmpty(summary)) {
        if (!StringUtil.isNullOrEmpty(body)) {
          noteDetails.append(LanguageManager.NOTE_BODY + ": " + summary + "\n"
              + body + "\n");
        } else {
          noteDetails.append(LanguageManager.NOTE_BODY + ": " + summary + "\n");
        }
      } else {
        if (!StringUtil.isNullOrEmpty(body)) {
          noteDetails.append(LanguageManager.NOTE_BODY + ": " + body + "\n");
        }
      }
    } else {
      if (!StringUtil.isNullOrEmpty(note.getSummary())) {
        noteDetails.append(LanguageManager.NOTE_SUMMARY + ": "
            + note.getSummary() + "\n");
      }
      if (!StringUtil.isNullOrEmpty(note.getBody())) {
        noteDetails.append(LanguageManager.NOTE_BODY + ": " + note.getBody()
            + "\n");
      }
    }

    // created time
    String strCreatedTime = Tools.DateTime.getDateTime(note.getCreated()
        .longValue());
    if (!StringUtil.isNullOrEmpty(strCreatedTime)) {
      noteDetails.append(LanguageManager.NOTE_CREATED_TIME + ": "
          + strCreatedTime + "\n");
    }

    // The modified-time line is appended last, without a trailing newline.
    String strEndTime = Tools.DateTime.getDateTime(note.getModified()
        .longValue());
    if (!StringUtil.isNullOrEmpty(strEndTime)) {
      noteDetails.append(LanguageManager.NOTE_LAST_MODIFIED_TIME + ": "
          + strEndTime);
    }

    setTextFont();
  }

  /**
   * @see NotesViewer#showNoteDetails(NoteStructure)
   */
  private void setTextFont() {
    // Builds a font 5/4 the height of the widget's first FontData. With integer arithmetic a
    // 10-point font becomes 12. The font is applied over the whole text.
    FontData fdDescription = noteDetails.getFont().getFontData()[0];
    Font newFont = new Font(noteDetails.getDisplay(), fdDescription.getName(),
        fdDescription.getHeight() * 5 / 4, fdDescription.getStyle());
    StyleRange[] styles = new StyleRange[1];
    styles[0] = new StyleRange();
    styles[0].font = newFont;
    styles[0].fontStyle = SWT.NORMAL;

    // Start and length pair covering all the text currently in the pane.
    int[] ranges = { 0, noteDetails.getText().length() };

    noteDetails.setStyleRanges(ranges, styles);
    // The previous font is disposed only after the new style ranges are installed, so the style in
    // use no longer refers to it. detailsFont owns the current font.
    if (detailsFont != null && !detailsFont.isDisposed()) {
      detailsFont.dispose();
    }
    detailsFont = newFont;
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    // Default selection, such as Enter or a double-click, is handled the same way as a normal
    // selection.
    widgetSelected(e);
  }

  @Override
  public void action(int operType) {
    switch (operType) {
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

  private void handleSync() {
    // Each sync starts with a fresh log, so abort flags and items never carry over from an earlier
    // sync.
    mSyncLog = new SyncLogsData();
    SyncOperationUI tui = new SyncOperationUI(7);
    tui.sync(viewer.getTable().getShell(), new String[] { "./notes" },
        new ISyncOperatorListener() {

          @Override
          public void syncEnd(boolean abort, int selectedType,
              List<SyncEndResult> results) {
            // The reload and log dialog are posted with asyncExec so they run on the display
            // thread.
            viewer.getTable().getDisplay().asyncExec(new Runnable() {

              @Override
              public void run() {
                loadData();

                // abort is only ever set to true here; a new log starts out with its default
                // value.
                if (abort) {
                  mSyncLog.abort = abort;
                }

                // Only the first result's logId is recorded. With no results, no item is added,
                // but the log dialog still opens.
                if (results.size() > 0) {
                  SyncLogsData.Item item = new SyncLogsData.Item();
                  item.name = LanguageManager.NOTE;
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

  private void handleSyncLog() {
    SyncLogDialog dialog = new SyncLogDialog(viewer.getTable().getShell(),
        mSyncLog);
    dialog.open();

    // 显示日志对话框后，释放日志对象
    mSyncLog = null;
  }

  @Override
  public void keyPressed(KeyEvent e) {

  }

  @Override
  public void keyReleased(KeyEvent e) {
    // Delete acts only on key release, and only while at least one row is selected. It goes
    // through the same confirmation as the toolbar.
    if (viewer.getTable().getSelectionCount() > 0) {
      if (e.keyCode == SWT.DEL) {
        handleDelete();
      }
    }
  }

  @Override
  public void mouseDoubleClick(MouseEvent event) {

  }

  @Override
  public void mouseUp(MouseEvent event) {
  }

}
