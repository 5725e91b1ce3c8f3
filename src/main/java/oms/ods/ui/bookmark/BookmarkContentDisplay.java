/*
 * Plugs the bookmark screen into the main frame as a content display. It supplies an empty
 * bordered items composite, a BookmarkPanel as the content view, the localized screen name and no
 * toolbar entries. dispose releases whichever of those composites has been created.
 */
package oms.ods.ui.bookmark;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BookmarkContentDisplay implements IContentDisplay {

	private  BookmarkPanel mContentView;

	private Composite mItemsView;
	@Override
	public Composite createItemsView(Composite parent) {
		mItemsView=new Composite(parent,SWT.BORDER);
		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager toolBarManager) {
	}

	@Override
	public void dispose() {
	
	    // Either view is still null if its create method was never called.
	    if (mContentView != null) {
	    	mContentView.dispose();
	    }
	    if(mItemsView!=null){
	    	mItemsView.dispose();
	    }
	}

	@Override
	public String getName() {
		return LanguageManager.BOOKMARK;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new BookmarkPanel(parent, SWT.NONE);
	    return mContentView;
	}

}
