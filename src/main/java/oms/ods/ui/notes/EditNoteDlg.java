package oms.ods.ui.notes;

import java.sql.SQLException;
import java.util.Date;

import oms.android.vdata.note.NoteStructure;
import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.syncml.datastore.notes.NotesOperator;
import oms.util.StringUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An EditNoteDlg is a dialog to prompt for a Note&#39;s information.
 */
public class EditNoteDlg extends Dialog {

	/**
	 * Set by the static factories createNote and editNote, and cleared by initData when loading
	 * fails. handleOk and initData branch on it.
	 */
	private static final int STATE_CREATE = 1;
	private static final int STATE_EDIT = 2;

	/**
	 * Applied as widget text limits, and checked again on the trimmed text in confirmTheContent.
	 */
	private static final int DEFAULT_SUMMARY_LIMIT_SIZE = 512;
	private static final int DEFAULT_LIMIT_SIZE = 10000;
	
	private int mState;
	private int mNoteId;
	private NoteStructure noteFromDevice;
	private String windowTitle;
	private boolean mNewNote;
	
	private Label labelTitle;
	private Text textTitle;
	
	private Label labelNote;
	private Text textNote;
	
	private Composite comp;

	/**
	 * Custom button id. Only buttonPressed acts on it.
	 */
	private static final int RESET_ID = 22;
	
