/*
 * Builds a check box for automatic updates, three proxy-type radio buttons, and host and port
 * fields, then fills them from the store. Every radio selection or text change runs validate. It
 * enables host and port only for the custom type, and the page stays invalid, with a message,
 * while the host is blank or the port is not all digits. OK writes all four values, trimmed, and
 * saves the file; Defaults shows the store's defaults without writing them.
 */
package oms.ods.ui.preferences;

import oms.ods.language.LanguageManager;
import oms.ods.res.OdsPropertyConsts;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Automatic update checks and the proxy that the update downloads use: none, the system's (type 1)
 * or a custom HTTP proxy (type 2) with host and port.
 */
class UpdatePreferencePage extends BasePreferencePage {

	/**
	 * Index of the custom button in mProxyTypes, matching its position in names.
	 */
	private static final int PROXY_CUSTOM = 2;

	private Button mAutoUpdate;
	/** Indexed by proxy type. */
	private Button[] mProxyTypes;
	private Text mHost;
	private Text mPort;

	UpdatePreferencePage() {
		super(LanguageManager.PREFERENCE_UPDATE_TITLE,
				LanguageManager.PREFERENCE_UPDATE_DESCRIPTION);
	}

	@Override
	protected Control createContents(Composite parent) {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				validate();
			}
		};
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		mAutoUpdate = new Button(composite, SWT.CHECK);
		mAutoUpdate.setText(LanguageManager.PREFERENCE_UPDATE_AUTO_UPDATE);

		Group connection = new Group(composite, SWT.NONE);
		connection.setText(LanguageManager.PREFERENCE_UPDATE_CONNECTION);
		connection.setLayout(new GridLayout());
		connection.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(connection, SWT.NONE).setText(LanguageManager.PREFERENCE_UPDATE_PROXY_TYPE);
		// The order of names makes each array index the stored ProxyType: 0 none, 1 system, 2
		// custom.
		String[] names = { LanguageManager.PREFERENCE_UPDATE_DONNOT_USE_PROXY,
				LanguageManager.PREFERENCE_UPDATE_USE_IE_PROXY,
				LanguageManager.PREFERENCE_UPDATE_USE_CUSTOM_PROXY };
		mProxyTypes = new Button[names.length];
		for (int i = 0; i < names.length; i++) {
			mProxyTypes[i] = new Button(connection, SWT.RADIO);
			mProxyTypes[i].setText(names[i]);
			// In SWT, Selection fires for the radio being unchecked as well, so one click can run
			// validate twice; each run reads the current state.
			mProxyTypes[i].addListener(SWT.Selection, listener);
		}

		Group proxy = new Group(connection, SWT.NONE);
		proxy.setText(LanguageManager.PREFERENCE_UPDATE_HTTP_PROXY);
		proxy.setLayout(new GridLayout(2, false));
		proxy.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		new Label(proxy, SWT.NONE).setText(LanguageManager.PREFERENCE_UPDATE_HOST);
		mHost = new Text(proxy, SWT.BORDER);
		mHost.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mHost.addListener(SWT.Modify, listener);
		new Label(proxy, SWT.NONE).setText(LanguageManager.PREFERENCE_UPDATE_PORT);
		mPort = new Text(proxy, SWT.BORDER);
		mPort.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mPort.addListener(SWT.Modify, listener);

		IPreferenceStore store = getPreferenceStore();
		show(store.getBoolean(OdsPropertyConsts.AutoUpdate),
				store.getInt(OdsPropertyConsts.ProxyType),
				store.getString(OdsPropertyConsts.ProxyHost),
				store.getString(OdsPropertyConsts.ProxyPort));
		return composite;
	}

	private void show(boolean autoUpdate, int proxyType, String host, String port) {
		mAutoUpdate.setSelection(autoUpdate);
		for (int i = 0; i < mProxyTypes.length; i++) {
			// A stored type outside 0 to 2 leaves every radio unchecked; validate then treats it
			// as not custom and the page is valid.
			mProxyTypes[i].setSelection(i == proxyType);
		}
		mHost.setText(host);
		mPort.setText(port);
		// Called after all four values are set, so the enablement and the error reflect them
		// together.
		validate();
	}

	/**
	 * Host and port are used, and required, only with the custom proxy; the port must be a number.
	 */
	private void validate() {
		// Example: custom, host "proxy", port "80a" fails the digit match and shows the port
		// message. The host check comes first, so a blank host hides a bad port.
		boolean custom = mProxyTypes[PROXY_CUSTOM].getSelection();
		mHost.setEnabled(custom);
		mPort.setEnabled(custom);
		String error = null;
		// trim makes a host of spaces count as blank.
		if (custom && mHost.getText().trim().length() == 0) {
			error = LanguageManager.PREFERENCE_UPDATE_HOSTREQUIRE_MSG;
		} else if (custom && !mPort.getText().trim().matches("\\d+")) {
			error = LanguageManager.PREFERENCE_UPDATE_PORTREQUIRE_MSG;
		}
		setErrorMessage(error);
		// An invalid page makes the dialog disable OK while it is shown.
		setValid(error == null);
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		show(store.getDefaultBoolean(OdsPropertyConsts.AutoUpdate),
				store.getDefaultInt(OdsPropertyConsts.ProxyType),
				store.getDefaultString(OdsPropertyConsts.ProxyHost),
				store.getDefaultString(OdsPropertyConsts.ProxyPort));
		// Only the widgets change; nothing is stored until performOk.
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// The dialog asks every page, also one never opened, whose widgets do not exist.
		if (mAutoUpdate == null) {
			return true;
		}
		IPreferenceStore store = getPreferenceStore();
		store.setValue(OdsPropertyConsts.AutoUpdate, mAutoUpdate.getSelection());
		// With no radio checked, ProxyType keeps its stored value.
		for (int i = 0; i < mProxyTypes.length; i++) {
			if (mProxyTypes[i].getSelection()) {
				store.setValue(OdsPropertyConsts.ProxyType, i);
			}
		}
		// Host and port are stored even when the type is not custom, exactly as the disabled
		// fields show them.
		store.setValue(OdsPropertyConsts.ProxyHost, mHost.getText().trim());
		store.setValue(OdsPropertyConsts.ProxyPort, mPort.getText().trim());
		// Writes the file at once; an IOException is only logged.
		save();
		return true;
	}
}
