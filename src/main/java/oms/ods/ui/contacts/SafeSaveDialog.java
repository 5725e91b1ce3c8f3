/*
 * Wraps a save FileDialog so that choosing an existing file asks the user to confirm the
 * overwrite, and the dialog reopens if they refuse.
 */
package oms.ods.ui.contacts;

import java.io.File;

import oms.ods.language.LanguageManager;
import oms.ods.ui.ODSMessageDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SafeSaveDialog {
	private FileDialog dialog;

	public SafeSaveDialog(Shell shell) {
		dialog = new FileDialog(shell, SWT.SAVE);
	}

	public void setFileName(String string) {
		dialog.setFileName(string);
	}

	public void setFilterNames(String[] names) {
		dialog.setFilterNames(names);
	}

	public void setFilterExtensions(String[] extens) {
		dialog.setFilterExtensions(extens);
	}

	/**
	 * Sets the same dialog field as setFileName, so whichever of the two is called last wins.
	 */
	public void setDefaultFileName(String defFileName2) {
		dialog.setFileName(defFileName2);
	}

	public String open() {
		String fileName = null;
		boolean done = false;

		// Loops until the user cancels (null is returned), picks a file that does not exist, or
		// confirms the overwrite. A result of 0 from the message dialog, whose first button is the
		// Yes label, counts as confirmation.
		while (!done) {
			fileName = dialog.open();
			if (fileName == null) {
				done = true;
			} else {
				File file = new File(fileName);
				if (file.exists()) {
					ODSMessageDialog omd = new ODSMessageDialog(dialog.getParent(), null, null, fileName
							+ LanguageManager.CONTACT_MESSAGE_BOX_TEXT, 3,
							new String[] { LanguageManager.CONTACT_LABEL_YES, LanguageManager.CONTACT_LABEL_NO }, 0);
					done = omd.open() == 0;
				} else {
					done = true;
				}
			}
		}
		return fileName;
	}

}
