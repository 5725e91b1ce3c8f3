/*
 * Builds a panel holding only the sync-with-device button and reports its selections to an
 * ISourceToolBarListener as action code 1, the same code SelectCalPanel uses for its sync button.
 */
package oms.ods.ui.calendar;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;
import oms.ods.ui.ISourceToolBarListener;
import oms.ods.ui.ODSButton;
import oms.ods.ui.ODSButtonFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class SyncPanel extends Composite implements SelectionListener{
	private ODSButton buttonSyncDevice;
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public SyncPanel(Composite parent, int style) {
		super(parent, style);
		initUi();
	}
	private void initUi() {
		FormLayout formLayout = new FormLayout();
		// A one-pixel margin on every side; the button sits 5 pixels from the right and 8 from the
		// top at a fixed 28 by 117 size.
		formLayout.marginWidth = 1;
		formLayout.marginHeight = 1;
		setLayout(formLayout);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		
		buttonSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.SYNCPANEL_SYNC_DEVICE); //$NON-NLS-N$
		buttonSyncDevice.setToolTipText(LanguageManager.CALENDAR_SYNC_DEVICE_TOOLTIP);
		FormData data = new FormData();
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 8);
		data.height = 28;
		data.width = 117;
		buttonSyncDevice.setLayoutData(data);
		registerListener();
	}
	private void registerListener() {
		buttonSyncDevice.addSelectionListener(this);
	}
	public void widgetDefaultSelected(SelectionEvent arg0) {
		selectButton(arg0);
	}
	public void widgetSelected(SelectionEvent arg0) {
		selectButton(arg0);
	}
	// action code 1 = sync with device
	private void selectButton(SelectionEvent event) {
		// Both selection callbacks arrive here; any other widget gives 0, and nothing is sent
		// until setListener has been called.
		int action = 0;
		if (event.widget == buttonSyncDevice) {
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}

}
