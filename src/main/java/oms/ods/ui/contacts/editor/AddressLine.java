/*
 * Edits one postal address: a type combo, a remove button and seven labelled text fields (mailbox,
 * detail, street, city, province, postal number, country) laid out in a three-column grid.
 * getContent joins the seven fields in that order into one ';'-separated string, with any ';'
 * inside a field written as '\;'. setContent splits such a string back into the fields in the same
 * order. The remove button hands this line to its IEditArea, which disposes it.
 */
package oms.ods.ui.contacts.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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

public class AddressLine extends Composite {

	private IEditArea mArea;

	private Combo typeCombo;

	private Text mailBoxText;
	private Text detailAddrText;
	private Text streetText;
	private Text cityText;
	private Text provinceText;
	private Text postalNumText;
	private Text countryText;

	private Button removeButton;

	/**
	 * Combo labels; assignItems fills them before initialize passes them to setItems, and a
	 * subclass can override assignItems to supply other labels.
	 */
	private String[] items = null;
	
	public AddressLine(IEditArea area, Composite parent, int style) {
		super(parent, style);
		mArea = area;
		assignItems();
		initialize();
	}

	/**
	 * Sets the items before calling <code>initialize()</code>.
	 */
	protected void assignItems() {
		items = new String[] { 
				ContactFieldConstants.AddressType.WORK_ADDRESS,
				ContactFieldConstants.AddressType.HOME_ADDRESS, 
				ContactFieldConstants.AddressType.OTHER_ADDRESS
		};
	}
	
	/**
	 * Maps the combo position to a stored type code through ADDRESS_TYPE_INDEXS, where position i
	 * stands for entry i.
	 */
	public int getAddressType() {
		int index = typeCombo.getSelectionIndex();
		return ContactFieldConstants.ADDRESS_TYPE_INDEXS[index];
	}
	
	/**
	 * Reverse of getAddressType; a code that is not in ADDRESS_TYPE_INDEXS leaves the current
	 * selection unchanged.
	 */
	public void setAddressType(int type) {
		for(int i = 0; i < ContactFieldConstants.ADDRESS_TYPE_INDEXS.length; i++) {
			if(type == ContactFieldConstants.ADDRESS_TYPE_INDEXS[i]) {
				typeCombo.select(i);
				return;
			}
		}
	}
	
