/*
 * Edits a contact's organization entries as a vertical stack of a header row (label plus add
 * button) and one OrganizationLine per entry, starting with one line. Lines come from the add
 * button or from loading stored organization data, and each add or remove notifies the owning
 * IEditContainer and re-lays out the parent. The line list is shared by loading, the emptiness
 * check and callers of getOrganizationList.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class OrganizationArea extends Composite implements IEditArea {

    /**
     * Rows in display order; index 0 is the initial row that loading fills first.
     */
    private List<OrganizationLine> orgLineList;

    private IEditContainer mContainer;

    public OrganizationArea(IEditContainer container, Composite parent, int style) {
        super(parent, style);
        mContainer = container;
        this.setLayout(new RowLayout(SWT.VERTICAL));
        initialize();
    }

    private void initialize() {
        orgLineList = new LinkedList<OrganizationLine>();
        new OrganizationTag(this,SWT.NONE);
        OrganizationLine editRow = new OrganizationLine(this, this, SWT.NONE);
        orgLineList.add(editRow);
    }

    /**
     * Appends a row, notifies the container and re-lays out the parent, then returns the row for
     * the caller to fill.
     */
    public OrganizationLine addLine(){
        OrganizationLine editRow = new OrganizationLine(this, this, SWT.NONE);
        orgLineList.add(editRow);
        mContainer.areaSizeChanged();
        getParent().layout();
        return editRow;
    }

    /**
     * Returns the backing list itself, so later adds and removes show through it.
     */
    public List<OrganizationLine> getOrganizationList() {
        return orgLineList;
    }



    class OrganizationTag extends Composite{

        private Label orgLabel;

        private Button moreButton;

        public OrganizationTag(Composite parent, int style) {
            super(parent, style);
            initialize();
        }

        private void initialize() {
            GridLayout layout = new GridLayout();
            layout.marginLeft = 22;
            // Spacing of 4 between label and button, against 35 in the IM header.
            layout.horizontalSpacing = 4;
            layout.numColumns = 2;
            layout.makeColumnsEqualWidth = false;
            this.setLayout(layout);

            orgLabel = new Label(this, SWT.NONE);
            orgLabel.setText(LanguageManager.CONTACT_EDITOR_ORG);

            moreButton = new Button(this, SWT.PUSH);
            moreButton.setImage(Res.image("contact_add_line.png"));
            moreButton.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent e) {
                    addLine();
                }
            });
        }
    }

    /**
     * The first accepted entry fills the existing top row and each later one adds a row; types 0,
     * 1 and 2 copy type, company and title, and any other type is skipped. Example: types 2, 5 and
     * 0 give the top row type 2, nothing for 5, and one new row of type 0.
     */
    public void addOrganizationDataList(List<ContactStruct.OrganizationData> orgsList) {
        boolean isFirst=true;
        // Read before the null check, so at least one row must exist even for a null or empty
        // list.
        OrganizationLine firstLine = orgLineList.get(0);
        if((orgsList!=null)&&(orgsList.size()>0)){
            for(ContactStruct.OrganizationData org:orgsList){
                switch(org.getType()){
                    case 0:{
                        if(isFirst){
                            firstLine.setOrganizationType(0);
                            firstLine.setCompany(org.getCompany());
                            firstLine.setJobTitle(org.getTitle());
                            // Cleared after the first use so every later entry appends a row.
                            isFirst=false;
                        }else{
                            OrganizationLine newLine=addLine();
                            newLine.setOrganizationType(0);
                            newLine.setCompany(org.getCompany());
                            newLine.setJobTitle(org.getTitle());
                        }
                    }
                    break;
                    case 1:{
                        if(isFirst){
                            firstLine.setOrganizationType(1);
                            firstLine.setCompany(org.getCompany());
                            firstLine.setJobTitle(org.getTitle());
                            isFirst=false;
                        }else{
                            OrganizationLine newLine=addLine();
                            newLine.setOrganizationType(1);
                            newLine.setCompany(org.getCompany());
                            newLine.setJobTitle(org.getTitle());
                        }
                    }
                    break;
                    case 2:{
                        if(isFirst){
                            firstLine.setOrganizationType(2);
                            firstLine.setCompany(org.getCompany());
                            firstLine.setJobTitle(org.getTitle());
                            isFirst=false;
                        }else{
                            OrganizationLine newLine=addLine();
                            newLine.setOrganizationType(2);
                            newLine.setCompany(org.getCompany());
                            newLine.setJobTitle(org.getTitle());
                        }  
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void remove(Composite item) {
        // Disposes the row before unlinking it from the list, then resizes the same way addLine
        // does.
        item.dispose();
        orgLineList.remove(item);
        mContainer.areaSizeChanged();
        getParent().layout();
    }

    /**
     * True only when every non-disposed row reports empty; also true when no rows are left.
     */
    public boolean isNullOrg(){
        for(OrganizationLine org:orgLineList){
            if(org.isDisposed()){
                continue;
            }
            if(!org.isNullOrg()){
                return false;
            }
        }
        return true;
    }

}
