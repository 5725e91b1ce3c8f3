/*
 * Builds new language and update pages on each run, opens a PreferenceDialog on
 * PreferenceOperator's shared store, and gives the dialog a translated title and OK and Cancel
 * labels.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Tools > Preferences dialog: a language page and an update and proxy page on the store of
 * PreferenceOperator.
 */
public class PreferenceEditor {

	public void run(Shell shell) {
		PreferenceManager manager = new PreferenceManager();
		// Fresh page objects each run, so fields such as mButtons start empty; the pages are
		// listed in the order they are added.
		manager.addToRoot(new PreferenceNode("language", new LanguagePreferencePage()));
		manager.addToRoot(new PreferenceNode("update", new UpdatePreferencePage()));

		PreferenceDialog dialog = new PreferenceDialog(shell, manager) {
			@Override
			protected void configureShell(Shell newShell) {
				super.configureShell(newShell);
				newShell.setText(LanguageManager.PREFERENCE_PAGE_TITLE);
			}

			@Override
			protected Button createButton(Composite parent, int id, String label,
					boolean defaultButton) {
				// Only OK and Cancel are relabeled; any other button keeps the label JFace passes.
				if (id == IDialogConstants.OK_ID) {
					label = LanguageManager.LABEL_OK;
				} else if (id == IDialogConstants.CANCEL_ID) {
					label = LanguageManager.PREFERENCE_CANCEL;
				}
				return super.createButton(parent, id, label, defaultButton);
			}
		};
		// Set before open, so each page's getPreferenceStore returns this store.
		dialog.setPreferenceStore(PreferenceOperator.getInstance().getPreferenceStore());
		dialog.open();
	}
}
