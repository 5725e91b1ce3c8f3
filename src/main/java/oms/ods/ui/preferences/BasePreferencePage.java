package oms.ods.ui.preferences;

import android.util.Log;

import java.io.IOException;

import oms.ods.language.LanguageManager;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A preferences page with the suite's button labels, whose Apply and OK write ods.properties at
 * once, so the program's other readers of that file see the change.
 */
abstract class BasePreferencePage extends PreferencePage {
	private static final String TAG = "BasePreferencePage";

	protected BasePreferencePage(String title, String description) {
		super(title);
		setDescription(description);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		setLabel(getDefaultsButton(), LanguageManager.PREFERENCE_RESTORE_DEFAULT);
		setLabel(getApplyButton(), LanguageManager.PREFERENCE_APPLY);
	}

	/**
	 * The button keeps the width of its old label unless widened here.
	 */
	private void setLabel(Button button, String label) {
		button.setText(label);
		GridData data = (GridData) button.getLayoutData();
		data.widthHint = Math.max(data.widthHint,
				button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
	}

	protected void save() {
		try {
			((IPersistentPreferenceStore) getPreferenceStore()).save();
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}
}
