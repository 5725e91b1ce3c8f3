package oms.ods.ui.contacts.editor;

import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract edit line made of a type combo, a content text and a remove
 * button; subclasses such as EmailLine supply the combo items.
 */
public abstract class ContactMethodLine extends Composite {

	/**
	 * A line is a type combo, a content text limited to 128 characters, and a remove button. The
	 * owning area handles removal.
	 */
	protected Combo typeCombo;
	protected Text contentText;
	protected Button removeButton;
	protected String[] items = null;

	protected IEditArea mArea;

	public ContactMethodLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		this.mArea = area;
		// assignItems is called from this constructor, before subclass field initializers run.
		// Subclasses must therefore fill items without relying on their own fields.
		assignItems();
		initialize();
	}

	/**
	 * assigns the items shown in the type combo.
	 */ 
	protected abstract void assignItems();

	/**
	 * when initialize,set combo's items layout data,text's layout data etc.
	 */
	protected void initialize() {
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 18;
		layout.marginLeft = 22;
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		setLayout(layout);

		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(items);
		// Preselects the first item, so a new line always has a type selected.
		typeCombo.select(0);
		GridData data1 = new GridData();
		typeCombo.setLayoutData(data1);

		contentText = new Text(this, SWT.BORDER);
		GridData data = new GridData();
		data.widthHint = 200;
		contentText.setLayoutData(data);

		removeButton = new Button(this, SWT.NONE);
		GridData data3 = new GridData();
		removeButton.setLayoutData(data3);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The owning area disposes this line and drops it from its list.
				mArea.remove(ContactMethodLine.this);
			}
		});
		contentText.setTextLimit(128);
	}

	public String getContent() {
		return contentText.getText();
	}

	public void setContent(String ct) {
		contentText.setText(ct);
	}
}
