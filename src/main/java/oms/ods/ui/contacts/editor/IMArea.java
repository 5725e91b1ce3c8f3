/*
 * Edits a contact's instant-messaging entries as a vertical stack: a header row with a label and
 * an add button, followed by one IMLine per entry, with one line created up front. Lines are added
 * from the header button or while loading stored contact methods, and taken out through
 * remove(item). Each add or remove tells the owning IEditContainer that the area size changed and
 * then re-lays out the parent. The list of lines is the shared state read by validation, the
 * emptiness check, loading and callers of getIMList.
 */
package oms.ods.ui.contacts.editor;

import java.util.LinkedList;
import java.util.List;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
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

public class IMArea extends Composite implements IEditArea {

    /**
     * Rows in display order; index 0 is the row made in initialize and is the one loading fills
     * first.
     */
    private List<IMLine> imLineList;

    /**
     * Notified after every add or remove so the enclosing editor can react to the changed height.
     */
    private IEditContainer mContainer;

    public IMArea(IEditContainer container, Composite parent, int style) {
        super(parent, style);
        mContainer = container;
        // A vertical RowLayout stacks children in creation order, which is why the header is
        // created before the first line.
        setLayout(new RowLayout(SWT.VERTICAL));
        initialize();
    }

    private void initialize() {
        imLineList = new LinkedList<IMLine>();
        new IMTag(this,SWT.NONE);
        IMLine editRow = new IMLine(this, this, SWT.NONE);
        imLineList.add(editRow);
    }

    /**
     * Appends a row at the bottom and returns it so the caller can set its type and content. The
     * container is notified and the parent re-laid out so the new row is shown without a manual
     * resize.
     */
    public IMLine addLine(){
        IMLine editRow = new IMLine(this, this, SWT.NONE);
        imLineList.add(editRow);
        mContainer.areaSizeChanged();
        getParent().layout();
        return editRow;
    }

    /**
     * Header row: a two-column grid holding the localized IM label and a push button whose
     * selection appends one empty line through the outer addLine.
     */
    class IMTag extends Composite{

        private Label imLabel;

        private Button moreButton;

        public IMTag(Composite parent, int style) {
            super(parent, style);
            initialize();
        }

        private void initialize() {
            GridLayout layout = new GridLayout();
            layout.marginLeft = 22;
            layout.horizontalSpacing = 35;
            layout.numColumns = 2;
            layout.makeColumnsEqualWidth = false;
            this.setLayout(layout);

            imLabel = new Label(this, SWT.NONE);
            imLabel.setText(LanguageManager.CONTACT_EDITOR_IM);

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
     * Validates each live line in order and stops at the first that fails, so only that line's
     * field gets the focus and selection set by IMLine.checkContent. Disposed lines are skipped,
     * and an empty list yields true.
     */
    public boolean checkContent() {
        for(IMLine im:imLineList){
            if(im.isDisposed()){
                continue;
            }
            if(!im.checkContent()){
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every non-disposed line is blank after trimming; an empty list also yields
     * true.
     */
    public boolean isNullIM() {
        for(IMLine im:imLineList){
            if(im.isDisposed()){
                continue;
            }
            if(!im.isNullIM()){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the backing list itself, not a copy, so later adds and removes show through it.
     */
    public List<IMLine> getIMList() {
        return imLineList;
    }

    @Override
    public void remove(Composite item) {
        item.dispose();
        imLineList.remove(item);
        mContainer.areaSizeChanged();
        getParent().layout();
    }

    /**
     * Fills lines from stored contact methods: the first accepted entry reuses the existing top
     * line and each later one gets a new line from addLine. Example: decoded protocols 1, 4 and 99
     * give the top line type 1, one new line of type 4, and nothing for 99 because the switch has
     * no matching case.
     */
    public void addIMDataList(List<ContactStruct.ContactMethod> imsList) {
        boolean isFirst=true;
        // Read before the null check, so the list must hold at least one line even when imsList is
        // null or empty.
        IMLine firstLine = imLineList.get(0);
        if((imsList!=null)&&(imsList.size()>0)){
            for(ContactStruct.ContactMethod im:imsList){
                Object protocolObj=Contacts.ContactMethods
                                        .decodeImProtocol(im.getAuxData());
                // Entries whose aux data does not decode to a Number are skipped without using up
                // the top line.
                if((protocolObj==null)||!(protocolObj instanceof Number)){
                    continue;
                }
                int protocol=((Number)protocolObj).intValue();
                // Cases 0 to 8 differ only in the value passed to setIMType; any other protocol
                // value matches no case and is ignored.
                switch(protocol){
                    case 0:
                    {
                        if(isFirst){
                            firstLine.setIMType(0);
                            firstLine.setContent(im.getData());
                            // Cleared once the top line is used, so every following entry appends
                            // a new row.
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(0);
                            newLine.setContent(im.getData());
                        }
                    }
                    break;
                    case 1:
                    {
                        if(isFirst){
                            firstLine.setIMType(1);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(1);
                            newLine.setContent(im.getData());
                        }                        
                    }
                    break;
                    case 2:
                    {
                        if(isFirst){
                            firstLine.setIMType(2);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(2);
                            newLine.setContent(im.getData());
                        }                        
                    }
                    break;
                    case 3:
                    {
                        if(isFirst){
                            firstLine.setIMType(3);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(3);
                            newLine.setContent(im.getData());
                        }                        
                    }
                    break;
                    case 4:
                    {
                        if(isFirst){
                            firstLine.setIMType(4);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(4);
                            newLine.setContent(im.getData());
                        }                      
                    }
                    break;
                    case 5:
                    {
                        if(isFirst){
                            firstLine.setIMType(5);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(5);
                            newLine.setContent(im.getData());
                        }                        
                    }
                    break;
                    case 6:
                    {
                        if(isFirst){
                            firstLine.setIMType(6);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(6);
                            newLine.setContent(im.getData());
                        }                       
                    }
                    break;
                    case 7:
                    {
                        if(isFirst){
                            firstLine.setIMType(7);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(7);
                            newLine.setContent(im.getData());
                        }                        
                    }
                    break;
                    case 8:
                    {
                        if(isFirst){
                            firstLine.setIMType(8);
                            firstLine.setContent(im.getData());
                            isFirst=false;
                        }else{
                            IMLine newLine=addLine();
                            newLine.setIMType(8);
                            newLine.setContent(im.getData());
                        }                         
                    }
                    break;
                }
            }
        }
    }

}
