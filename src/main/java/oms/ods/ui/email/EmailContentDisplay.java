/*
 * Plugs the email view into the main frame through IContentDisplay. createContentView builds the
 * EmailPanel, and createToolbar then copies that panel's toolbar actions into the shared toolbar,
 * so createToolbar needs createContentView to have run first. No separate items view is built, and
 * dispose releases each view that is not null.
 */
package oms.ods.ui.email;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EmailContentDisplay implements IContentDisplay
{
	private EmailPanel mContentView;
	private Composite mItemsView;

	@Override
	public Composite createItemsView(Composite parent)
	{
		// Email has no items view; callers get null and mItemsView stays unset, which dispose
		// allows for.
		return null;
	}

	@Override
	public void createToolbar(ToolBarManager toolBar)
	{
		Iterable<ActionContributionItem> mItems = mContentView.getToolBarActions();
		for (ActionContributionItem item: mItems)
		{
			toolBar.add(item);
		}
	}

	@Override
	public void dispose()
	{
		if (mContentView != null)
		{
			mContentView.dispose();
		}
		if (mItemsView != null)
		{
			mItemsView.dispose();
		}
	}

	@Override
	public String getName()
	{
		return LanguageManager.EMAIL;
	}

	@Override
	public Composite createContentView(Composite composite, MainFrameLayout mainFrame)
	{
		mContentView = new EmailPanel(composite, SWT.NULL, mainFrame);
		return mContentView;
	}

}
