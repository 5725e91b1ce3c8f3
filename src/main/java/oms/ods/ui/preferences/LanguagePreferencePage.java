/*
 * Adds one radio button for each language that GlobalSettings marks as supported, in a fixed
 * order, and checks the one whose code equals the store's LANGUAGE value. On OK, a checked code
 * that differs from the stored one is written and saved, and the user gets the restart notice.
 * Defaults only re-checks the buttons from the store's default value.
 */
package oms.ods.ui.preferences;

import java.util.ArrayList;
import java.util.List;

import oms.ods.GlobalSettings;
import oms.ods.language.LanguageManager;
import oms.ods.res.OdsPropertyConsts;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Chooses the language among those the skin supports. The strings are loaded once at start, so a
 * new choice shows from the next start, which the user is told.
 */
class LanguagePreferencePage extends BasePreferencePage {

	/** One radio button per offered language, holding its code as data. */
	private List<Button> mButtons = new ArrayList<Button>();

	LanguagePreferencePage() {
		super(LanguageManager.PREFERENCES_LANGUAGE_TITLE,
				LanguageManager.PREFERENCES_LANGUAGE_DESCRIPTION);
	}

	@Override
	protected Control createContents(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LanguageManager.PREFERENCES_LANGUAGE);
		group.setLayout(new GridLayout());
		addLanguage(group, GlobalSettings.getENSupport(),
				LanguageManager.PREFERENCES_LANGUAGE_ENGLISH, OdsPropertyConsts.ENGLISH);
		addLanguage(group, GlobalSettings.getCHSupport(),
				LanguageManager.PREFERENCES_LANGUAGE_CHINESE, OdsPropertyConsts.CHINESE);
		addLanguage(group, GlobalSettings.getFRSupport(),
				LanguageManager.PREFERENCES_LANGUAGE_FRENCH, OdsPropertyConsts.FRENCH);
		addLanguage(group, GlobalSettings.getPTSupport(),
				LanguageManager.PREFERENCES_LANGUAGE_PORTUGUESE, OdsPropertyConsts.PORTUGUESE);
		addLanguage(group, GlobalSettings.getSPSupport(),
				LanguageManager.PREFERENCES_LANGUAGE_SPANISH, OdsPropertyConsts.SPANISH);
		// If the stored code matches no offered button, none is checked, and performOk then writes
		// nothing.
		show(getPreferenceStore().getString(OdsPropertyConsts.LANGUAGE));
		return group;
	}

	/**
	 * An unsupported language gets no button, so it can never be chosen or saved.
	 */
	private void addLanguage(Composite parent, boolean supported, String name, String code) {
		if (supported) {
			Button button = new Button(parent, SWT.RADIO);
			button.setText(name);
			button.setData(code);
			mButtons.add(button);
		}
	}

	private void show(String code) {
		for (Button button : mButtons) {
			// getData is the code String set in addLanguage, so this compares codes, and at most
			// one button ends up checked.
			button.setSelection(button.getData().equals(code));
		}
	}

	@Override
	protected void performDefaults() {
		// Only the buttons change here; the store keeps its value until performOk.
		show(getPreferenceStore().getDefaultString(OdsPropertyConsts.LANGUAGE));
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		for (Button button : mButtons) {
			String code = (String) button.getData();
			// Comparing with the stored value keeps an unchanged choice, or a second OK, from
			// saving again or repeating the notice.
			if (button.getSelection()
					&& !code.equals(getPreferenceStore().getString(OdsPropertyConsts.LANGUAGE))) {
				getPreferenceStore().setValue(OdsPropertyConsts.LANGUAGE, code);
				// save writes the file at once; an IOException is only logged and the notice still
				// shows.
				save();
				MessageDialog.openInformation(getShell(),
						LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_INFO,
						LanguageManager.PREFERENCE_LANGUAGE_CONFIRM_MSG);
			}
		}
		// Always true, so the dialog may close even when no button is checked.
		return true;
	}
}
