/*
 * Supplies the task view to the main frame through IContentDisplay: createContentView builds a
 * TasksPanel, createItemsView builds an empty bordered Composite, and dispose releases whichever
 * of the two exists; the toolbar gets no contributions.
 */
package oms.ods.ui.tasks;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TasksContentDisplay implements IContentDisplay {

	private TasksPanel mContentView;
	private Composite mItemsView;

	@Override
	public void dispose() {
		// The null checks let dispose run before either view has been created.
		if (mContentView != null)
			mContentView.dispose();
		if (mItemsView != null)
			mItemsView.dispose();
	}

	@Override
	public String getName() {
		return LanguageManager.TASK;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new TasksPanel(parent, SWT.NONE, layout);
		return mContentView;
	}

	@Override
	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent, SWT.BORDER);
		return mItemsView;
	}
	
	@Override
	public void createToolbar(ToolBarManager manager) {
	}
}
