/*
 * Provides a strip of seven sync-source buttons that behave as a single-choice group. Each button
 * reports back to this composite. selectButton keeps exactly one button checked and notifies the
 * registered ISyncSourceSelectListener with that source's numeric id. Contacts is checked at
 * construction without any notification, so a listener learns of later changes only.
 */
package oms.ods.ui;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.layout.MainFrameLayout;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class SyncSourceButtons extends Composite implements SelectionListener {

	private ODSButton mSelectedButton = null;

	public ODSButton mContactsButton = null;

	public ODSButton mCalendarButton = null;

	public ODSButton mTasksButton = null;

	public ODSButton mMsgButton = null;
	
	public ODSButton mEmailButton = null;

	public ODSButton mNotesButton = null;

	public ODSButton mBookmarkButton = null;

	private ISyncSourceSelectListener mListener;

	/**
	 * 
	 * @param listener
	 */
	public void setListener(ISyncSourceSelectListener listener) {
		// A null listener is allowed: clicks still move the checked state but notify no one.
		this.mListener = listener;
	}

	public SyncSourceButtons(Composite parent, int style, MainFrameLayout layout) {
		super(parent, style);
		// Buttons are created before the layout object arranges this composite, so they exist when
		// it is applied.
		initialize();
		layout.setSyncSourceButtonsLayout(this);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		mContactsButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("contacts.png"), LanguageManager.CONTACT);
		mContactsButton.addSelectionListener(this);

		mCalendarButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("calendar.png"), LanguageManager.CALENDAR);
		mCalendarButton.addSelectionListener(this);

		mTasksButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("tasks.png"), LanguageManager.TASK);
		mTasksButton.addSelectionListener(this);

		mMsgButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("messaging.png"), LanguageManager.MESSAGING);
		mMsgButton.addSelectionListener(this);
		
		mEmailButton = ODSButtonFactory.createSyncSourceButton(this, 0,
            Res.image("mail.png"), LanguageManager.EMAIL);
		mEmailButton.addSelectionListener(this);

		mNotesButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("notes.png"), LanguageManager.NOTE);
		mNotesButton.addSelectionListener(this);

		mBookmarkButton = ODSButtonFactory.createSyncSourceButton(this, 0,
				Res.image("bookmark.png"), LanguageManager.BOOKMARK);
		mBookmarkButton.addSelectionListener(this);

		// The initial checked button is set directly, so no listener call happens for it.
		mSelectedButton = mContactsButton;
    mContactsButton.updateChecked(true);
	}

	
	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.
	 *      eclipse.swt.events.SelectionEvent)
	 */

	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection is handled like a normal selection.
		widgetSelected(e);
	}

	
	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.
	 *      swt.events.SelectionEvent)
	 */

	public void widgetSelected(SelectionEvent e) {
		// Events from any widget other than an ODSButton are ignored.
		if (e.widget instanceof ODSButton) {
			ODSButton button = (ODSButton) e.widget;
			selectButton(button, e);
		}
	}

	/**
	 * 
	 * @param button
	 * @param e
	 */
	private void selectButton(ODSButton button, SelectionEvent e) {
		if (null != mSelectedButton) {
			// Clicking the already-selected button does nothing and sends no second notification.
			if (mSelectedButton.equals(button)) {
				return;
			} else {
				mSelectedButton.updateChecked(false);
			}
		}
		button.updateChecked(true);
		// The listener is called after the new button is checked but before mSelectedButton is
		// updated to it.
		handleSelected(e);
		mSelectedButton = button;
	}

	
	// maps the selected button to its sync source id and notifies the listener
	private void handleSelected(SelectionEvent e) {
		// Source ids are contacts 1, calendar 2, tasks 3, email 4, messaging 5, notes 6, bookmarks
		// 7. Email and messaging are not numbered in creation order. An unknown widget sends 0.
		int src = 0;
		if (e.widget == mContactsButton) {
			src = 1;
		} else if (e.widget == mCalendarButton) {
			src = 2;
		} else if (e.widget == mTasksButton) {
			src = 3;
		} 
		else if (e.widget == mMsgButton) {
			src = 5;
		} else if (e.widget == mEmailButton) {
			src = 4;
		} else if (e.widget == mNotesButton) {
			src = 6;
		} else if (e.widget == mBookmarkButton) {
			src = 7;
		}

		if (null != mListener) {
			// The second argument is always null here.
			mListener.selectSource(src,null);
		}

	}

}
