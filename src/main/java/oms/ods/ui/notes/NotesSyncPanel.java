/*
 * Shows a strip with one right-aligned sync button and turns its selections into numeric action
 * codes passed to an optional ISourceToolBarListener.
 */
package oms.ods.ui.notes;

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

public class NotesSyncPanel  extends Composite implements SelectionListener{
	private ODSButton btnSyncDevice;

	/**
	 * May stay null; selections are then dropped instead of forwarded.
	 */
	ISourceToolBarListener listener;

	public void setListener(ISourceToolBarListener listener) {
		this.listener = listener;
	}
	
	public NotesSyncPanel(Composite parent, int style) {
		super(parent, style);
		setBackgroundImage(Res.image("action_panel_bg.png"));
		setLayout(new FormLayout());
		
		btnSyncDevice = ODSButtonFactory.createSyncButton(this, SWT.NONE, null, LanguageManager.NOTE_SYNC_DEVICE);
		btnSyncDevice.setToolTipText(LanguageManager.NOTE_SYNC_DEVICE_TOOLTIP);
		FormData fd = new FormData();
		// Right-aligned 5 pixels in from the edge and 6 down; with NotesPanel making this strip 40
		// high, the 28-pixel button leaves 6 pixels below it (6 + 28 + 6 = 40).
		fd.right = new FormAttachment(100, -5);
		fd.top = new FormAttachment(0 , 6);
		fd.height = 28;
		fd.width = 117;
		btnSyncDevice.setLayoutData(fd);
		btnSyncDevice.addSelectionListener(this);
	}
	
	
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Maps the event source to a code: 1 for btnSyncDevice, 0 for any other widget, and forwards
	 * it only when a listener is set.
	 */
	private void selectedButton(SelectionEvent e)
	{
		int action = 0;
		if (e.widget == btnSyncDevice)
		{
			action = 1;
		}
		if (listener != null) {
			listener.action(action);
		}
	}


	/**
	 * Default selection (for example Enter on the focused button) is routed the same way as a
	 * click.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);	
	}


	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}

	
}
