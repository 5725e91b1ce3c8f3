/*
 * Controls the bookmark screen. It binds the table to an array of BookmarkStruct loaded from
 * BookmarkOperator, shows the selected row in the details text, and handles action codes from both
 * strips as well as the Delete key. The array m_arrBookmark is shared state. Table row indices are
 * used directly as array indices, because the content provider returns that same array and no
 * sorter is set. After a delete or a sync, loadData rebuilds the array and the viewer input, and
 * then updateToolBarStatus sets the delete button again.
 */
package oms.ods.ui.bookmark;

import java.sql.SQLException;
import java.util.List;

import oms.android.vdata.bookmark.BookmarkStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.syncml.SyncEndResult;
import oms.ods.syncml.datastore.bookmark.BookmarkOperator;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ISyncOperatorListener;
import oms.ods.ui.SyncOperationUI;
import oms.util.StringUtil;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class BookmarkViewer implements SelectionListener, ISourceToolBarListener,KeyListener {
	
	/**
	 * Column indices that getColumnText matches against its columnIndex argument.
	 */
	private static final int COLUMN_TITLE = 0;
    private static final int COLUMN_URL = 1;
    private static final int COLUMN_MODIFIED_TIME = 2;
    private TableViewer viewer;
    private StyledText bookmarkDetails = null;
    private BookmarkActionPanel mActionPanel;
    private BookmarkMiddlePanel mMiddlePanel;
    /**
     * A larger font for the details text. It is created lazily on the first display and disposed
     * together with the details widget.
     */
    private Font detailFont;

    
	/**
	 * Result of the last successful load. m_arrBookmark is its array form, used both as the viewer
	 * input and for index lookups.
	 */
	private List<BookmarkStruct> bookmarkList;
    
    private BookmarkStruct[] m_arrBookmark;
    
    public BookmarkViewer( StyledText details,Table listPanel,BookmarkMiddlePanel middlePanel,BookmarkActionPanel actionPanel) {
    	this.bookmarkDetails = details;
    	// The font is a native resource that this class creates, so it is released here when the
    	// StyledText is disposed.
    	bookmarkDetails.addDisposeListener(new DisposeListener() {
    		public void widgetDisposed(DisposeEvent e) {
    			if (detailFont != null) {
    				detailFont.dispose();
    				detailFont = null;
    			}
    		}
    	});
    	mMiddlePanel = middlePanel;
    	mActionPanel =actionPanel;
    	// Both strips report back to this object through action(int).
    	mMiddlePanel.setListener(this);
    	mActionPanel.setListener(this);
        // Columns and providers must be in place before loadData sets the input.
        viewer = buildAndLayoutTable(listPanel);
        attachContentProvider(viewer);
        attachLabelProvider(viewer);

        listPanel.addSelectionListener(this);
        listPanel.addKeyListener(this);

		loadData();
		// Nothing is selected after the first load, so this disables the delete button.
		updateToolBarStatus();

    }
    
    /**
     * Package-visible reload used after a sync. It does not update the delete button, so callers
     * follow it with updateToolBarStatus.
     */
    void refresh() {
    	loadData();
    }


    private void loadData() {		        	

		try {			
			// If loadAll throws SQLException, the stack trace is printed and the previous list,
			// array and input stay unchanged.
			bookmarkList = BookmarkOperator.instance().loadAll();
			m_arrBookmark = new BookmarkStruct[bookmarkList.size()];
			bookmarkList.toArray(m_arrBookmark);
			viewer.setInput(m_arrBookmark);
			viewer.getTable().addListener(SWT.MeasureItem, new Listener() {
			    public void handleEvent(Event event) {
			    	
			        // Fixes every row at a height of 24 pixels.
			        event.height = 24;
			    }
			});
			TableItem [] items = viewer.getTable().getItems();
		    Color tableBackGroundColor = Res.getColor("tableBackgroundColor");
		    
		    // Odd rows (indices 1, 3, 5 and so on) get the table background colour, which gives
		    // alternating stripes.
		    for (int i = 0; i < items.length; i++) {
		    	
		        if (i%2 != 0) {
		            items[i].setBackground(tableBackGroundColor);
		        }
		    } 
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
	}
    

    private void attachLabelProvider(TableViewer viewer) {
        viewer.setLabelProvider(new ITableLabelProvider() {
            public void addListener(ILabelProviderListener listener) {

            }
            public void dispose() {

            }
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }
            public void removeListener(ILabelProviderListener lpl) {

            }
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			public String getColumnText(Object element, int columnIndex) {
				
            	// Title and URL are read straight from the struct. An unknown index returns a
            	// localized message followed by the index, for example ": 3".
            	switch (columnIndex) {
                case COLUMN_TITLE:
                    return ((BookmarkStruct) element).getTitle();
                case COLUMN_URL:
                	return ((BookmarkStruct) element).getUrl();               	
                case COLUMN_MODIFIED_TIME:
                	return "TODO COLUMN";                	
                default:
                    return String.valueOf(LanguageManager.BOOKMARK_INVALID_COLUMN) + ": " + columnIndex;
                }		
			}
        });
    }

    private void attachContentProvider(TableViewer viewer) {
        viewer.setContentProvider(new IStructuredContentProvider() {
            public void dispose() {
            }
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
			public Object[] getElements(Object inputElements) {
				// The input is the BookmarkStruct array itself, so elements map one to one, in
				// order, onto table rows.
				return (Object[]) inputElements;
			}
        });

    }

    private TableViewer buildAndLayoutTable(Table table) {
    	
    	TableViewer tableViewer = new TableViewer(table);
        final TableLayout layout = new TableLayout();
        // Two equal weights of 50, each with a 75-pixel minimum, split the width evenly between
        // title and URL. Both columns can be resized.
        layout.addColumnData(new ColumnWeightData(50, 75, true));
        layout.addColumnData(new ColumnWeightData(50, 75, true));
        table.setLayout(layout);
		
        final TableColumn titleColumn = new TableColumn(table, SWT.LEFT);
        titleColumn.setText(LanguageManager.BOOKMARK_TITLE);							
		final TableColumn startColumn = new TableColumn(table, SWT.LEFT);
		startColumn.setText(LanguageManager.BOOKMARK_URL);	
	
		table.setHeaderVisible(true);
		
		return tableViewer;
	}
    
    private void updateToolBarStatus(){
    	
    	// Zero selected rows disables delete, and one or more selected rows enable it.
    	int[] selectedItems = viewer.getTable().getSelectionIndices();		
		if (selectedItems.length == 1) {
			mMiddlePanel.enable(BookmarkMiddlePanel.ACTION_DELETE);			
		} else if (selectedItems.length == 0){
			mMiddlePanel.disable(BookmarkMiddlePanel.ACTION_DELETE);			
		}  else {
			mMiddlePanel.enable(BookmarkMiddlePanel.ACTION_DELETE);
		}
		
    }
 
    private void handleDelete(){
   	
		// Indices are read before any delete, so each one still refers to the array from the
		// previous load. For example, rows 0 and 2 delete the ids of m_arrBookmark[0] and
		// m_arrBookmark[2].
		int[] selectedIndices = viewer.getTable().getSelectionIndices();			
		try {
			for (int sel : selectedIndices) {				
				BookmarkOperator.instance().delete(m_arrBookmark[sel].getId());
			}
			// The details are cleared only when every delete succeeds. An SQLException stops the
			// loop at the failing row, but the list is still reloaded below.
			bookmarkDetails.setText("");
		} catch (SQLException e) {
			e.printStackTrace();				
		}
    
		loadData();	
		updateToolBarStatus();
		
    }
    private void handleEdit(){
    }

	public void widgetDefaultSelected(SelectionEvent e) {
		@SuppressWarnings("unused")
		boolean isTable = (e.getSource() instanceof Table);
		updateToolBarStatus();
	}

	public void widgetSelected(SelectionEvent e) {
		 if (e.getSource() instanceof Table) {
				
				// getSelectionIndex returns -1 when no row is selected, and the early return keeps
				// that value out of the array.
				int selectedRow = viewer.getTable().getSelectionIndex();
				
				if(selectedRow<0){
					return;
				}

				BookmarkStruct mBookmark = m_arrBookmark[selectedRow];			
				showBookmarkDetails(mBookmark);
				updateToolBarStatus();
			}
	}

	private void showBookmarkDetails(BookmarkStruct mBookmark) {
		// Cleared first, so a bookmark with an empty title and an empty URL leaves the pane blank.
		bookmarkDetails.setText("");
		if(mBookmark==null){
			return;
		}
		// Each line is added only when its field is non-empty, and it is formatted as label,
		// colon, value, then a newline.
		if(!StringUtil.isNullOrEmpty(mBookmark.getTitle())){
			bookmarkDetails.append(LanguageManager.BOOKMARK_TITLE+":"+mBookmark.getTitle()+"\n");
		}
		if(!StringUtil.isNullOrEmpty(mBookmark.getUrl())){
			bookmarkDetails.append(LanguageManager.BOOKMARK_URL+":"+mBookmark.getUrl()+"\n");
		}
		// The font is built once from the widget's first FontData, at 5/4 of its height using
		// integer division. For example, 8 pt becomes 10 pt and 9 pt becomes 11 pt.
		FontData fontData = bookmarkDetails.getFont().getFontData()[0];
		if (detailFont == null) {
			detailFont = new Font(bookmarkDetails.getDisplay(), fontData.getName(), fontData.getHeight()*5/4, fontData.getStyle());
		}
		Font font = detailFont;
	    StyleRange [] ranges = { new StyleRange() };
		ranges [0].font = font;
		ranges [0].fontStyle = SWT.NONE;
		// One range, starting at offset 0 and running the full text length, applies the larger
		// font to everything that was just appended.
		bookmarkDetails.setStyleRanges(new int [] {0, bookmarkDetails.getText().length() }, ranges);
	}

	/**
	 * Receives action codes from both strips. ACTION_NONE and unknown codes fall to the default
	 * case and do nothing.
	 */
	public void action(int action) {
    	switch (action) {
			case BookmarkActionPanel.ACTION_SYNC:
		 		handleSync();
				break;
			case BookmarkMiddlePanel.ACTION_DELETE:
				handleDelete();
				break;
			default:
				break;
    	}
	}

	private void handleSync(){
		
		// Syncs the ./bookmark source with the table's shell as the parent, and completion is
		// reported through syncEnd.
		new SyncOperationUI(1).sync(viewer.getTable().getShell(), new String[] {"./bookmark"}, new ISyncOperatorListener(){
			public void syncEnd(boolean cancel, int level, List<SyncEndResult> results) { // switch to ui thread for async call
				// SWT widgets may only be touched on the display thread, so the reload is queued
				// there. The cancel flag and the results are not checked, so the table reloads
				// after any outcome.
				viewer.getTable().getDisplay().asyncExec(new Runnable() {
					public void run() {
						refresh();
						updateToolBarStatus();
					}
				});
			}
		});
	}

	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {
		// The Delete key acts only when at least one row is selected, and it is handled on key
		// release.
		if (viewer.getTable().getSelectionCount() > 0) {
		     if(e.keyCode == SWT.DEL){
		        handleDelete();
		     }
		}
	}		
}
