/*
 * Shows a labelled multi-line, wrapping, vertically scrolling notes box limited to 1024
 * characters, with a getter, a setter and a blank check for its text.
 */
package oms.ods.ui.contacts.editor;

import oms.ods.language.LanguageManager;
import oms.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NotesArea extends Composite {

    private Label notesLabel;

    private Text notesText;

    public NotesArea(Composite parent, int style) {
        super(parent, style);
        initialize();
    }

    private void initialize() {
        GridLayout layout = new GridLayout();
        layout.marginLeft = 25;
        layout.horizontalSpacing = 80;
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = false;
        this.setLayout(layout);

        notesLabel = new Label(this, SWT.LEFT);
        notesLabel.setText(LanguageManager.CONTACT_EDITOR_NOTE);

        notesText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData noteData = new GridData(GridData.FILL_HORIZONTAL);
        noteData.heightHint = 50;
        noteData.widthHint = 250;
        // FILL_HORIZONTAL lets the box grow wider than the 250-pixel width hint, while the
        // 50-pixel height hint keeps it short.
        notesText.setLayoutData(noteData);

        notesText.setTextLimit(1024);
    }

    public String getTextNotes() {
        // Returns the raw text, whitespace included, unlike isNullNote which trims.
        return this.notesText.getText();
    }

    public void setTextNotes(String name) {
        // No null-to-empty mapping is done here, so callers pass a non-null string.
        this.notesText.setText(name);
    }

    public boolean isNullNote() {
        return StringUtil.isNullOrEmpty(notesText.getText().trim());
    }
}