	protected EditNoteDlg(Shell parentShell) {
		super(parentShell);
	}
	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// windowTitle has to be set by a factory before open(), because this runs when the shell
		// is created.
		shell.setText(windowTitle);
	}
	
	protected int getShellStyle() {
        return super.getShellStyle() | SWT.MAX;
    }
	
	/* (non-Javadoc)
	 * Method declared on Window.
	 */
	protected Point getInitialSize() {
		return new Point(500, 400);
	}
	
	/**
	 * Creates and lays out the title and note fields of the dialog area.
	 */
	protected Control createDialogArea(Composite parent) {
		comp = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 2;
		layout.marginHeight = 9;
		layout.marginLeft = 20;
		layout.marginRight = 20;
		layout.horizontalSpacing = 25;

		labelTitle = new Label(comp, SWT.NONE);
		GridData data = new GridData();
		labelTitle.setLayoutData(data);
		
		textTitle = new Text(comp, SWT.BORDER | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		textTitle.setLayoutData(data);
		data = new GridData();
		textTitle.setTextLimit(DEFAULT_SUMMARY_LIMIT_SIZE);
		
		// The hidden title widgets keep their grid cells. operateContent still saves the hidden
		// title's text as the summary.
		if(!GlobalSettings.isNoteSupportTitle()) {
			labelTitle.setVisible(false);
			textTitle.setVisible(false);
		}
		
		labelNote = new Label(comp, SWT.NONE);
		textNote = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		textNote.setTextLimit(DEFAULT_LIMIT_SIZE);
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 100;
		textNote.setLayoutData(data);

		// Relies on mState and mNoteId, which the factory set before open().
		initData();
		return comp;
	}
	
	/* (non-Javadoc)
	 * Method declared on Dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK, Cancel and Reset buttons
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.NOTE_OK, true);
		createButton(parent, IDialogConstants.CANCEL_ID, LanguageManager.NOTE_CANCEL, false);
		createButton(parent, RESET_ID, LanguageManager.NOTE_RESET_ALL, false);
	}
	
	/**
	 * Clears the title and note text fields.
	 */
	private void resetData() {
		textTitle.setText("");
		textNote.setText("");
	}
	
	/**
	 * Handles Dialog's OK pressed event.
	 * 
	 * @return true if operate succeeded, otherwise false.
	 */
	private boolean handleOk() {
		// mNewNote is set only on the create path, and operateContent uses it to choose add or
		// update. A state of 0, from the bare constructor or a failed load, returns false and the
		// dialog stays open.
		switch (mState) {
		case STATE_CREATE:
			mNewNote = true;
			return createNote();
		case STATE_EDIT:
			return editNote();
		default:
			return false;
		}
	}
	
	/**
	 * Editing the NoteStructure object.
	 * 
	 * @return true if edit succeeded, otherwise false.
	 */
	private boolean editNote() {
		if (!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}
	
	/**
	 * Creating the NoteStructure object.
	 * 
	 * @return true if create succeeded, otherwise false.
	 */
	private boolean createNote() {
		if (!confirmTheContent()) {
			return false;
		}
		return operateContent();
	}
	
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	protected void buttonPressed(int buttonId) {
		// OK closes only when handleOk succeeds. Reset also reaches super.buttonPressed, which in
		// JFace closes only for OK and Cancel, so the dialog stays open.
		switch (buttonId) {
			case IDialogConstants.OK_ID:
				if (!handleOk()) {
					return;
				}
				break;
			case RESET_ID:
				resetData();
				break;
			default:
				break;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Initializes widgets from Note.
	 */
	private void initData() {
		labelTitle.setText(LanguageManager.NOTE_TITLE);
		labelNote.setText(LanguageManager.NOTE_CONTENT);
		
		if (mState == STATE_EDIT) {
			try {
				noteFromDevice = (NoteStructure) NotesOperator.instance().load(mNoteId);
				if (noteFromDevice != null) {
					String summary = noteFromDevice.getSummary();
					String body = noteFromDevice.getBody();
					// Without title support, the summary and body are joined with CRLF into the
					// single note field. Saving then writes the combined text as the body.
					if (!GlobalSettings.isNoteSupportTitle()) {
						if (!StringUtil.isNullOrEmpty(summary)) { 	// case summary not null
							if (!StringUtil.isNullOrEmpty(body)) 	// case both summary and body not null
								textNote.setText(summary + "\r\n" + body);
							else 									// case summary not null, body null
								textNote.setText(summary);
						} else { 									// case summary null, body not null
							textNote.setText(body);
						}
					} else {
						textTitle.setText(summary);
						textNote.setText(body);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				mState = 0;
			}
		}
	}
	
	/**
	 * Method used to open a dialog when user click new button.
	 * @param shell current opening window
	 * @return the dialog object
	 */
	public static EditNoteDlg createNote(Shell shell) {
		EditNoteDlg dialog = new EditNoteDlg(shell);
		dialog.mState = STATE_CREATE;
		dialog.windowTitle = LanguageManager.NOTE_WINDOW_NEW;
		return dialog;
	}

	/**
	 * Method used to open a dialog when user click edit button.
	 * @param shell current opening window
	 * @param noteId the noteId of the NoteStructure object to be editing 
	 * @return the dialog object
	 */
	public static EditNoteDlg editNote(Shell shell, int noteId) {
		EditNoteDlg dialog = new EditNoteDlg(shell);
		dialog.mState = STATE_EDIT;
		dialog.windowTitle = LanguageManager.NOTE_WINDOW_EDIT;
		dialog.mNoteId = noteId;
		return dialog;
	}

	private boolean confirmTheContent() {
		if (GlobalSettings.isNoteSupportTitle()) {
			// Trimming makes a whitespace-only title count as empty.
			String title = textTitle.getText().trim();
			if (title == null || title.isEmpty()) {
				showMessageDialog(LanguageManager.NOTE_ERROR_TITLE_EMPTY);
				textTitle.setFocus();
				textTitle.selectAll();
				return false;
			} else if (title.length() > DEFAULT_SUMMARY_LIMIT_SIZE) {
				showMessageDialog(LanguageManager.NOTE_ERROR_TITLE_OUT_OF_LENGTH);
				textTitle.setFocus();
				textTitle.selectAll();
				return false;
			}
		}
		
		String notes = textNote.getText().trim();
		// An empty note body is allowed. Only its trimmed length is checked.
		if (notes.length() > DEFAULT_LIMIT_SIZE) {
			showMessageDialog(LanguageManager.NOTE_ERROR_OUT_OF_LENGTH);
			textNote.setFocus();
			textNote.selectAll();
			return false;
		}
		return true;
	}
	
	private void showMessageDialog(String message) {
		Image logo = null;
		MessageDialog dialog = new MessageDialog(comp.getShell(), LanguageManager.NOTE, logo,
				message, MessageDialog.WARNING, new String[] {LanguageManager.NOTE_OK}, 0);
		dialog.open();
	}

	private boolean operateContent() {
		NoteStructure note = new NoteStructure();
		// The untrimmed text is saved, although validation used trimmed lengths.
		note.setSummary(textTitle.getText());
		note.setBody(textNote.getText());
		
		try {
			if (mNewNote) {
				note.setCreated(new Date().getTime());
				NotesOperator.instance().add(note);
				return true;
			} else {
				// An edit keeps the original creation time. If loading failed, it is left unset.
				if (noteFromDevice != null)
					note.setCreated(noteFromDevice.getCreated());
				note.setModified(new Date().getTime());
				NotesOperator.instance().update(mNoteId, note);
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
