/*
 * One email row: it fills the type combo with four labels in a fixed order, converts between combo
 * position and type code through EMAIL_TYPE_INDEXS, and treats blank text as valid.
 */
package oms.ods.ui.contacts.editor;

import oms.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public class EmailLine extends ContactMethodLine {

	public EmailLine(IEditArea area, Composite parent, int style) {
		super(area, parent, style);
	}

	protected void assignItems() {
		items = new String[] { ContactFieldConstants.EmailType.WORK_EMAIL,
				ContactFieldConstants.EmailType.HOME_EMAIL,
				ContactFieldConstants.EmailType.OTHER_EMAIL,
				ContactFieldConstants.EmailType.CUSTOM_EMAIL };
	}

	public int getEmailType() {
		int index = typeCombo.getSelectionIndex();
		// Index 2 (Other) maps to stored code 3.
		return ContactFieldConstants.EMAIL_TYPE_INDEXS[index];

	}

	/**
	 * A code not in the array leaves the current selection, initially Work, unchanged.
	 */
	public void setEmailType(int type) {
		for (int i = 0; i < ContactFieldConstants.EMAIL_TYPE_INDEXS.length; i++) {
			if (type == ContactFieldConstants.EMAIL_TYPE_INDEXS[i]) {
				typeCombo.select(i);
				break;
			}
		}
	}

	/**
	 * When the text is not a valid email, it is focused and fully selected so the user sees which
	 * row failed.
	 */
	public boolean checkContent() {
		String ct = contentText.getText().trim();
		if (!ct.isEmpty()) {
			if (!CheckFieldHelper.isEmail(ct)) {
				contentText.setFocus();
				contentText.selectAll();
				return false;
			}
		}
		return true;
	}

	public boolean isNullEmail() {
		String ct = contentText.getText().trim();
		return StringUtil.isNullOrEmpty(ct);
	}
}
