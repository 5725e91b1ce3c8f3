/*
 * Builds a toolbar row of five image buttons packed against the right edge, with a text label
 * taking the space on the left. The toolbar itself is the selection listener of every button. A
 * click is matched to the button that raised it, turned into one of the ACTION_ codes and passed
 * to the registered listener. enable and disable use the same codes to find a button, so the codes
 * act as the toolbar's only public names for its buttons.
 */
package oms.ods.ui;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SourceToolBar extends Composite implements SelectionListener{
	/**
	 * Codes passed to ISourceToolBarListener.action and accepted by enable/disable.
	 * ACTION_SYNC_ACCOUNT and ACTION_SYNC_EMAIL have no button here.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_DELETE = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_CREATE = 4;
	public static final int ACTION_SYNC_ACCOUNT = 5;
	public static final int ACTION_SYNC_EMAIL = 6;
	public static final int ACTION_SYNC_OUTLOOK = 7;

	/**
	 * May stay null; clicks are then ignored.
	 */
	ISourceToolBarListener listener;
	public void setListener(ISourceToolBarListener listener)
	{
		this.listener = listener;
	}
	
	private Button syncButton = null;
	private Button deleteButton = null;
	private Label infoLabel = null;
	private Button editButton = null;
	private Button createButton = null;
	private Button outlookSyncButton = null;

	public SourceToolBar(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 1;
		formLayout.marginHeight = 1;
		formLayout.spacing = 4;
		this.setLayout(formLayout);
		
		syncButton = new Button(this, SWT.NONE);
		syncButton.setText("Sync");
		syncButton.setImage(Res.image("sync_icon.png"));
		FormData data = new FormData();
		// Only Sync is attached to the right edge. Each later button attaches to the one before
		// it, giving left to right: Outlook, Create, Edit, Delete, Sync.
		data.right = new FormAttachment(100,0);
		syncButton.setLayoutData(data);
		

		deleteButton = new Button(this, SWT.NONE);
		deleteButton.setText("Delete");
		
		deleteButton.setImage(Res.image("delete_icon.png"));
		data = new FormData();
		// A right attachment to a control with default alignment ties this button's right edge to
		// Sync's left edge, plus the 4-pixel layout spacing.
		data.right = new FormAttachment(syncButton,0,SWT.DEFAULT);
		deleteButton.setLayoutData(data);
		
		editButton = new Button(this, SWT.NONE);
		editButton.setText("Edit");
		editButton.setImage(Res.image("edit_icon.png"));
		data = new FormData();
		data.right = new FormAttachment(deleteButton,0,SWT.DEFAULT);
		editButton.setLayoutData(data);
		
		createButton = new Button(this, SWT.NONE);
		createButton.setText("Create");
		createButton.setImage(Res.image("new_icon.png"));
		data = new FormData();
		data.right = new FormAttachment(editButton,0,SWT.DEFAULT);
		createButton.setLayoutData(data);
		
		outlookSyncButton = new Button(this, SWT.NONE);
		outlookSyncButton.setText("Outlook");
		
		outlookSyncButton.setImage(Res.image("sync_icon.png"));
		data = new FormData();
		data.right = new FormAttachment(createButton,0,SWT.DEFAULT);
		outlookSyncButton.setLayoutData(data);
		
		
		infoLabel = new Label(this, SWT.NONE);
		data = new FormData();
		// With both sides attached, the label stretches or shrinks with the toolbar width while
		// the buttons keep their preferred sizes.
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(outlookSyncButton,0,SWT.DEFAULT);
		infoLabel.setLayoutData(data);
		

		// Only a starting size; a parent layout that sizes this composite will replace it.
		this.setSize(new Point(300, 200));
		connectListener();
	}
	
	private void connectListener() {
		syncButton.addSelectionListener(this);
		deleteButton.addSelectionListener(this);
		editButton.addSelectionListener(this);
		createButton.addSelectionListener(this);
		outlookSyncButton.addSelectionListener(this);
	}
	
	/**
	 * Returns null for ACTION_NONE, ACTION_SYNC_ACCOUNT, ACTION_SYNC_EMAIL and any other unlisted
	 * value.
	 */
	private Button getActionButton(int action)
	{
		switch(action)
		{
		case ACTION_SYNC:
			return syncButton;
		case ACTION_DELETE:
			return deleteButton;
		case ACTION_EDIT:
			return editButton;
		case ACTION_CREATE:
			return createButton;
		case ACTION_SYNC_OUTLOOK:
			return outlookSyncButton;
		}
		return null;
	}
	
	private void selectedButton(SelectionEvent e)
	{
		// An event from a widget that is not one of the five buttons keeps ACTION_NONE, and that
		// code is still forwarded to the listener.
		int action = ACTION_NONE;
		if(e.widget == syncButton)
			action = ACTION_SYNC;
		else if(e.widget == deleteButton)
			action = ACTION_DELETE;
		else if(e.widget == editButton)
			action = ACTION_EDIT;
		else if(e.widget == createButton)
			action = ACTION_CREATE;
		else if(e.widget == outlookSyncButton)
			action = ACTION_SYNC_OUTLOOK;
		if(listener!=null)
			listener.action(action);
	}
	
	/**
	 * Default selection is handled the same way as a click, so the listener sees a single action
	 * code either way.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		selectedButton(e);
	}

	public void widgetSelected(SelectionEvent e) {
		selectedButton(e);
	}
	
	/**
	 * The action must be one of the five codes with a button. Any other code makes getActionButton
	 * return null, and setEnabled then throws a NullPointerException.
	 */
	public void enable(int action)
	{
		getActionButton(action).setEnabled(true);
	}
	
	public void disable(int action)
	{
		getActionButton(action).setEnabled(false);
	}

}
