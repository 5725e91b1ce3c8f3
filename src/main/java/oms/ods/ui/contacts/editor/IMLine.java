/*
 * A contact-method row specialised for instant messaging: it supplies the nine IM type labels,
 * converts between the type combo's position and an IM protocol code through
 * ContactFieldConstants.IM_TYPE_INDEXS, and validates the entered handle against a rule chosen by
 * the selected label.
 */
package oms.ods.ui.contacts.editor;

import oms.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public class IMLine extends ContactMethodLine {

    public IMLine(IEditArea area,Composite parent, int style) {
        super(area,parent, style);
    }

    @Override
    protected void assignItems(){
        // checkContent compares the combo text against these same label constants to pick a
        // validation rule.
        items=new String[]{ContactFieldConstants.IMType.AIM,
                           ContactFieldConstants.IMType.MSN,
                           ContactFieldConstants.IMType.YAHOO,
                           ContactFieldConstants.IMType.SKYPE,
                           ContactFieldConstants.IMType.QQ,
                           ContactFieldConstants.IMType.GTALK,
                           ContactFieldConstants.IMType.ICQ,
                           ContactFieldConstants.IMType.JABBER,
                           ContactFieldConstants.IMType.FETION};
    }

    /**
     * Maps the combo position to a code via IM_TYPE_INDEXS[position]. A selection is required,
     * since SWT reports -1 when none exists and that is not a valid array index.
     */
    public int getIMType() {
        int index=typeCombo.getSelectionIndex();
        return ContactFieldConstants.IM_TYPE_INDEXS[index];

    }

    /**
     * Reverse of getIMType: scans IM_TYPE_INDEXS for the first entry equal to type and selects
     * that position, so a type equal to IM_TYPE_INDEXS[2] selects position 2. A type not in the
     * array leaves the current selection unchanged.
     */
    public void setIMType(int type) {
        for(int i=0;i<ContactFieldConstants.IM_TYPE_INDEXS.length;i++){
            if(type==ContactFieldConstants.IM_TYPE_INDEXS[i]){
                typeCombo.select(i);
                break;
            }
        }
    }

    /**
     * Blank content always passes. Otherwise AIM, Skype, Jabber and Fetion need isAsc, MSN, Yahoo
     * and Gtalk need isEmail, QQ and ICQ need isNumber, and a combo text matching no label passes
     * unchecked. On failure the text field is focused and fully selected before returning false,
     * so the user can retype at once.
     */
    public boolean checkContent() {
        // Validation runs on the trimmed text; the field's own text is left untrimmed.
        String ct = contentText.getText().trim();
        String typeStr = typeCombo.getText();
        if (!ct.isEmpty()) {
            if (typeStr.equals(ContactFieldConstants.IMType.AIM)) {
                if (!CheckFieldHelper.isAsc(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.MSN)) {
                if (!CheckFieldHelper.isEmail(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.YAHOO)) {
                if (!CheckFieldHelper.isEmail(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.SKYPE)) {
                if (!CheckFieldHelper.isAsc(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.QQ)) {
                if (!CheckFieldHelper.isNumber(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.GTALK)) {
                if (!CheckFieldHelper.isEmail(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.ICQ)) {
                if (!CheckFieldHelper.isNumber(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.JABBER)) {
                if (!CheckFieldHelper.isAsc(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            } else if (typeStr.equals(ContactFieldConstants.IMType.FETION)) {
                if (!CheckFieldHelper.isAsc(ct)) {
                    contentText.setFocus();
                    contentText.selectAll();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whitespace-only content counts as empty.
     */
    public boolean isNullIM() {
        return StringUtil.isNullOrEmpty(contentText.getText().trim());
    }

}
