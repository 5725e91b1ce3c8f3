/*
 * Supplies the notes module's panes to the main frame: an empty bordered items pane and a
 * NotesPanel content pane built with the frame layout. Each pane is remembered so that dispose can
 * release whichever ones were created. The toolbar hook contributes nothing.
 */
package oms.ods.ui.notes;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * NotesContentDisplay is the realization of IContentDisplay interface for Notes module.
 */
public class NotesContentDisplay implements IContentDisplay {

	private NotesPanel mContentView;
	private Composite mItemsView;

	@Override
	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent, SWT.BORDER);

		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager manager) {
	}

	@Override
	public void dispose() {
		// The null checks allow dispose to run before either create method has been called.
		if (mContentView != null) {
			mContentView.dispose();
		}
		if (mItemsView != null) {
			mItemsView.dispose();
		}
	}

	@Override
	public String getName() {
		return LanguageManager.NOTE;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new NotesPanel(parent, SWT.NONE, layout);
		return mContentView;
	}
}
