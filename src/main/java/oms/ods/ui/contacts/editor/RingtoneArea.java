/*
 * Shows a contact's ringtone name as a label beside a bordered, read-only text field in a
 * two-column grid. The value can only be read and written through the getter and setter.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RingtoneArea extends Composite {
	
	private Label ringLabel;
	private Text ringText;
	
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public RingtoneArea(Composite parent, int style) {
		
		super(parent, style);
		initialize();
	}
	
	private void initialize() {
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 4;
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth = false;
			
		this.setLayout(gridLayout);
		
		ringLabel = new Label(this, SWT.LEFT);
		// The trailing space adds a gap between the label and the field.
		ringLabel.setText(LanguageManager.CONTACT_RINGTONE + " ");
		
		// The field is read-only, so the user cannot type into it; only setTextRingtone changes
		// it.
		ringText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		GridData noteData = new GridData();
		noteData.widthHint = 300;
		ringText.setLayoutData(noteData);
	}
	
	public String getTextRingtone() {
		return this.ringText.getText();
	}
	
	public void setTextRingtone(String name) {
		// SWT Text.setText rejects null, so callers must pass a string.
		this.ringText.setText(name);
	}
}
