/*
 * Provides one editable organization row for the contact editor: a read-only type combo, company
 * and job-title fields, and a remove button. The constructor fills the combo item strings first
 * and then builds the widgets, so assignItems must run before initialize. Type values pass between
 * a combo position and a stored code through ContactFieldConstants.ORG_TYPE_INDEXS, read at the
 * same position as the items array. Removal is handed to the owning IEditArea, which disposes the
 * row and drops it from its list.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

//公司任职
public class OrganizationLine extends Composite {
	
	private Combo typeCombo;
	private Text companyText;
	private Text jobTitleText;
	
	private Button removeButton;
	
	private String[] items = null;
	
	private IEditArea mArea;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public OrganizationLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		this.mArea = area;
		
		// initialize passes items to setItems, so swapping these two calls would hand the combo a
		// null array.
		assignItems();
		initialize();
	}
	
	
	/**
	 * 初始化combox的type
	 */
	protected void assignItems() {
		
		items = new String[]{
				ContactFieldConstants.OrganizationType.WORK_ORG,
				ContactFieldConstants.OrganizationType.OTHER_ORG,
				ContactFieldConstants.OrganizationType.CUSTOM_ORG
		};
	}
	
	/**  
	 * <p>Title: getOrganizationType</p>  
	 * <p>Description: 获取公司类型</p>  
	 * @return int
	 */
	public int getOrganizationType() {
		
		int index = typeCombo.getSelectionIndex();
		// Turns the combo position into a stored type code; initialize selects position 0, so a
		// fresh row reports the code at ORG_TYPE_INDEXS[0].
		return ContactFieldConstants.ORG_TYPE_INDEXS[index];
	}
	
	/**  
	 * <p>Title: setOrganizationType</p>  
	 * <p>Description: 设置公司类型</p>  
	 * @param type
	 */
	public void setOrganizationType(int type) {
		
		// Linear search for the position holding the given code; a code not in the table leaves
		// the current selection unchanged.
		for(int i=0; i<ContactFieldConstants.ORG_TYPE_INDEXS.length; ++i) {
			
			if(type == ContactFieldConstants.ORG_TYPE_INDEXS[i]) {
				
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
		// Three-column grid, filled in creation order: combo, spacer and remove button; then
		// label, company field and spacer; then label, title field and spacer. The empty Labels
		// fill the unused cells so each widget lands in its intended column.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 22;
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
			
		this.setLayout(gridLayout);
		
		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(this.items);
		typeCombo.select(0);
		GridData gridData3 = new GridData();
		typeCombo.setLayoutData(gridData3);
		
		new Label(this, SWT.NONE);
		
		removeButton = new Button(this, SWT.NONE);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.END;
		removeButton.setLayoutData(gridData1);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// The row does not dispose itself; the area disposes it and removes it from its
				// list, so list and widgets stay in step.
				OrganizationLine.this.mArea.remove(OrganizationLine.this);	
			}
		});
		
		Label companyLabel = new Label(this, SWT.NONE);
		GridData gridData2 = new GridData();
		gridData2.widthHint = 100;
		companyLabel.setLayoutData(gridData2);
		companyLabel.setText(LanguageManager.CONTACT_EDITOR_ORG_COMPANY);
		
		companyText = new Text(this, SWT.BORDER);
		GridData gridData4 = new GridData();
		gridData4.widthHint = 195;
		companyText.setLayoutData(gridData4);
		
		new Label(this, SWT.NONE);
		
		Label jobTitleLabel = new Label(this, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		jobTitleLabel.setLayoutData(gridData);
		jobTitleLabel.setText(LanguageManager.CONTACT_EDITOR_ORG_TITLE);
		
		
		jobTitleText = new Text(this, SWT.BORDER);
		GridData gridData5 = new GridData();
		gridData5.widthHint = 195;
		jobTitleText.setLayoutData(gridData5);
		
		new Label(this, SWT.NONE);

		// Both fields accept at most 128 characters of typed input.
		companyText.setTextLimit(128);
		jobTitleText.setTextLimit(128);
	}
	
	public String getCompany() {
		
		return companyText.getText();
	}
	
	public void setCompany(String company) {
		
		// A null argument leaves the existing text in place instead of clearing it.
		if(company != null) {
			
			companyText.setText(company);
		}
	}
	
	public String getJobTitle() {
		
		return jobTitleText.getText();
	}
	
	public void setJobTitle(String jobTitle) {
		
		if(jobTitle != null) {
			
			jobTitleText.setText(jobTitle);
		}
	}
	
	/**
	 * Takes a raw combo position, unlike setOrganizationType, which takes a stored type code.
	 */
	public void selectType(int index) {
		
		typeCombo.select(index);
	}
	
	public boolean isNullOrg(){
		
		// Text is trimmed first, so whitespace-only input counts as empty; the row is empty only
		// when both fields are blank.
		if(StringUtil.isNullOrEmpty(companyText.getText().trim()) &&
			StringUtil.isNullOrEmpty(jobTitleText.getText().trim())){
			return true;
		}
		
		return false;
	}
}
