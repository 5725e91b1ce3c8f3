/*
 * Builds the contact name section: first and last name inputs, a read-only display name recomputed
 * from the two inputs whenever either one's content changes, and an optional blocked checkbox.
 * Getters return null for blank fields and setters map null to the empty string. Both the input
 * order and the computed display name put the last name first when GlobalSettings reports language
 * "zh", and the first name first otherwise.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NameArea extends Composite {

    private StyledText lastNameText;

    private StyledText firstNameText;

    private Text displayNameText;

    private Button blockButton;

    public NameArea(Composite parent, int style) {
        super(parent, style);
        initialize();
    }

    private void initialize() {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 25;
        layout.horizontalSpacing = 40;
        // Each name row fills all three columns with label, input and an empty filler; the display
        // name row takes label, field and, when enabled, the blocked checkbox.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        
        this.setLayout(layout);
        // Must run before the display name widgets are added so the name rows sit above them in
        // the grid.
        createNameArea();

        Label displayNameLabel = new Label(this, SWT.LEFT);
        displayNameLabel
                .setText(LanguageManager.CONTACT_EDITOR_DISPLAYNAME);

        displayNameText = new Text(this, SWT.BORDER);
        GridData data2 = new GridData();
        data2.widthHint = 200;
        displayNameText.setLayoutData(data2);
        // Read-only; its text comes only from the change listener or setTextName.
        displayNameText.setEditable(false);
        
        
        // The checkbox exists only when this setting is on; getBlocked and setBlocked both handle
        // its absence.
        if(GlobalSettings.getHasBlockName()){
            blockButton = new Button(this, SWT.CHECK);
            blockButton.setText(LanguageManager.CONTACT_EDITOR_BLOCKED);
        }
        
        // Limits are set here because the name fields are created inside createNameArea above.
        lastNameText.setTextLimit(LIMIT);
        firstNameText.setTextLimit(LIMIT);
        displayNameText.setTextLimit(256);

        createListeners();

    }

    /**
     * Maximum characters for the first and last name fields; the display name allows 256.
     */
    private static final int LIMIT = 64;

    private void createListeners() {
        TextChangeListener textChangeListener = new TextChangeListener();

        // Both fields share one listener on their StyledText content, so a change in either one
        // refreshes the display name.
        lastNameText.getContent().addTextChangeListener(textChangeListener);
        firstNameText.getContent().addTextChangeListener(textChangeListener);
    }

    /**
     * Trimmed display name, or null when it is empty or whitespace only.
     */
    public String getTextName() {
        String name = displayNameText.getText().trim();
        if (name.length() == 0) {
            return null;
        }
        return name;
    }

    public String getFirstName() {
        String firstName = firstNameText.getText().trim();
        if (firstName.length() == 0) {
            return null;
        }
        return firstName;
    }

    public String getLastName() {
        String lastName = lastNameText.getText().trim();
        if (lastName.length() == 0) {
            return null;
        }
        return lastName;
    }

    public void setFirstName(String name) {
        firstNameText.setText(name == null ? "" : name);
    }

    public void setLastName(String name) {
        lastNameText.setText(name == null ? "" : name);
    }

    
    public void setTextName(String name) {
        displayNameText.setText(name == null ? "" : name);
    }

    public boolean checkContent() {      
        return true;
    }

    public boolean isNullName(){
        if(StringUtil.isNullOrEmpty(firstNameText.getText().trim())
            &&StringUtil.isNullOrEmpty(lastNameText.getText().trim())){
            return true;            
        }else{
            return false;
        }
        
    }

    public boolean getBlocked() {
        if(blockButton!=null){
            return blockButton.getSelection();
        }else{
            return false;
        }
    }

    public void setBlocked(boolean value) {
        if(blockButton!=null){
            blockButton.setSelection(value);
        }
    }


    /**
     * Rebuilds the whole display name from the current raw texts of both fields on each change
     * event.
     */
    private final class TextChangeListener extends TextChangeAdapter {
        @Override
        public void textChanged(TextChangedEvent arg0) {

            String lastName = lastNameText.getText();
            String firstName = firstNameText.getText();

            displayNameText.setText(formatName(firstName, lastName));
        }
        
        /**
         * Joins the names with one space in language order and trims the ends, so a missing part
         * leaves no stray space: in "zh" a last name "L" with empty first name gives "L";
         * otherwise first "F" and last "L" give "F L". With both empty the result stays "".
         */
        private String formatName(String fName,String lName){
            String lastName=lName;
            String firstName=fName;
            String displayName="";
            if (!StringUtil.isNullOrEmpty(lastName)
                    || !StringUtil.isNullOrEmpty(firstName)) {                
                if("zh".equalsIgnoreCase(GlobalSettings.getLanguage())){
                    displayName = (lastName + " " + firstName).trim();
                }else{
                    displayName = (firstName + " " + lastName).trim();
                }                         
            }
            return displayName;
        }
    }

    private void createFirstNameLine() {
        Label firstNameLabel = new Label(this, SWT.LEFT);
        firstNameLabel.setText(LanguageManager.CONTACT_EDITOR_FIRSTNAME);
        firstNameText = new StyledText(this, SWT.SINGLE|SWT.BORDER);

        GridData data1 = new GridData();
        data1.widthHint = 200;
        firstNameText.setLayoutData(data1);

        // Filler for the third grid column so the next widget starts a new row.
        new Label(this, SWT.NONE);
    }

    private void createLastNameLine() {
        Label lastNameLabel = new Label(this, SWT.NONE);
        lastNameLabel.setText(LanguageManager.CONTACT_EDITOR_LASTNAME);
        lastNameText = new StyledText(this, SWT.SINGLE|SWT.BORDER);
        
        GridData data = new GridData();
        data.widthHint = 200;
        lastNameText.setLayoutData(data);

        new Label(this, SWT.NONE);
    }

    private void createNameArea() {
        if("zh".equalsIgnoreCase(GlobalSettings.getLanguage())){
            createLastNameLine();
            createFirstNameLine();
        }else{
            createFirstNameLine();
            createLastNameLine();
        }
    }

}
