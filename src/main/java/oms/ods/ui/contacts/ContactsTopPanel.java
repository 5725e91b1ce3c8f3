/*
 * Builds the bar above the contacts table, with a search field and Search and Show All buttons at
 * the left and a sync button at the right. Clicks on the three buttons go through the panel
 * itself. It maps each to an action code (1 for sync, 3 for search, 9 for show all) and passes
 * that code to the registered ISourceToolBarListener. These codes do not overlap the 4 to 8 used
 * by ContactsMiddlePanel. The two search buttons are styled one of two ways, chosen by
 * GlobalSettings.getFontStyle().
 */
package oms.ods.ui.contacts;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ContactsTopPanel extends Composite implements SelectionListener {

	
	
	private ODSButton btnSyncDevice;
	private StyledText searchText;
	private ODSButton btnSearch;
	private ODSButton btnShowAll;
	/**
	 * Null until setListener is called, so clicks before then are ignored.
	 */
	ISourceToolBarListener listener;
	
	
	public StyledText getSearchText() {
		return searchText;
	}

	protected ODSButton getBtnSyncDevice() {
		return btnSyncDevice;
	}

	
	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContactsTopPanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		setLayout(new FormLayout());

		btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE,null ,LanguageManager.CONTACT_SYNC_DEVICE);
		FormData fd_btnSyncDevice = new FormData();
		// Pinned 5 px in from the right edge and 6 px down at a fixed 117 by 28 px, so it stays at
		// the right whatever the panel width.
		fd_btnSyncDevice.right = new FormAttachment(100, -5);
		fd_btnSyncDevice.top = new FormAttachment(0, 6);
		fd_btnSyncDevice.height = 28;
		fd_btnSyncDevice.width = 117;
		btnSyncDevice.setLayoutData(fd_btnSyncDevice);
		btnSyncDevice.setToolTipText(LanguageManager.CONTACT_SYNC_DEVICE_TOOLTIP);
		searchText = new StyledText(this, SWT.SINGLE);
		FormData fd_searchText = new FormData();
		fd_searchText.left = new FormAttachment(0, 2);
		fd_searchText.top = new FormAttachment(0, 6);
		fd_searchText.width = 124;
		fd_searchText.height = 19;
		searchText.setLayoutData(fd_searchText);
		searchText.setToolTipText(LanguageManager.CONTACT_SEARCH_TOOLTIP);
		searchText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		setTextLookAndFeel();
		btnSearch = ODSButtonFactory.createSyncButton(this, SWT.NONE, null , LanguageManager.CONTACT_SEARCH_BUTTON_TEXT);
		FormData fd_btnSearch = new FormData();
		// The search button sits 1 px to the right of the text field, and Show All sits directly
		// to the right of the search button. Both are placed 8 px down, 2 px lower than the field
		// and the sync button.
		fd_btnSearch.left = new FormAttachment(searchText, 1);
		fd_btnSearch.top = new FormAttachment(0, 8);
		fd_btnSearch.height = 23;
		btnSearch.setLayoutData(fd_btnSearch);
		btnSearch.setToolTipText(LanguageManager.CONTACT_SEARCH_TOOLTIP);
		
		btnShowAll = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.CONTACT_SEARCH_CLEAR);
		FormData fd_btnClear = new FormData();
		fd_btnClear.left = new FormAttachment(btnSearch, 0);
		fd_btnClear.top = new FormAttachment(0, 8);
		fd_btnClear.height = 23;
		btnShowAll.setLayoutData(fd_btnClear);
		btnShowAll.setToolTipText(LanguageManager.CONTACT_SEARCH_CLEAR_TIP);
		
		setSearchButtonStyle(btnSearch);
		setSearchButtonStyle(btnShowAll);

		btnSyncDevice.addSelectionListener(this);
		btnSearch.addSelectionListener(this);
		btnShowAll.addSelectionListener(this);
	}
	
	private void setSearchButtonStyle(ODSButton button){
		// When the style value is 1, the buttons use an image background with white text. For any
		// other value the background is drawn as text-style colours, with separate colours for the
		// default, hovered and selected states.
		if(GlobalSettings.getFontStyle() == 1){
			Image img = Res.image("search_button_background_default.png");
			button.setDefaultBackgroundImage(img);
			button.setTextColor(button.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}else{
			Color colorDefault = Res.getColor("searchButtonTextDefault");
			Color colorHovered = Res.getColor("searchButtonTextHovered");
			Color colorSelected = Res.getColor("searchButtonTextSelect");
			button.setBackgroundIsImage(false);
			button.setBackgroundIsText(true);
			button.setBackgroundTextDefaultColor(colorDefault);
			button.setBackgroundTextSelectedColor(colorSelected);
			button.setBackgroundTextHoveredColor(colorHovered);
		}
	}
	private void setTextLookAndFeel() {
		searchText.setBackgroundImage(Res.image("search_bar_bg.png"));
		searchText.setTopMargin(8);
		searchText.setLeftMargin(6);
		searchText.setRightMargin(30);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	private void selectedButton(SelectionEvent e) {
		// Left at 0 for an event from any other widget, and 0 is still passed to the listener.
		int action = 0;
		if (e.widget == btnSyncDevice) {
			action = 1;
		} 
	    else if (e.widget == btnSearch) {
			action = 3;
		}
	    else if (e.widget == btnShowAll) {
			action = 9;
		}
		
		if (listener != null) { 
			listener.action(action);
		}
	}
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
		
	}
}
