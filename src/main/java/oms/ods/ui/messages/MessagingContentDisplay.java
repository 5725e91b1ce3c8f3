/*
 * Supplies the messaging module's two panes to the main frame: a bordered items pane that holds
 * only a centred folders heading, and a content pane backed by a MessagePanel built with the frame
 * layout. Both panes are kept in fields so that dispose can release whichever of them were
 * created. The toolbar hook adds nothing.
 */
package oms.ods.ui.messages;

import oms.ods.language.LanguageManager;
import oms.ods.ui.IContentDisplay;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MessagingContentDisplay implements IContentDisplay {
	
	private MessagePanel mContentView;
	private Composite mItemsView;


	@Override
	public Composite createItemsView(Composite parent) {
		mItemsView = new Composite(parent, SWT.BORDER);
		mItemsView.setLayout(new FormLayout());

		// The heading is pinned to the top and stretched across the full width at a fixed height
		// of 20 pixels.
		Label label = new Label(mItemsView,SWT.CENTER);
		label.setText(LanguageManager.MESSAGE_FOLDERS);
		FormData data = new FormData();
		data.height = 20;
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		label.setLayoutData(data);

		return mItemsView;
	}

	@Override
	public void createToolbar(ToolBarManager manager) {
	}

	@Override
	public void dispose() {
		// The null checks let dispose run before either create method has been called.
		if (mContentView != null) {
			mContentView.dispose();
		}
		if (mItemsView != null) {
			mItemsView.dispose();
		}
	}

	@Override
	public String getName() {
		return LanguageManager.MESSAGING;
	}

	@Override
	public Composite createContentView(Composite parent, MainFrameLayout layout) {
		mContentView = new MessagePanel(parent, SWT.NONE, layout);
		return mContentView;
	}
}
