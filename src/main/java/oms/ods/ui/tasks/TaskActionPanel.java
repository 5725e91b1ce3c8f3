/*
 * A toolbar strip holding one sync button, pinned 5 pixels from the right edge and 6 from the top,
 * at 117 by 28 pixels. Clicks and default selections both go through selectedButton, which reports
 * action code 1 to the listener given to setListener; with no listener, the click is ignored.
 */
package oms.ods.ui.tasks;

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

public class TaskActionPanel extends Composite implements SelectionListener {

	private ODSButton btnSyncDevice;

	/**
	 * Package-visible and optional; it can be set or replaced after construction.
	 */
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}

	public TaskActionPanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));

		setLayout(new FormLayout());

		btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.TASK_SYNC_DEVICE);
		btnSyncDevice.setToolTipText(LanguageManager.TASK_SYNC_DEVICE_TOOLTIP);
		FormData data = new FormData();
		data.right = new FormAttachment(100, -5);
		data.top = new FormAttachment(0, 6);
		data.height = 28;
		data.width = 117;
		btnSyncDevice.setLayoutData(data);

		btnSyncDevice.addSelectionListener(this);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	private void selectedButton(SelectionEvent e) {
		// A widget other than the sync button reports 0.
		int action = 0;
		if (e.widget == btnSyncDevice) {
			// sync action
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}

	/**
	 * Default selection takes the same path as a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}
}
