/*
 * Builds the all-day strip of a calendar day as a form-laid-out composite. A button showing the
 * localized all-day label sits at the left, and a bordered list that scrolls both ways fills the
 * remaining width. Callers fill the list through its getter.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/*
 * 
 * All day widget for the events on some particular day
 * 
 */
public class AllDayPanel extends Composite {

	private List mAllDayList;
	
	public AllDayPanel(Composite parent, int style) {
		super(parent, style);
		FormLayout layout = new FormLayout();
		setLayout(layout);
		Button btnAllDay = new Button(this, SWT.NONE);
		mAllDayList = new List(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		FormData bd = new FormData();
		bd.left = new FormAttachment(0);
		// The button's right edge and the list's left edge are attached to each other, so the two
		// controls meet with no gap.
		bd.right = new FormAttachment(mAllDayList);
		// The offsets of -1 move both controls up by one pixel, starting one pixel above the panel
		// and ending one pixel short of its bottom.
		bd.top = new FormAttachment(0, -1);
		bd.bottom = new FormAttachment(100, -1);
		btnAllDay.setLayoutData(bd);
		btnAllDay.setText(LanguageManager.CALENDAR_ALL_DAY);
		
		FormData fd = new FormData();
		fd.left = new FormAttachment(btnAllDay, 0, 0);
		// The list stretches to the panel's right edge, so it takes all width the button does not
		// use.
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, -1);
		fd.bottom = new FormAttachment(100, -1);
		mAllDayList.setLayoutData(fd);
	}

	public List getAllDayList() {
		return mAllDayList;
	}
	
	
}
