/*
 * Provides one phone row: a read-only type combo, a number field and a remove button in a
 * three-column grid. Type codes map to combo positions through PHONE_TYPE_INDEXS, read at the same
 * index as the items that assignItems builds. checkContent validates a non-blank number with
 * CheckFieldHelper and, on failure, focuses and selects the text for correction.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.res.Res;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PhoneLine extends Composite {
	
	private Combo typeCombo;
	private Text contentText;
	private Button removeButton;
	
	private String[] items = null;
	
	private IEditArea mArea;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public PhoneLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		this.mArea = area;
		
		// initialize passes items to setItems, so assignItems must run first.
		assignItems();
		initialize();		
	}
	
	/**  
	 * <p>Title: assignItems</p>  
	 * <p>Description: 初始化combox的type</p>   
	 */
	protected void assignItems() {
		
		items = new String[]{
				
				ContactFieldConstants.PhoneType.MOBILE_PHONE,
				ContactFieldConstants.PhoneType.WORK_PHONE,
				ContactFieldConstants.PhoneType.HOME_PHONE,
				
				ContactFieldConstants.PhoneType.WORK_FAX,
				ContactFieldConstants.PhoneType.HOME_FAX,
				ContactFieldConstants.PhoneType.PAGER,
				ContactFieldConstants.PhoneType.OTHER_PHONE,
				ContactFieldConstants.PhoneType.CUSTOM_PHONE
		};
	}
	
	/**
	 * <p>Title: getPhoneType</p>  
	 * <p>Description: 获取电话的类型</p>  
	 * @return
	 */
	public int getPhoneType() {
		
		int index = typeCombo.getSelectionIndex();
		// Converts the combo position into a stored code; initialize selects position 0, so a
		// fresh row reports PHONE_TYPE_INDEXS[0].
		return ContactFieldConstants.PHONE_TYPE_INDEXS[index];
	}
	
	/**  
	 * <p>Title: setPhoneType</p>  
	 * <p>Description: 设置电话的类型</p>  
	 * @param type
	 */
	public void setPhoneType(int type) {
		
		// A code that is not in PHONE_TYPE_INDEXS leaves the current selection unchanged.
		for(int i=0; i<ContactFieldConstants.PHONE_TYPE_INDEXS.length; ++i) {
			
			if(type == ContactFieldConstants.PHONE_TYPE_INDEXS[i]) {
				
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
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 22;
		gridLayout.horizontalSpacing = 15;
		gridLayout.numColumns = 3;		
		gridLayout.makeColumnsEqualWidth = false;
		
		this.setLayout(gridLayout);
		
		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(this.items);
		typeCombo.select(0);
		GridData gridData13 = new GridData();
		typeCombo.setLayoutData(gridData13);
		
		contentText = new Text(this, SWT.BORDER);
		GridData gridData23 = new GridData();
		gridData23.widthHint = 200;
		contentText.setLayoutData(gridData23);
		
		removeButton = new Button(this, SWT.NONE);
		GridData gridData1 = new GridData();
		removeButton.setLayoutData(gridData1);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// The area disposes this row and removes it from its list.
				mArea.remove(PhoneLine.this);				
			}
		});
		
		// The number field accepts at most 128 typed characters.
		contentText.setTextLimit(128);
	}
	
	public String getPhoneNumber() {
		
		return this.contentText.getText();
	}
	
	public void setPhoneNumber(String num) {
		
		// Unlike setCompany there is no null guard, and SWT Text.setText rejects null, so callers
		// must pass a string.
		this.contentText.setText(num);
	}
	
	public boolean checkContent() { 
		
		// Blank input passes validation; for example, "  " trims to empty and returns true without
		// being checked.
		String ct = this.contentText.getText().trim();
		if(!ct.isEmpty()) {
			if(!CheckFieldHelper.isPhoneNumber(ct)) {
				
				contentText.setFocus();
				contentText.selectAll();
				
				return false;
			}
		}
		
		return true;
	}
	
	public boolean isNullPhone(){
		
		// Whitespace-only input counts as no number.
		if(StringUtil.isNullOrEmpty(contentText.getText().trim())){
			return true;
		}
		return false;
	}

}
