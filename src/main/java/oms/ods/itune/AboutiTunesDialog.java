/*
 * Shows an OK-only JFace dialog with an image and a text that joins the feature's description to
 * the size of the iTunes library file. When ParsePlaylist finds no such file, the no-iTunes
 * message takes the size's place.
 */
package oms.ods.itune;

import oms.ods.language.LanguageManager;
import oms.ods.res.Res;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * About the iTunes feature: what it does and the iTunes library it reads.
 */
public class AboutiTunesDialog extends Dialog {

	public AboutiTunesDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(LanguageManager.ITUNE_ABOUT);
		shell.setImage(Res.image("ods.ico"));
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setImage(Res.image("about.png"));

		// A new ParsePlaylist is made each time the area is built, and only its file check and
		// size are used here.
		ParsePlaylist library = new ParsePlaylist();
		// Size in units of 1024*1024 with one decimal, as the playlist dialog shows song sizes.
		String libraryText = library.isXMLFileExist() ? String.format("%.1f",
				(double) library.xmlFileSize() / (1024 * 1024)) + "M" : LanguageManager.NO_ITUNE_IN_PC;
		// A 5,452,595-byte library makes the second line end in ": 5.2M".
		new Label(composite, SWT.NONE).setText(LanguageManager.SYNC_ITUNE + "\n"
				+ LanguageManager.ITUNE_REFERENCE + ": " + libraryText);
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, LanguageManager.LABEL_OK, true);
	}
}
