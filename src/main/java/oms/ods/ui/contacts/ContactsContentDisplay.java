/*
 * Contacts module for the main frame. It builds a side view with a search field and Search and
 * Show All buttons, plus a ContactsPanel content view whose search provider serves those buttons.
 * The toolbar is filled from the panel's own actions. createContentView must run before
 * createToolbar, and before either button is clicked, because it sets mContentView and
 * searchProvider.
 */
package oms.ods.ui.contacts;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContactsContentDisplay implements IContentDisplay {
	private ContactsPanel mContentView;
	private Composite mItemsView;
	private ISearchProvider searchProvider;
	@Override
	public Composite createItemsView(Composite parent) {

		mItemsView = new Composite(parent, SWT.BORDER);
		FormLayout formLayout = new FormLayout();
		formLayout.marginTop = 5;
		formLayout.marginLeft = 5;
		formLayout.marginRight = 5;
		formLayout.marginBottom = 5;
		// Spacing adds 5 pixels between controls attached to each other, on top of the 5-pixel
		// margins.
		formLayout.spacing = 5;
		mItemsView.setLayout(formLayout);
		Label label = new Label(mItemsView, SWT.CENTER);
		label.setText(LanguageManager.CONTACT_SEARCH);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		label.setLayoutData(data);

    	final Text searchText = new Text(mItemsView, SWT.BORDER);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(label, 0);
		searchText.setLayoutData(data);
		searchText.setToolTipText(LanguageManager.CONTACT_SEARCH_TOOLTIP);

		Button searchButton = new Button(mItemsView, SWT.PUSH);
		data = new FormData();
		// The search button takes the right half of the view, and the Show All button fills the
		// space from the left edge up to it.
		data.left = new FormAttachment(50, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(searchText, -1);
		searchButton.setLayoutData(data);
		searchButton.setText(LanguageManager.CONTACT_SEARCH_BUTTON_TEXT);
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// searchProvider is read when the click happens, not when the view is built, and
				// receives the field's current text.
				searchProvider.search(searchText.getText());
			}
		});
		
        Button showAllButton = new Button(mItemsView, SWT.PUSH);
		data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(searchButton, 0);
		data.top = new FormAttachment(searchText, -1);
		showAllButton.setLayoutData(data);
		showAllButton.setText(LanguageManager.CONTACT_SHOW_ALL_BUTTON_TEXT);
		showAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				searchProvider.showAll();
			}
		});		

		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager manager) {
		// mContentView is set only by createContentView, which therefore must already have run.
		Iterable<ActionContributionItem> actions = mContentView
				.getToolBarActions();
		for (ActionContributionItem item : actions) {
			manager.add(item);
		}
	}

	@Override
	public void dispose() {
		// Each view is disposed only if it was created, so dispose works whichever create methods
		// were called.
		if (mContentView != null) {
			mContentView.dispose();
		}
		if (mItemsView != null) {
			mItemsView.dispose();
		}

	}

	@Override
	public String getName() {
		return LanguageManager.CONTACT;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new ContactsPanel(parent, SWT.NONE, layout);
		searchProvider = mContentView.getSearchProvider();
		return mContentView;
	}
}
