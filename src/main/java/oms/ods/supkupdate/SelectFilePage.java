/*
 * Lets the user pick a .supk file through a file dialog, shows its path in a text field and writes
 * it to the wizard's SupkFileName, where later pages read it. The page stays incomplete, so Next
 * is disabled, until a file is chosen in the dialog or the wizard already holds a path when
 * setFile runs. The layout puts a label on the left, the text field in the middle and the select
 * button at a fixed offset on the right.
 */
package oms.ods.supkupdate;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

//select the supk package file to be transferred.

public class SelectFilePage extends WizardPage {
	private Text text;
	private FormData fd_text_1;

	/**
	 * Create the wizard.
	 */
	public SelectFilePage() {
		super("wizardPage");
		setTitle(LanguageManager.SelectFilePage_SelectsupkFile);
		setDescription("");
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		setPageComplete(false);
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new FormLayout());
		
		text = new Text(container, SWT.BORDER);
		
		// The text field's FormData is filled in stages, because its right and left edges attach
		// to the button and the label, which are created further down.
		fd_text_1 = new FormData();
		fd_text_1.top = new FormAttachment(0, 20);
		
		fd_text_1.height = 15;
		text.setLayoutData(fd_text_1);
		
		Button btnSelect = new Button(container, SWT.NONE);
		
		fd_text_1.right = new FormAttachment(btnSelect, -2);
		
		FormData fd_btnSelect = new FormData();
		fd_btnSelect.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		// The button sits 466 pixels from the left with its bottom aligned to the text field's
		// bottom, and the text field ends 2 pixels before it.
		fd_btnSelect.left = new FormAttachment(0, 466);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN); 
			    dlg.setText(LanguageManager.SelectFilePage_SelectsupkFile); 
			    dlg.setFilterNames(new String[]{"supk file(*.supk)"}); 
			    dlg.setFilterExtensions(new String[]{"*.supk"}); 
			    // open returns null when the dialog is cancelled; nothing changes then and the
			    // page keeps its current completion state.
			    String fileName = dlg.open(); 
			    if (fileName != null) { 
			    	text.setText(fileName); 
			    	((SupkUpdateWizard)getWizard()).SupkFileName = fileName;
			    	setPageComplete(true);
			    }
			}
		});
		btnSelect.setText(LanguageManager.SelectFilePage_SelectFile);
		
		Label lblFile = new Label(container, SWT.SHADOW_NONE);
		fd_text_1.left = new FormAttachment(lblFile, 19);
		lblFile.setAlignment(SWT.CENTER);
		FormData fd_lblFile = new FormData();
		// The label starts 3 pixels below the text field's top and shares its bottom, so the two
		// line up vertically.
		fd_lblFile.top = new FormAttachment(text, 3, SWT.TOP);
		fd_lblFile.bottom = new FormAttachment(text, 0, SWT.BOTTOM);
		fd_lblFile.left = new FormAttachment(0, 10);
		lblFile.setLayoutData(fd_lblFile);
		lblFile.setText(LanguageManager.SelectFilePage_File2);
	}

	/**
	 * Return the wizard previous page
	 */
	public IWizardPage getPreviousPage()
	{
		// Returning null disables Back on this page.
		return null;
	}

	/**
	 * @param supkFileName:the supk file name
	 */
	public void setFile(String supkFileName) {
		// The wizard calls this each time the page is shown. The text comes from the wizard's
		// field, which is the same value passed in by that call.
		if (supkFileName != null)
		{
			text.setText(((SupkUpdateWizard)getWizard()).SupkFileName);
			setPageComplete(true);
		}
	}
}