	protected void initialize() {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 22;
		layout.horizontalSpacing = 16;
		// Column one holds the labels, column two the text fields and column three an empty filler
		// label. The top row instead holds the combo, a filler and the remove button.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		setLayout(layout);

		typeCombo = new Combo(this, SWT.READ_ONLY);
		typeCombo.setItems(items);
		typeCombo.select(0);
		GridData typeComboData = new GridData();
		typeCombo.setLayoutData(typeComboData);

		// Fills the middle cell so the remove button lands in the third column.
		new Label(this, SWT.NONE);
		removeButton = new Button(this, SWT.NONE);
		removeButton.setImage(Res.image("contact_remove_line.png"));
		GridData removeButtonData = new GridData();
		removeButtonData.horizontalAlignment = SWT.RIGHT;
		removeButton.setLayoutData(removeButtonData);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				mArea.remove(AddressLine.this);
			}
		});
		
		Label mailBoxLabel = new Label(this, SWT.NONE);
		GridData mailBoxLabelData = new GridData();
		mailBoxLabelData.widthHint = 100;
		mailBoxLabel.setLayoutData(mailBoxLabelData);
		mailBoxLabel.setText(LanguageManager.CONTACT_ADDR_MAILBOX);
		
		mailBoxText = new Text(this, SWT.BORDER);
		GridData mailBoxTextData = new GridData();
		mailBoxTextData.widthHint = 200;
		mailBoxText.setLayoutData(mailBoxTextData);
		
		// Fills the third column so the next label starts a new grid row; each field below ends
		// the same way.
		new Label(this, SWT.NONE);
		
		Label detailAddrLabel = new Label(this, SWT.NONE);
		GridData detailAddrLabelData = new GridData();
		detailAddrLabelData.widthHint = 100;
		detailAddrLabel.setLayoutData(detailAddrLabelData);
		detailAddrLabel.setText(LanguageManager.CONTACT_ADDR_DETAIL);
		
		detailAddrText = new Text(this, SWT.BORDER);
		GridData detailAddrTextData = new GridData();
		detailAddrTextData.widthHint = 200;
		detailAddrText.setLayoutData(detailAddrTextData);
		
		new Label(this, SWT.NONE);
		
		Label streetLabel = new Label(this, SWT.NONE);
		GridData streetLabelData = new GridData();
		streetLabelData.widthHint = 100;
		streetLabel.setLayoutData(streetLabelData);
		streetLabel.setText(LanguageManager.CONTACT_ADDR_STREET);
		
		streetText = new Text(this, SWT.BORDER);
		GridData streetTextData = new GridData();
		streetTextData.widthHint = 200;
		streetText.setLayoutData(streetTextData);
		
		new Label(this, SWT.NONE);
		
		Label cityLabel = new Label(this, SWT.NONE);
		GridData cityLabelData = new GridData();
		cityLabelData.widthHint = 100;
		cityLabel.setLayoutData(cityLabelData);
		cityLabel.setText(LanguageManager.CONTACT_ADDR_CITY);
		
		cityText = new Text(this, SWT.BORDER);
		GridData cityTextData = new GridData();
		cityTextData.widthHint = 200;
		cityText.setLayoutData(cityTextData);

		new Label(this, SWT.NONE);
		
		Label provinceLabel = new Label(this, SWT.NONE);
		GridData provinceLabelData = new GridData();
		provinceLabelData.widthHint = 100;
		provinceLabel.setLayoutData(provinceLabelData);
		provinceLabel.setText(LanguageManager.CONTACT_ADDR_PROVINCE);
		
		provinceText = new Text(this, SWT.BORDER);
		GridData provinceTextData = new GridData();
		provinceTextData.widthHint = 200;
		provinceText.setLayoutData(provinceTextData);
		
		new Label(this, SWT.NONE);
		
		Label postalNumLabel = new Label(this, SWT.NONE);
		GridData postalNumLabelData = new GridData();
		postalNumLabelData.widthHint = 100;
		postalNumLabel.setLayoutData(postalNumLabelData);
		postalNumLabel.setText(LanguageManager.CONTACT_ADDR_POSTALNUM);
		
		postalNumText = new Text(this, SWT.BORDER);
		GridData postalNumTextData = new GridData();
		postalNumTextData.widthHint = 200;
		postalNumText.setLayoutData(postalNumTextData);
		
		new Label(this, SWT.NONE);
		
		Label countryLabel = new Label(this, SWT.NONE);
		GridData countryLabelData = new GridData();
		countryLabelData.widthHint = 100;
		countryLabel.setLayoutData(countryLabelData);
		countryLabel.setText(LanguageManager.CONTACT_ADDR_COUNTRY);
		
		countryText = new Text(this, SWT.BORDER);
		GridData countryTextData = new GridData();
		countryTextData.widthHint = 200;
		countryText.setLayoutData(countryTextData);
		
		new Label(this, SWT.NONE);
		
		// Each of the seven fields accepts at most 128 characters.
		mailBoxText.setTextLimit(128);
		detailAddrText.setTextLimit(128);
		streetText.setTextLimit(128);
		cityText.setTextLimit(128);
		provinceText.setTextLimit(128);
		postalNumText.setTextLimit(128);
		countryText.setTextLimit(128);
	}
	
	/**
	 * Selects by combo position, not by type code as setAddressType does.
	 */
	public void selectType(int index) {
		typeCombo.select(index);
	}

	/**
	 * Whitespace counts as content here, unlike in isNullAddress. For example, an empty mailbox,
	 * detail "A;B", city "X" and all other fields empty give ";A\;B;;X;;;", which has six
	 * unescaped separators.
	 */
	public String getContent() {
		boolean isEmpty = true;
		StringBuilder sb = new StringBuilder();
		String str = mailBoxText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = detailAddrText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = streetText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = cityText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = provinceText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = postalNumText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		sb.append(";");
		str = countryText.getText();
		isEmpty = isEmpty && StringUtil.isNullOrEmpty(str);
		sb.append(str.replace(";", "\\;"));
		// isEmpty stays true only if all seven fields passed StringUtil.isNullOrEmpty, and in that
		// case null is returned instead of a string of separators.
		if(isEmpty) return null;
		return sb.toString();
	}

	public void setContent(String content) {
		if (content == null) {
			return;
		}
		// split on ';' unless it is escaped with a backslash
		Pattern pattern = Pattern.compile("(?<!\\\\);");
		// A limit of -1 keeps trailing empty pieces, so ";A\;B;;X;;;" yields seven entries and the
		// later fields are set to "".
		String[] props = pattern.split(content, -1);
		List<String> propList = new ArrayList<String>();
		for (String s : props) {
			// Every backslash is removed, which turns "A\;B" back into "A;B".
			propList.add(s.replace("\\", ""));
		}

		// Pieces go into the fields in the order getContent writes them. When there are fewer than
		// seven pieces, the remaining fields keep their text, and any pieces beyond the seventh
		// are ignored.
		int len = propList.size();
		int i = 0;
		if (len > i) {
			mailBoxText.setText(propList.get(i++));
		}
		if (len > i) {
			detailAddrText.setText(propList.get(i++));
		}
		if (len > i) {
			streetText.setText(propList.get(i++));
		}
		if (len > i) {
			cityText.setText(propList.get(i++));
		}
		if (len > i) {
			provinceText.setText(propList.get(i++));
		}
		if (len > i) {
			postalNumText.setText(propList.get(i++));
		}
		if (len > i) {
			countryText.setText(propList.get(i++));
		}
	}
	
	/**
	 * Each field is trimmed first, so a line that holds only spaces counts as empty.
	 */
	public boolean isNullAddress() {
		if(StringUtil.isNullOrEmpty(mailBoxText.getText().trim())&&StringUtil.isNullOrEmpty(detailAddrText.getText().trim())&&
		   StringUtil.isNullOrEmpty(postalNumText.getText().trim())&&StringUtil.isNullOrEmpty(streetText.getText().trim())&&
		   StringUtil.isNullOrEmpty(cityText.getText().trim())&&StringUtil.isNullOrEmpty(provinceText.getText().trim())&&
		   StringUtil.isNullOrEmpty(countryText.getText().trim())) {
			return true;
		} else {
			return false;
		}
	}
}
