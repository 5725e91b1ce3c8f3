package oms.ods.ui.preferences;

import android.util.Log;

import java.io.IOException;

import oms.ods.OdsUtil;
import oms.ods.res.OdsPropertyConsts;

import org.eclipse.jface.preference.PreferenceStore;

/**
 * Holds the user's preferences: a PreferenceStore on the ods.properties that OdsPropertyConsts
 * names. The values of the ods.properties in the install folder, from which that file is first
 * copied, are the store's defaults.
 */
public class PreferenceOperator {
	private static final String TAG = "PreferenceOperator";

	private static final String[] KEYS = { OdsPropertyConsts.LANGUAGE,
			OdsPropertyConsts.AutoUpdate, OdsPropertyConsts.ProxyType,
			OdsPropertyConsts.ProxyHost, OdsPropertyConsts.ProxyPort };

	private static PreferenceOperator instance;

	private PreferenceStore mPreferenceStore;

	/**
	 * Created on first use, which Main makes off the UI thread.
	 */
	public static synchronized PreferenceOperator getInstance() {
		if (instance == null) {
			instance = new PreferenceOperator();
		}
		return instance;
	}

	private PreferenceOperator() {
		mPreferenceStore = new PreferenceStore(OdsPropertyConsts.OdsPropertiesName);
		PreferenceStore seed = new PreferenceStore(OdsUtil.getOdsPath() + "ods.properties");
		load(seed);
		for (String key : KEYS) {
			if (seed.contains(key)) {
				mPreferenceStore.setDefault(key, seed.getString(key));
			}
		}
		load(mPreferenceStore);
	}

	private static void load(PreferenceStore store) {
		try {
			store.load();
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	public PreferenceStore getPreferenceStore() {
		return mPreferenceStore;
	}
}
