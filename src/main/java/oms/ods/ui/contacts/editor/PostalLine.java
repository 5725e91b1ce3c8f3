/*
 * Provides one postal-address row: a read-only type combo and a remove button on the first grid
 * row, and a wide address field below them. Type codes map to combo positions through
 * POSTAL_TYPE_INDEXS, read at the same index as the items from assignItems, which must run before
 * initialize fills the combo.
 */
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PostalLine extends Composite {
	
	private Combo typeCombo;
	private Text postalText;
	
	private Button removeButton;
	
	private String[] items = null;
	
	private IEditArea mArea;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public PostalLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		this.mArea = area;
		
		assignItems();
		initialize();
	}
	
	protected void assignItems() {
		
		items = new String[]{
				
			ContactFieldConstants.PostalType.WORK_POSTAL,
			ContactFieldConstants.PostalType.HOME_POSTAL,
			ContactFieldConstants.PostalType.OTHER_POSTAL
		};
	}
	
	//获取Postal的类型
	public int getPostalType() {
		
		int index = typeCombo.getSelectionIndex();
		// Converts the combo position into a stored code; a fresh row has position 0 selected.
		return ContactFieldConstants.POSTAL_TYPE_INDEXS[index];
	}
	
	//设置Postal的类型
	public void setPostalType(int type) {
		
		// A code that is not in POSTAL_TYPE_INDEXS leaves the selection unchanged.
		for(int i=0; i<ContactFieldConstants.POSTAL_TYPE_INDEXS.length; ++i) {
			
			if(type == ContactFieldConstants.POSTAL_TYPE_INDEXS[i]) {
				
				this.typeCombo.select(i);
				break;
			}
		}
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	protected void initialize() {
		// Four-column grid: combo, two spacer labels and a right-aligned remove button fill the
		// first row, so the address field starts the second row in the first column.
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 4;
		gridLayout.numColumns = 4;
		gridLayout.makeColumnsEqualWidth = false;
			
		this.setLayout(gridLayout);
		
		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(this.items);
		typeCombo.select(0);
		GridData gridData4 = new GridData();
		gridData4.widthHint = 100;
		typeCombo.setLayoutData(gridData4);
		
		new Label(this, SWT.NONE);
		
		new Label(this, SWT.NONE);
		
		removeButton = new Button(this, SWT.NONE);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.END;
		removeButton.setLayoutData(gridData2);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// The area disposes this row and removes it from its list.
				mArea.remove(PostalLine.this);
			}
		});
		
		postalText = new Text(this, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 485;
		postalText.setLayoutData(gridData);
		
		
	}
	
	/**
	 * Takes a raw combo position, not a stored type code.
	 */
	public void selectType(int index) {
		
		typeCombo.select(index);
	
	}
	
	public String getContent() {
		
		String text = postalText.getText();
		
		return text;
	}
	
	public void setContent(String content) {
		
		// A null argument leaves the current address untouched.
		if(content == null)
			return;
		
		postalText.setText(content);
	}
}
