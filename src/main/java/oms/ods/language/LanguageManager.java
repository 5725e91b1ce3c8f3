/*
 * Loads GUI display strings into this class's public static String fields, choosing the language
 * once, when the class is first initialized. The static block maps the code from
 * GlobalSettings.getLanguage() to a language. Non-English languages go through Eclipse
 * NLS.initializeMessages, while English goes through initializeL10N, which reads a ResourceBundle
 * and passes each public static non-final field to fillFieldValue. A field's name is its bundle
 * key, and a field changes only when the bundle holds that key, so the later English call with the
 * vendor bundle overrides just the keys it defines. Callers read the fields directly as shared
 * global state.
 */
package oms.ods.language;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oms.ods.GlobalSettings;
import oms.ods.OdsLog;
import oms.ods.OdsUtil;
import oms.ods.res.Res;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * This class is used to load the string literals to be displayed for the GUI. The literals presented are dependent on 
 * the language selected for the software. 
 * 
 *
 */

public class LanguageManager extends NLS {
	
	/**
	 * The contants depicting the language used
	 */
	private enum Language {
		/**
		 * The static block picks one of these five from the language code and falls back to ENG. A
		 * constant added here without its own case in the switch below would reach the default
		 * branch and load no strings.
		 */
		ENG, CHN, FRE, PTU, SPA
	}
	
	/**
	 * The file name of the English language resource bundle. 
	 */
	private static final String BUNDLE_NAME_EN = "oms.ods.language.en";
	
	/**
	 * The file name of the Chinese language resource bundle. 
	 */
	private static final String BUNDLE_NAME_CH = "oms.ods.language.ch";
	
	/**
	 * The file name of the French language  resource bundle. 
	 */
	private static final String BUNDLE_NAME_FR = "oms.ods.language.fr";
	
	/**
	 * The file name of the Portuguese language resource bundle. 
	 */
	private static final String BUNDLE_NAME_PT = "oms.ods.language.pt";
	
	/**
	 * The file name of the Spanish language resource bundle. 
	 */
	private static final String BUNDLE_NAME_SP = "oms.ods.language.sp";
	

	// add vendor info
	/**
	 * The file name of the vendor-specific resource bundle for English. Used to identify the label should be displayed on the GUI. 
	 */
	private static final String BUNDLE_NAME_EN_VENDOR = "oms.ods.language.en" + "_"
			+ OdsUtil.GetVendor().toLowerCase().trim();	//$NON-NLS-1$
	
	static {
		// ENG is the starting value, so a null code and any code not matched below both load
		// English. For example "de", "" and "zh_CN" all stay ENG, because equalsIgnoreCase
		// compares the whole string and "zh_CN" is not equal to "zh".
		Language lang = Language.ENG;
		// This block runs once, at the first use of the class such as the first read of any field,
		// and the JVM makes other threads wait until it finishes. A language code changed after
		// that has no effect on these strings until the class is initialized again, as in a new
		// run.
		String langStr = GlobalSettings.getLanguage();
		if (langStr != null) {
			// Case is ignored, so "ZH", "Zh" and "zh" all select CHN. Surrounding spaces are not
			// removed, so " zh" falls back to English.
			if (langStr.equalsIgnoreCase("zh")) {	//$NON-NLS-1$
				lang = Language.CHN;
			} else if (langStr.equalsIgnoreCase("fr")) {	//$NON-NLS-1$
				lang = Language.FRE;
			} else if (langStr.equalsIgnoreCase("pt")) {	//$NON-NLS-1$
				lang = Language.PTU;
			} else if (langStr.equalsIgnoreCase("sp")) {	//$NON-NLS-1$
				// The code compared for SPA is "sp", so a setting must hold exactly those two
				// letters, in any case, to get the Spanish bundle.
				lang = Language.SPA;
			}
		}

		// Each branch loads one bundle per language, but the branches use different loaders.
		// English goes through this class's own initializeL10N so that a second bundle can be
		// layered on top, while the other languages go through NLS.
		switch (lang) {
		case ENG:
			// The base English bundle must be loaded first. The vendor call below only overwrites
			// the fields whose keys it defines, so swapping the two calls would let the base text
			// replace the vendor text.
			initializeL10N(BUNDLE_NAME_EN, LanguageManager.class);
			// The vendor overlay is applied only when Res.themeStyle is 0. With any other value,
			// and on every non-English branch, the fields keep the text of the single base bundle.
			if (Res.themeStyle == 0) {
				// BUNDLE_NAME_EN_VENDOR was built when its declaration above ran, before this
				// block, from OdsUtil.GetVendor() lowercased and then trimmed: a vendor " Abc"
				// gives "oms.ods.language.en_abc". GetVendor() must not return null, since
				// toLowerCase on null would fail class initialization. If no bundle of that name
				// exists, initializeL10N prints the exception and the base English values stay.
				initializeL10N(BUNDLE_NAME_EN_VENDOR, LanguageManager.class);
			}
			break;
		case CHN:
			// NLS.initializeMessages from Eclipse fills this class's public static String fields
			// from the named bundle, matching by field name. It does not go through initializeL10N
			// or fillFieldValue, so on these branches the handling of absent keys is the library's
			// own.
			initializeMessages(BUNDLE_NAME_CH, LanguageManager.class);
			break;
		case FRE:
			initializeMessages(BUNDLE_NAME_FR, LanguageManager.class);
			break;
		case PTU:
			initializeMessages(BUNDLE_NAME_PT, LanguageManager.class);
			break;
		case SPA:
			initializeMessages(BUNDLE_NAME_SP, LanguageManager.class);
			break;
		// Every Language constant has its own case, so this branch runs only for a constant added
		// to the enum without a case. It then only logs, and every field stays null.
		default:
			OdsLog.e("MainFraimLanguageManager", "Language Error");	//$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
	}
	
	/**
	 * Constructor for this class
	 * 
	 */
	private LanguageManager() {

	}
	/**
	 * Get the string value from the resourcebundle for a specified field. 
	 * @param field
	 * @param messages
	 */
	private static void fillFieldValue(Field field, ResourceBundle messages) {
		// The field's own name is the lookup key, character for character, so the field
		// CALENDAR_JUN reads the key "CALENDAR_JUN" and nothing else.
		String key = field.getName();
		String msg = null;
		// msg stays null in two cases: when initializeL10N passes a null bundle because loading
		// failed, and when neither the bundle nor its parents contain the key.
		// ResourceBundle.containsKey searches the parent chain too, so a key defined only in a
		// less specific locale file is still found.
		if (messages != null && messages.containsKey(key)) {
			msg = messages.getString(key);
		}
		// Assigning only when a value was found is what makes layering work. A field absent from
		// the current bundle keeps whatever an earlier call stored, which is how the vendor bundle
		// overrides some English labels and leaves the rest.
		if (msg != null) {
			try {
				// The receiver is null because only static fields reach this point. A public
				// static non-final field whose type is not String would make set throw
				// IllegalArgumentException, which is caught below.
				field.set(null, msg);
			} catch (Exception e) {
				// A failure on one field is printed and swallowed, so the caller's loop goes on to
				// fill the remaining fields.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the strings for a specified resource bundle and a class type.
	 * @param bundleName
	 * @param clazz
	 */
	public static void initializeL10N(String bundleName, Class clazz) {
		// A null bundle name makes the call a no-op and leaves every field as it was.
		if (bundleName == null) {
			return;
		}

		// The bundle is searched with the class loader of clazz, so it is found on the same class
		// path as the class whose fields it fills. ResourceBundle.getBundle throws
		// NullPointerException when this loader is null, as it is for classes loaded by the
		// bootstrap loader.
		ClassLoader loader = clazz.getClassLoader();

		// Build an array of the declared fields.
		Field[] accessibleFields = clazz.getDeclaredFields();

		// Load the resource bundle for the default locale.
		ResourceBundle nlsBundle = null;
		try {
			Locale loc = Locale.getDefault();
			// The locale used is the JVM default, not the language chosen in the static block.
			// With a default of fr_FR, the English call tries "oms.ods.language.en_fr_FR", then
			// "oms.ods.language.en_fr", then "oms.ods.language.en" itself. The first one that
			// exists, linked to its less specific parents, becomes nlsBundle.
			nlsBundle = ResourceBundle.getBundle(bundleName, loc, loader);
		} catch (MissingResourceException e) {
			// A bundle that cannot be found is not fatal. The exception is printed and nlsBundle
			// stays null. The loop below still runs but assigns nothing, so the fields keep their
			// previous values, which are null on a first call.
			e.printStackTrace();
			nlsBundle = null;
		}

		// Now to actually loading the field values!
		// -------------------------------------------------------------
		for (int i = 0; i < accessibleFields.length; i++) {
			// Fields are handled in whatever order getDeclaredFields returns them, which Java does
			// not specify. This does no harm, because each field is looked up and set
			// independently of the others.
			Field field = accessibleFields[i];

			// Ignore inherited fields and anything that isn't a public
			// static non-final field.
			if (field.getDeclaringClass() != clazz) {
				continue;
			}

			int fieldMod = field.getModifiers();
			// Final fields are skipped. This excludes the private static final bundle-name
			// constants above, and Field.set could not change a final static field anyway.
			if ((fieldMod & Modifier.FINAL) != 0) {
				continue;
			}
			// Instance fields are skipped because fillFieldValue sets with a null receiver, which
			// only works for static fields.
			if ((fieldMod & Modifier.STATIC) == 0) {
				continue;
			}
			// Non-public fields are skipped, so only public static non-final fields such as the
			// String fields below are filled. A new private static String would never receive
			// text.
			if ((fieldMod & Modifier.PUBLIC) == 0) {
				continue;
			}

			// Each field that passes the three checks is filled from the bundle loaded above,
			// which may be null.
			fillFieldValue(field, nlsBundle);
		}
	}
	
	/**
	 * None of the fields below has an initializer, and that is required. Java runs static
	 * initializers in textual order, so the static block above fills these fields first. An added
	 * "= null" or default text on any of them would run afterwards and overwrite the loaded value.
	 */
	public static String CONNECT_DEVICE;
	public static String CHECK_DEVICE;

	/**
	 * A field's name is its key exactly: SDCARD_NOT_AVAILABLE takes the value of the key
	 * "SDCARD_NOT_AVAILABLE", so bundle keys must match in case and underscores.
	 */
	public static String SDCARD_NOT_AVAILABLE;

	/**
	 * Mixed-case names follow the same rule. This field reads the key "ProgramExiting", and an
	 * entry written "PROGRAM_EXITING" would leave it unset on the English path.
	 */
	public static String ProgramExiting;
	
	// preference update
	public static String PREFERENCE_UPDATE_HOSTREQUIRE_MSG;
	public static String PREFERENCE_UPDATE_PORTREQUIRE_MSG;

	/* windows Action */
	public static String ACTION_ABOUT_DELL;
	/**
	 * For the English loader to see a field, the field must stay public, static and non-final.
	 * Changing any of these makes initializeL10N skip it, so the field would stay null whenever
	 * English is loaded.
	 */
	public static String ACTION_ABOUT;
	public static String ACTION_BACKUP_RESTORE;
	public static String ACTION_EXIT;
	public static String ACTION_EXPLORE;
	public static String ACTION_HELP_CONTENT;
	public static String ACTION_MANUAL_UPDATE;
	public static String ACTION_PREFERENCE;
	public static String ACTION_IMPORT_OLD_DATA;

	/**
	 * To add a label, declare a field here and add a key of the same name to each language bundle.
	 * On the English path, a field whose key is in neither the base nor the vendor bundle stays
	 * null, and "Status: " + CONNECTED would then produce "Status: null".
	 */
	public static String BOOKMARK;
	public static String CALENDAR;
	public static String CONNECTED;
	public static String CONTACT;
	public static String DISCONNECTED;
	public static String EMAIL;
	public static String EMAIL_ACCOUNT;
	public static String EMAIL_FOLDER;
	public static String FAILED;
	/**
	 * The commented groups and the order of declarations have no effect on loading, since each
	 * field is looked up by its own name. Fields may be moved between groups without changing any
	 * value.
	 */
	public static String LABEL_OK;
	public static String LABEL_CHECK_UPDATE;
	public static String MAINFRAME_ABOUT_COPYRIGHT;
	public static String MAINFRAME_ABOUT_DEVELOP;
	public static String MAINFRAME_ABOUT_NAME;

	/**
	 * These are public non-final statics, so any class may reassign one at run time. Every later
	 * reader then sees the new text, because nothing reloads the bundles after class
	 * initialization.
	 */
	public static String MAINFRAME_ABOUT_TITLE;
	public static String MAINFRAME_ABOUT_URL;
	public static String MAINFRAME_ABOUT_VERSION;
	public static String MENU_DEVICE;
	public static String MENU_FILE;
	public static String MENU_HELP;
	public static String MENU_TOOLS;
	public static String MERGE_TWO_SIDE_DATA;

	/**
	 * The English loader ignores bundle entries that have no matching field, since it only asks
	 * for keys named by fields. An extra key in a bundle therefore changes nothing.
	 */
	public static String MESSAGING;
	public static String MMS;
	public static String MSG_FOLDER;
	public static String NORMAL_SYNC;
	public static String NORMAL_SYNC_BY_SERVER;
	public static String NOTE;
	public static String OPHONE_DESKTOP_SUITE;
	public static String DELL_PC_SUITE;

	/**
	 * PC_ADD and PC_ADD_FAIL are two separate keys with separate translations. Nothing derives the
	 * failure text from the base text, so each must be present in every bundle.
	 */
	public static String PC_ADD;
	public static String PC_ADD_FAIL;
	public static String PC_DELETE;
	public static String PC_DELETE_FAIL;
	public static String PC_MODIFY;
	public static String PC_MODIFY_FAIL;

	public static String PHONE_ADD;
	public static String PHONE_ADD_FAIL;
	public static String PHONE_DELETE;
	public static String PHONE_DELETE_FAIL;
	public static String PHONE_MODIFY;
	public static String PHONE_MODIFY_FAIL;

	/**
	 * The strings are read only during class initialization, so a language chosen in the
	 * preferences takes effect only once the class is initialized again, as in a new run. Until
	 * then these labels keep the start-up language.
	 */
	public static String PREFERENCES_LANGUAGE;
	public static String PREFERENCES_LANGUAGE_CHINESE;
	public static String PREFERENCES_LANGUAGE_FRENCH;
	public static String PREFERENCES_LANGUAGE_PORTUGUESE;
	public static String PREFERENCES_LANGUAGE_SPANISH;
	public static String PREFERENCES_LANGUAGE_DESCRIPTION;
	public static String PREFERENCES_LANGUAGE_ENGLISH;
	public static String PREFERENCES_LANGUAGE_TITLE;
	public static String PREFERENCE_LANGUAGE_CONFIRM_INFO;
	public static String PREFERENCE_LANGUAGE_CONFIRM_MSG;

	/**
	 * On the English path, when Res.themeStyle is 0, the vendor bundle may replace any of these
	 * labels by defining the same key. Labels it does not define keep their base English text.
	 */
	public static String PREFERENCE_UPDATE_AUTO_UPDATE;
	public static String PREFERENCE_UPDATE_CONNECTION;
	public static String PREFERENCE_UPDATE_DESCRIPTION;
	public static String PREFERENCE_UPDATE_DONNOT_USE_PROXY;
	public static String PREFERENCE_UPDATE_HOST;
	public static String PREFERENCE_UPDATE_HTTP_PROXY;
	public static String PREFERENCE_UPDATE_PORT;
	public static String PREFERENCE_UPDATE_PROXY_TYPE;
	public static String PREFERENCE_UPDATE_TITLE;
	public static String PREFERENCE_UPDATE_USE_CUSTOM_PROXY;
	public static String PREFERENCE_UPDATE_USE_IE_PROXY;

	public static String RELOAD_DEVICE;
	public static String RELOAD_DEVICE_BY_SERVER;
	public static String RELOAD_SERVER;
	public static String RELOAD_SERVER_BY_SERVER;
	public static String RESULT;
	public static String SELECT_SYNC_MODE;
	public static String SLOW_SYNC_BY_SERVER;
	public static String SMS;
	public static String SUCCESSFULLY;

	/**
	 * The loader stores each bundle value as given, with no trimming or formatting. Any
	 * placeholder or spacing in a value reaches callers unchanged and must be handled where the
	 * text is used.
	 */
	public static String SYNC;
	public static String SYNC_CHECKING_LOCAL_DATA;
	public static String SYNC_DIALOG_BOOKMARK;
	public static String SYNC_DIALOG_CALENDAR;
	public static String SYNC_DIALOG_CONTACT;
	public static String SYNC_DIALOG_EMAIL;
	public static String SYNC_DIALOG_EMAIL_ACCOUNT;
	public static String SYNC_DIALOG_EMAIL_FOLDER;
	public static String SYNC_DIALOG_MMS;
	public static String SYNC_DIALOG_MSG_FOLDER;
	public static String SYNC_DIALOG_NOTE;
	public static String SYNC_DIALOG_SMS;
	public static String SYNC_DIALOG_TASK;

	public static String SYNC_TIP;

	public static String SYNC_MESSAGE_DELETE_SERVER_ALL_CONTENT;
	public static String SYNC_MODE;
	public static String SYNC_PHASE_DATA_CONNECTION;

	public static String SYNC_PHASE_DEVICE_PREPARE;
	public static String SYNC_PHASE_INITIALIZATION;
	public static String SYNC_PHASE_MAP_TO_SERVER;
	public static String SYNC_PHASE_OUTLOOK_PREPARE;
	public static String SYNC_PHASE_OUTLOOK_TO_SERVER;
	public static String SYNC_PHASE_SERVER_TO_OUTLOOK;
	public static String SYNC_PHASE_SYNC_PHONE_TO_SERVER;
	public static String SYNC_PHASE_SYNC_SERVER_TO_PHONE;
	/**
	 * Renaming a field renames the key it reads. SYNC_PLASE_WAIT is filled only from a key spelled
	 * exactly that way, so a rename has to be made in every bundle too, or the field stops
	 * receiving text.
	 */
	public static String SYNC_PLASE_WAIT;
	public static String SYNC_RESULT_ERROR;
	public static String SYNC_RESULT_SUCCESSFULLY;
	public static String SYNC_RESULT_USER_INTERRUT;

	public static String SYNC_SELECT_CANCEL;

	public static String SYNC_TOW_SIDES_CHANGE;

	/**
	 * On the non-English branches these fields are filled by NLS.initializeMessages from the
	 * single language bundle, with no vendor overlay. Vendor-specific wording therefore applies
	 * only to English.
	 */
	public static String SYNCLOG_DEVICE_NAME;
	public static String SYNCLOG_END_TIME;
	public static String SYNCLOG_PHONE_ADD;
	public static String SYNCLOG_PHONE_MODIFY;
	public static String SYNCLOG_PHONE_DELETE;
	public static String SYNCLOG_OUTLOOK_ADD;
	public static String SYNCLOG_OUTLOOK_MODIFY;
	public static String SYNCLOG_OUTLOOK_DELETE;
	public static String SYNCLOG_PCSUITE_ADD;
	public static String SYNCLOG_PCSUITE_MODIFY;
	public static String SYNCLOG_PCSUITE_DELETE;
	public static String SYNCLOG_PREVIOUS_DELETE;
	public static String SYNCLOG_NO_CHANGE;
	public static String SYNCLOG_START_TIME;
	public static String SYNCLOG_SYNC_MODE;
	public static String SYNCLOG_SYNC_RESULT;
	public static String SYNCLOG_SYNC_SOURCE;
	public static String SYNCLOG_TITLE;

	public static String TASK;

	public static String UNKNOWN_SYNC_MODE;
	public static String SLOWSYNC_CONVERGE;

	public static String UNKNOWN_SYNC_RESULT;
	public static String UPDATE_DEVICE;
	public static String UPDATE_DEVICE_BY_SERVER;
	public static String UPDATE_SERVER;

	public static String UPDATER_SERVER_BY_SERVER;
	public static String USER_INTERRUPTED;

	public static String PHONE_MODEL;
	public static String PHONE_VERSION;

	public static String SYNC_ITUNE;
	public static String SYNC_PC_WITH_PHONE;
	public static String SYNC_PC_WITH_OUTLOOK;
	public static String SYNC_PHONE_WITH_OUTLOOK;

	/**
	 * INFO here and Info in the device file group are different fields reading different keys,
	 * because both Java names and properties keys are case-sensitive. A bundle needs both entries
	 * to fill both fields.
	 */
	public static String INFO;
	public static String ERROR;
	public static String PHONE_DISCONNECTED_MESSAGE;
	public static String PHONE_BUSY;
	public static String SYNC_PHASE_PHONE_PREPARE;
	public static String SYNC_PHASE_PHONE_TO_OUTLOOK;
	public static String SYNC_PHASE_OUTLOOK_TO_PHONE;
	public static String SYNC_PHASE_MAP;

	/**
	 * A class-name prefix joined by an underscore, as in
	 * SyncDeviceSelectDialog_SELECT_SYNC_DATA_FLOW, is part of one key. The loader does not split
	 * on the underscore; it looks up the whole field name.
	 */
	public static String SyncDeviceSelectDialog_SELECT_SYNC_DATA_FLOW;

	public static String SyncModeSelectDialog_MERGE_OUTLOOK_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_MERGE_OUTLOOK_AND_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_MERGE_SYNC;
	public static String SyncModeSelectDialog_MERGE_SYNC_SUITE_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_DESKTOP_SUITE_TO_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_OUTLOOK_TO_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_PHONE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK;
	public static String SyncModeSelectDialog_ONE_WAY_FROM_SUITE_TO_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_OVERWRITE_PHONE_WITH_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_CLIENT_TO_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE;
	public static String SyncModeSelectDialog_REFRESH_FROM_OUTLOOK_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_FROM_PHONE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE;
	public static String SyncModeSelectDialog_REFRESH_OUTLOOK_FROM_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK;
	public static String SyncModeSelectDialog_REFRESH_PHONE_FROM_OUTLOOK_DESCRIPTION;
	public static String SyncModeSelectDialog_REFRESH_SUITE_FROM_PHONE;
	public static String SyncModeSelectDialog_SYNC;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_AND_PHONE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_AND_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE;
	public static String SyncModeSelectDialog_SYNC_OUTLOOK_CHANGE_TO_SUITE_DESCRIPTION;
	public static String SyncModeSelectDialog_SYNC_SUITE_AND_PHONE_DESCRIPTION;

	/**
	 * Lookup goes through ResourceBundle.containsKey and getString on the complete name. So
	 * SyncProgressListener_EMAIL never takes the value of SyncProgressListener_EMAIL_ACCOUNTS,
	 * even though one name starts with the other, nor the other way round.
	 */
	public static String SyncProgressListener_ADD;
	public static String SyncProgressListener_BETWEEN_ODS_AND_OUTLOOK;
	public static String SyncProgressListener_BETWEEN_ODS_AND_PHONE;
	public static String SyncProgressListener_BETWEEN_OUTLOOK_AND_PHONE;
	public static String SyncProgressListener_BOOKMARK;
	public static String SyncProgressListener_CALENDAR;
	public static String SyncProgressListener_CANCEL;
	public static String SyncProgressListener_CONTACTS;
	public static String SyncProgressListener_DELETE;
	public static String SyncProgressListener_EMAIL_ACCOUNTS;
	public static String SyncProgressListener_EMAIL;
	public static String SyncProgressListener_EMAIL_FOLDERS;
	public static String SyncProgressListener_MERGE;
	public static String SyncProgressListener_MESSAGING_FOLDERS;
	public static String SyncProgressListener_MMS;
	public static String SyncProgressListener_MODIFY;
	public static String SyncProgressListener_NOTES;
	public static String SyncProgressListener_SEND;
	public static String SyncProgressListener_SMS;
	public static String SyncProgressListener_SYNC;
	public static String SyncProgressListener_TASKS;
	public static String SyncProgressListener_UNKNOWN;

	/**
	 * PREFERENCE_CANCEL, NOTE_CANCEL, TASK_CANCEL and the other per-module button texts are
	 * independent keys. Translating one does not affect the others, so each must be supplied
	 * separately.
	 */
	public static String PREFERENCE_CANCEL;
	public static String PREFERENCE_APPLY;
	public static String PREFERENCE_RESTORE_DEFAULT;

	public static String SYNC_SELECT_START_SYNC;
	public static String SYNC_SELECT_ADVANCED;
	public static String SELECT_DEVICE_SHELL_TITLE;
	public static String DELETE_OP;
	public static String PREFERENCE_PAGE_TITLE;

	// --------------------------------------------------------------
	// Add strings for Notes module
	// --------------------------------------------------------------
	public static String NOTE_EDIT;
	/**
	 * Reading any field here, NOTE_EDIT_TOOLTIP included, runs the static block if the class is
	 * not yet initialized. The notes strings therefore never need a separate load call.
	 */
	public static String NOTE_EDIT_TOOLTIP;
	public static String NOTE_ERROR_OUT_OF_LENGTH;
	public static String NOTE_BODY;
	public static String NOTE_CANCEL;
	public static String NOTE_CONTENT;
	public static String NOTE_CREATED_TIME;
	public static String NOTE_DELETE;
	public static String NOTE_DELETE_TOOLTIP;
	public static String NOTE_DETAIL_INFO;
	public static String NOTE_ERROR_TITLE_EMPTY;
	public static String NOTE_INVALID_COLUMN;
	public static String NOTE_LAST_MODIFIED_TIME;
	public static String NOTE_NEW;
	public static String NOTE_NEW_TOOLTIP;
	public static String NOTE_OK;
	public static String NOTE_RESET_ALL;
	public static String NOTE_SYNC_OUTLOOK_TOOLTIP;
	public static String NOTE_SUMMARY;
	public static String NOTE_SYNC;
	public static String NOTE_SYNC_DEVICE;
	public static String NOTE_SYNC_DEVICE_TOOLTIP;
	public static String NOTE_SYNC_OUTLOOK;
	public static String NOTE_TITLE;
	public static String NOTE_WINDOW_EDIT;
	public static String NOTE_WINDOW_NEW;

	// --------------------------------------------------------------
	// Add strings for editor and panel for notes
	// --------------------------------------------------------------
	
	public static String NOTE_SELECT_ALL;
	public static String NOTE_SELECT_NONE;
	public static String NOTE_SELECT_ALL_TOOLTIP;
	public static String NOTE_SELECT_NONE_TOOLTIP;
	public static String NOTE_MULTI_SELECTION_DESC;
	public static String NOTE_DELETE_CONFIRM;
	public static String NOTE_DELETE_CONFIRM_TEXT;
	public static String NOTE_DELETE_NO;
	public static String NOTE_DELETE_YES;
	public static String NOTE_ERROR_TITLE_OUT_OF_LENGTH;
	public static String SYNCPANEL_SYNC_OUTLOOK;
	public static String SYNCPANEL_SYNC_DEVICE;

	// --------------------------------------------------------------
	// Add strings for Calendar module
	// --------------------------------------------------------------

	public static String CALENDAR_10MIN;
	/**
	 * Names may contain digits, as in CALENDAR_10MIN. The key is still the exact field name,
	 * "CALENDAR_10MIN", and no number is parsed from it.
	 */
	public static String CALENDAR_12H;
	public static String CALENDAR_15MIN;
	public static String CALENDAR_1H;
	public static String CALENDAR_1WEEK;
	public static String CALENDAR_20MIN;
	public static String CALENDAR_24H;
	public static String CALENDAR_25MIN;
	public static String CALENDAR_2DAY;
	public static String CALENDAR_2H;
	public static String CALENDAR_30MIN;
	public static String CALENDAR_3H;
	public static String CALENDAR_45MIN;
	public static String CALENDAR_5MIN;
	public static String CALENDAR_0MIN;
	public static String CALENDAR_ALL_DAY;
	public static String CALENDAR_ALL_EVENTS;
	public static String CALENDAR_APIR;
	public static String CALENDAR_AUG;
	public static String CALENDAR_BUTTON_SELECT_TOOLTIP;
	public static String CALENDAR_BUTTON_TODAY_TOOLTIP;
	public static String CALENDAR_CANCEL;
	public static String CALENDAR_CUSTOMIZE;

	public static String CALENDAR_CUSTOMIZE_EXPLAIN;
	public static String CALENDAR_DEC;
	public static String CALENDAR_DELETE;
	public static String CALENDAR_DELETE_TOOLTIP;
	public static String CALENDAR_DESCRIPTION;
	public static String CALENDAR_DETAIL_INFO;
	public static String CALENDAR_EDIT;
	public static String CALENDAR_EDIT_TOOLTIP;
	public static String CALENDAR_END_TIME;

	public static String CALENDAR_ERROR_END_TIME;
	public static String CALENDAR_EVERY_DAY;
	public static String CALENDAR_EVERY_MONTH;
	public static String CALENDAR_EVERY_WEEK;
	public static String CALENDAR_EVERY_WORKDAY;
	public static String CALENDAR_EVERY_YEAR;
	public static String CALENDAR_FEB;
	public static String CALENDAR_FIFTH;
	public static String CALENDAR_FIRST;
	public static String CALENDAR_FORWARD;
	public static String CALENDAR_FORWARD_DAY;
	public static String CALENDAR_FORWARD_MONTH;
	public static String CALENDAR_FOURTH;
	public static String CALENDAR_FRIDAY;
	public static String CALENDAR_INVALID_COLUMN;
	public static String CALENDAR_JUL;
	public static String CALENDAR_JUN;
	/**
	 * CALENDAR_JUN and CALENDAR_JUNE are two fields reading two keys. A bundle that defines only
	 * one of them leaves the other unset on the English path.
	 */
	public static String CALENDAR_JUNE;
	public static String CALENDAR_LOCATION;
	public static String CALENDAR_MAR;
	public static String CALENDAR_MAY;
	public static String CALENDAR_MONDAY;
	public static String CALENDAR_NEW;
	public static String CALENDAR_NEW_TOOLTIP;
	public static String CALENDAR_NEXT;
	public static String CALENDAR_NEXT_DAY;
	public static String CALENDAR_NEXT_MONTH;
	public static String CALENDAR_NO_REMINDER;
	public static String CALENDAR_NO_REPEAT;
	public static String CALENDAR_NO_SUBJECT;
	public static String CALENDAR_NOV;
	public static String CALENDAR_OCT;
	public static String CALENDAR_OK;
	public static String CALENDAR_ON;
	public static String CALENDAR_ON_DAY;
	public static String CALENDAR_ON_DAY_END;
	public static String CALENDAR_ONLY_THIS_EVENT;

	public static String CALENDAR_RECURRENCE_VALUE;
	public static String CALENDAR_REMINDER;
	public static String CALENDAR_REPEAT_TYPE;
	public static String CALENDAR_RESET_ALL;
	public static String CALENDAR_SATURDAY;
	public static String CALENDAR_SEARCH_EVENTS;
	public static String CALENDAR_SECOND;
	public static String CALENDAR_SEP;
	public static String CALENDAR_START_TIME;
	public static String CALENDAR_SUNDAY;
	public static String CALENDAR_SYNC;
	public static String CALENDAR_SYNC_DEVICE;
	public static String CALENDAR_SYNC_DEVICE_TOOLTIP;
	public static String CALENDAR_SYNC_OUTLOOK;
	public static String CALENDAR_SYNC_OUTLOOK_TOOPTIP;
	public static String CALENDAR_THIRD;
	public static String CALENDAR_THIS_AND_FUTURE_EVENTS;
	public static String CALENDAR_THURSDAY;
	public static String CALENDAR_TIME_ERROR;
	public static String CALENDAR_TITLE;
	public static String CALENDAR_TODAY;
	public static String CALENDAR_TUESDAY;
	public static String CALENDAR_WEDNESDAY;
	public static String CALENDAR_WINDOW_TITLE_EDIT;
	public static String CALENDAR_WINDOW_TITLE_NEW;

	// --------------------------------------------------------------
	// Add strings for calendar panel
	// --------------------------------------------------------------	

	public static String CALENDAR_DAY_VIEW;
	public static String CALENDAR_WEEK_VIEW;
	public static String CALENDAR_MONTH_VIEW;
	public static String CALENDAR_LIST_PANEL_ALL_DAY_DETAIL;
	public static String CALENDAR_LIST_PANEL_DESCRIPTION;
	public static String CALENDAR_LIST_PANEL_DESCRIPTION_DETAIL;
	public static String CALENDAR_LIST_PANEL_END;
	public static String CALENDAR_LIST_PANEL_END_DETAIL;
	public static String CALENDAR_LIST_PANEL_LOCATION_DETAIL;
	public static String CALENDAR_LIST_PANEL_MINUTES;
	public static String CALENDAR_LIST_PANEL_NO_REMINDER;
	public static String CALENDAR_LIST_PANEL_REMINDER_DETAIL;
	public static String CALENDAR_LIST_PANEL_REPEAT_DETAIL;
	public static String CALENDAR_LIST_PANEL_START;
	public static String CALENDAR_LIST_PANEL_START_DETAIL;
	public static String CALENDAR_LIST_PANEL_TITLE;
	public static String CALENDAR_LIST_PANEL_TITLE_DETAIL;
	public static String CALENDAR_LIST_VIEW;

	// --------------------------------------------------------------
	// Add strings for repeat type
	// --------------------------------------------------------------	
	public static String CALENDAR_UTILS_CUSTOM;
	public static String CALENDAR_UTILS_DAILY;
	public static String CALENDAR_UTILS_MONTH_ON_DAY;
	public static String CALENDAR_UTILS_MONTH_ON_DAY_COUNT;
	public static String CALENDAR_UTILS_NOT_REPEAT;
	public static String CALENDAR_UTILS_WEEKDAY;
	public static String CALENDAR_UTILS_WORKDAY;
	public static String CALENDAR_UTILS_YEARLY;

	// --------------------------------------------------------------
	// Add strings for calendar dialog
	// --------------------------------------------------------------	
	public static String CalendarDialog_ALL_DAY_EVENT;

	// --------------------------------------------------------------
	// Add strings for calendar panel
	// --------------------------------------------------------------	
	public static String CalendarPanel_CALENDAR_DATE_FORMAT_DEFAULT;
	/**
	 * CalendarPanel_CALENDAR_DATE_FORMAT_DEFAULT is stored as plain text like every other field.
	 * The loader does not check or parse its contents, so whatever the bundle holds reaches the
	 * reader as is.
	 */
	public static String CalendarPanel_DAY;
	public static String CalendarPanel_LIST;
	public static String CalendarPanel_MONTH;
	public static String CalendarPanel_NEXT;
	public static String CalendarPanel_PREVIOUS;
	public static String CalendarPanel_SWITCH_TO_DAY_VIEW;
	public static String CalendarPanel_SWITCH_TO_LIST_VIEW;
	public static String CalendarPanel_SWITCH_TO_MONTH_VIEW;
	public static String CalendarPanel_SWITCH_TO_WEEK_VIEW;
	public static String CalendarPanel_WEEK;

	// --------------------------------------------------------------
	// Add strings for calendar translation
	// --------------------------------------------------------------	
	public static String CalendarTranslation_FRIDAY;
	public static String CalendarTranslation_MONDAY;
	public static String CalendarTranslation_SATURDAY;
	public static String CalendarTranslation_SUNDAY;
	public static String CalendarTranslation_THURSDAY;
	public static String CalendarTranslation_TUESDAY;
	public static String CalendarTranslation_WEDNESDAY;

	// --------------------------------------------------------------
	// Add more Strings for Calendar
	// --------------------------------------------------------------	
	public static String CALENDAR_WEEK;
	public static String CALENDAR_TH;
	public static String CALENDAR_LIST_ALL_DAY_TRUE;
	public static String CALENDAR_LIST_ALL_DAY_FALSE;
	public static String CALENDAR_SELECT_ALL;
	public static String CALENDAR_SELECT_NONE;
	public static String CALENDAR_SELECT_ALL_TOOLTIP;
	public static String CALENDAR_SELECT_NONE_TOOLTIP;
	public static String CALENDAR_MULTI_SELECTION_DESC;

	public static String CALENDAR_DELETE_CONFIRM;
	public static String CALENDAR_DELETE_CONFIRM_TEXT;
	public static String CALENDAR_DELETE_NO;
	public static String CALENDAR_DELETE_YES;
	public static String CALENDAR_DELETE_CONFIRM_OK;
	public static String CALENDAR_DELETE_CONFIRM_CANCEL;
	public static String CALENDAR_UNTITLED;

	// --------------------------------------------------------------
	// Add strings for Messaging module
	// --------------------------------------------------------------
	public static String MESSAGE_FOLDERS;
	public static String MESSAGING_DETAIL_INFO;
	public static String MESSAGING_FOLDER;
	public static String MESSAGING_CONTACT;
	public static String MESSAGING_CONTENT;
	public static String MESSAGING_DATE;
	public static String MESSAGING_DELETE;
	public static String MESSAGING_DELETE_TOOLTIP;
	public static String MESSAGING_DOWNLOAD;
	public static String MESSAGING_FROM_NAME;
	public static String MESSAGING_INVALID_COLUMN;
	public static String MESSAGING_NO_FIREFOX;
	public static String MESSAGING_NO_IE;
	public static String MESSAGING_OPEN_FILE_FAILED;
	public static String MESSAGING_PARTS;
	public static String MESSAGING_RECV_TIME;
	public static String MESSAGING_SEND_TIME;
	public static String MESSAGING_SUBJECT;
	public static String MESSAGING_SUMMARY;
	public static String MESSAGING_SYNC;
	public static String MESSAGING_SYNC_DEVICE_TOOLTIP;
	public static String MESSAGING_SYNC_DEVICE;
	public static String MESSAGING_SYNC_FOLDERS;
	public static String MESSAGING_SYNC_FOLDERS_TOOLTIP;
	public static String MESSAGING_SYNC_MESSAGES;
	public static String MESSAGING_SYNC_MESSAGES_TOOLTIP;
	public static String MESSAGING_SYNC_MMS;
	public static String MESSAGING_SYNC_MMS_TOOLTIP;
	public static String MESSAGING_SYNC_SMS;
	public static String MESSAGING_SYNC_SMS_TOOLTIP;
	public static String MESSAGING_TO_NAME;
	public static String MESSAGING_UNTITLED;
	public static String MESSAGING_SYNC_TOOLTIP;
	
	public static String MESSAGING_SELECT_ALL;
	public static String MESSAGING_SELECT_NONE;
	public static String MESSAGING_SELECT_ALL_TOOLTIP;
	public static String MESSAGING_SELECT_NONE_TOOLTIP;
	public static String MESSAGING_MULTI_SELECTION_DESC;

	public static String MESSAGING_DELETE_CONFIRM;
	public static String MESSAGING_DELETE_CONFIRM_TEXT;
	public static String MESSAGING_DELETE_NO;
	public static String MESSAGING_DELETE_YES;
	
	public static String MESSAGING_FOLDER_INBOX;
	public static String MESSAGING_FOLDER_OUTBOX;
	public static String MESSAGING_FOLDER_SENT;
	public static String MESSAGING_FOLDER_DRAFT;
	public static String MESSAGING_FOLDER_BLACKLIST;
	public static String MESSAGING_FOLDER_SECURITY;


	// --------------------------------------------------------------
	// Add strings for task module
	// --------------------------------------------------------------
	public static String TASK_CANCEL;
	public static String TASK_CHOOSE_END_TIME_TOOLTIP;
	public static String TASK_CHOOSE_PRIORITY_TOOLTIP;
	public static String TASK_CHOOSE_START_TIME_TOOLTIP;
	public static String TASK_CHOOSE_STATUS_TOOLTIP;
	public static String TASK_COMPLETE_STATUS;
	public static String TASK_COMPLETE_STATUS_FINISHED;
	public static String TASK_COMPLETE_STATUS_UNFINISHED;
	public static String TASK_DELETE;
	public static String TASK_DELETE_TOOLTIP;
	public static String TASK_DETAIL_INFO;
	public static String TASK_EDIT;
	public static String TASK_EDIT_TOOLTIP;
	public static String TASK_END_TIME;
	public static String TASK_ERROR_ENDTIME;
	public static String TASK_ERROR_TITLE_OUT_OF_LENGTH;
	public static String TASK_ERROR_OUT_OF_LENGTH;
	public static String TASK_ERROR_TIME_FORMAT;
	public static String TASK_ERROR_TITLE_EMPTY;
	public static String TASK_INVALID_COLUMN;
	public static String TASK_NEW;
	public static String TASK_NEW_TOOLTIP;
	public static String TASK_NOTES;
	public static String TASK_OK;
	public static String TASK_PRIORITY;
	/**
	 * The priority labels are only display text. They are assigned by name like any field and
	 * carry no ordering or numeric value of their own.
	 */
	public static String TASK_PRIORITY_HIGH;
	public static String TASK_PRIORITY_LOW;
	public static String TASK_PRIORITY_NORMAL;
	public static String TASK_RESET_ALL;
	public static String TASK_START_TIME;
	public static String TASK_SYNC;
	public static String TASK_SYNC_DEVICE;
	public static String TASK_SYNC_DEVICE_TOOLTIP;
	public static String TASK_SYNC_OUTLOOK;
	public static String TASK_SYNC_OUTLOOK_TOOLTIP;
	public static String TASK_TITLE;
	public static String TASK_WINDOW_TITLE_EDIT;
	public static String TASK_WINDOW_TITLE_NEW;

	public static String TASK_SELECT_ALL;
	public static String TASK_SELECT_NONE;
	public static String TASK_SELECT_ALL_TOOLTIP;
	public static String TASK_SELECT_NONE_TOOLTIP;
	public static String TASK_MULTI_SELECTION_DESC;

	public static String TASK_DELETE_CONFIRM;
	public static String TASK_DELETE_CONFIRM_TEXT;
	public static String TASK_DELETE_NO;
	public static String TASK_DELETE_YES;
	public static String TASK_NO_TIME;
	public static String TASK_UNTITLED;

	// --------------------------------------------------------------
	// Add strings for Contact module
	// --------------------------------------------------------------
	public static String CONTACT_ALL_FILE;
	/**
	 * The whole class is filled in one pass, so the contact strings become available together with
	 * every other group; there is no separate loading per module.
	 */
	public static String CONTACT_EDITOR_ORG_TITLE;
	public static String CONTACT_IMPORT_DONE;

	// --------------------------------------------------------
	// Add strings for contact detail panel
	// --------------------------------------------------------
	public static String CONTACT_ADDR_CITY;
	public static String CONTACT_ADDR_COUNTRY;
	public static String CONTACT_ADDR_DETAIL;
	public static String CONTACT_ADDR_MAILBOX;
	public static String CONTACT_ADDR_POSTALNUM;
	public static String CONTACT_ADDR_PROVINCE;
	public static String CONTACT_ADDR_STREET;
	public static String CONTACT_BASIC_INFO;
	public static String CONTACT_CHOOSE_DIR;

	// --------------------------------------------------------
	// Add strings for contact panel
	// --------------------------------------------------------
	public static String CONTACT_DEL;
	public static String CONTACT_DEL_DES;
	public static String CONTACT_DELETE_CONFIRM;
	public static String CONTACT_DELETE_CONFIRM_TEXT;
	public static String CONTACT_DELETE_NO;
	public static String CONTACT_DELETE_YES;
	public static String CONTACT_DETAIL_BLOCKED;
	public static String CONTACT_EDITOR_AIM;
	public static String CONTACT_EDITOR_BIRTHDAY_CANCEL;
	public static String CONTACT_EDITOR_BIRTHDAY_CLEAR;
	public static String CONTACT_EDITOR_BIRTHDAY_LABEL;
	public static String CONTACT_EDITOR_BIRTHDAY;
	public static String CONTACT_EDITOR_BIRTHDAY_OK;
	public static String CONTACT_EDITOR_BIRTHDAY_TIP;
	public static String CONTACT_EDITOR_BLOCKED;
	public static String CONTACT_EDITOR_BUTTON_CANCEL;
	public static String CONTACT_EDITOR_BUTTON_OK;
	public static String CONTACT_EDITOR_COMPANY;
	public static String CONTACT_EDITOR_CUSTOM_ADDRESS;
	public static String CONTACT_EDITOR_CUSTOM_EMAIL;
	public static String CONTACT_EDITOR_CUSTOM_ORG;
	public static String CONTACT_EDITOR_CUSTOM_PHONE;
	public static String CONTACT_EDITOR_DISPLAYNAME;
	public static String CONTACT_EDITOR_EDIT_CONTACT;
	public static String CONTACT_EDITOR_EMAIL;
	public static String CONTACT_EDITOR_EMAIL_INVALID;
	public static String CONTACT_EDITOR_FETION;
	public static String CONTACT_EDITOR_FIRSTNAME;
	public static String CONTACT_EDITOR_GTALK;
	public static String CONTACT_EDITOR_HOME_ADDRESS;
	public static String CONTACT_EDITOR_HOME_EMAIL;
	public static String CONTACT_EDITOR_HOME_FAX;
	public static String CONTACT_EDITOR_HOME_PHONE;
	public static String CONTACT_EDITOR_ICQ;
	public static String CONTACT_EDIT;
	public static String CONTACT_EDIT_DES;
	public static String CONTACT_EDITOR_IM;
	public static String CONTACT_EDITOR_IM_INVALID;

	// --------------------------------------------------------
	// Add strings for contact editor panel
	// --------------------------------------------------------
	public static String CONTACT_EDITOR_JABBER;
	public static String CONTACT_EDITOR_LASTNAME;
	public static String CONTACT_EDITOR_MOBILE;
	public static String CONTACT_EDITOR_MOBILE_PHONE;
	public static String CONTACT_EDITOR_MSN;
	public static String CONTACT_EDITOR_NAME;
	public static String CONTACT_EDITOR_NAME_EMPTY;
	public static String CONTACT_EDITOR_NEW_CONTACT;
	public static String CONTACT_EDITOR_NOTE;
	public static String CONTACT_EDITOR_OK;
	public static String CONTACT_EDITOR_ORG;
	public static String CONTACT_EDITOR_ORG_COMPANY;
	public static String CONTACT_EDITOR_OTHER_ADDRESS;
	public static String CONTACT_EDITOR_OTHER_EMAIL;
	public static String CONTACT_EDITOR_OTHER_ORG;
	public static String CONTACT_EDITOR_OTHER_PHONE;
	public static String CONTACT_EDITOR_PAGER_NUMBER;
	public static String CONTACT_EDITOR_PAGGER;
	public static String CONTACT_EDITOR_PHONE;
	public static String CONTACT_EDITOR_PHONE_INVALID;
	public static String CONTACT_EDITOR_POSTAL;
	public static String CONTACT_EDITOR_ADDRESS;
	public static String CONTACT_EDITOR_QQ;
	public static String CONTACT_EDITOR_SKYPE;
	public static String CONTACT_EDITOR_TITLE;
	public static String CONTACT_EDITOR_WORK_ADDRESS;
	public static String CONTACT_EDITOR_WORK_EMAIL;
	public static String CONTACT_EDITOR_WORK_FAX;
	public static String CONTACT_EDITOR_WORK_ORG;
	public static String CONTACT_EDITOR_WORK_PHONE;

	// --------------------------------------------------------
	// Add strings for contact importor panel
	// --------------------------------------------------------
	public static String CONTACT_EDITOR_YAHOO;
	public static String CONTACT_EXPORT;
	public static String CONTACT_EXPORT_DES;
	public static String CONTACT_EXPORT_DONE;
	public static String CONTACT_TOTALCOUNT;
	public static String CONTACT_ITEM;
	public static String CONTACT_ITEMS;
	public static String CONTACT_EXPORT_RESULT;
	public static String CONTACT_FAILED;
	public static String CONTACT_IMPORT;
	public static String CONTACT_IMPORT_DES;
	public static String CONTACT_IMPORT_RESULT;

	// --------------------------------------------------------
	// Add strings for contact new panel
	// --------------------------------------------------------
	public static String CONTACT_MESSAGE_BOX_TEXT;
	public static String CONTACT_METHOD_HOME_POSTAL;
	public static String CONTACT_METHOD_OTHER_POSTAL;
	public static String CONTACT_METHOD_WORK_POSTAL;
	public static String CONTACT_NEW;
	public static String CONTACT_NEW_DES;
	public static String CONTACT_RINGTONE;
	public static String CONTACT_SEARCH;

	// --------------------------------------------------------
	// Add strings for contact search panel
	// --------------------------------------------------------
	public static String CONTACT_SEARCH_BUTTON_TEXT;
	public static String CONTACT_SEARCH_CLEAR;
	public static String CONTACT_SEARCH_CLEAR_TIP;
	public static String CONTACT_SEARCH_TOOLTIP;
	public static String CONTACT_SHOW_ALL_BUTTON_TEXT;
	public static String CONTACT_SHOW_ALL_BUTTON_TOOLTIP;
	public static String CONTACT_SUCCEED;
	public static String CONTACT_SYNC;

	// --------------------------------------------------------
	// Add strings for contact sync panel
	// --------------------------------------------------------
	public static String CONTACT_SYNC_DEVICE;
	public static String CONTACT_SYNC_DEVICE_TOOLTIP;
	public static String CONTACT_SYNC_LOG;
	public static String CONTACT_SYNC_LOG_DES;
	public static String CONTACT_SYNC_OUTLOOK;
	public static String CONTACT_SYNC_OUTLOOK_TOOLTIP;

	// --------------------------------------------------------
	// Add strings for contact file type
	// --------------------------------------------------------
	public static String CONTACT_VCARD_FILE;
	
	public static String CONTACT_SELECT_ALL;
	public static String CONTACT_SELECT_NONE;
	public static String CONTACT_SELECT_ALL_TOOLTIP;
	public static String CONTACT_SELECT_NONE_TOOLTIP;
	public static String CONTACT_MULTI_SELECTION_DESC;

	public static String CONTACT_LABEL_YES;
	public static String CONTACT_LABEL_NO;
	public static String CONTACT_LABEL_OK;
	public static String CONTACT_EXPORT_OP;
	public static String CONTACT_IMPORT_OP;
	
	// --------------------------------------------------------------
	// Add strings for Email module
	// --------------------------------------------------------------
	public static String EMAIL_DATE;
	public static String EMAIL_DELETE;
	public static String EMAIL_DELETE_ACCOUNT;
	public static String EMAIL_DELETE_ACCOUNT_DES;
	public static String EMAIL_DELETE_TOOLTIP;
	public static String EMAIL_DETAIL_INFO;
	public static String EMAIL_DETAILS_DELETED;
	public static String EMAIL_ATTACHMENT;
	public static String EMAIL_BCC;
	public static String EMAIL_CC;
	public static String EMAIL_CONTENT;
	public static String EMAIL_FOLDER_DRAFT;
	public static String EMAIL_FOLDER_INBOX;
	public static String EMAIL_FOLDER_OTHER;
	public static String EMAIL_FOLDER_OUTBOX;
	public static String EMAIL_FOLDER_SENT;
	public static String EMAIL_FOLDER_TRASH;
	public static String EMAIL_FOLDERS;
	public static String EMAIL_FROM;
	public static String EMAIL_INVALID_COLUMN;
	public static String EMAIL_OPEN_BUTTON_TEXT;
	public static String EMAIL_RECEIVE_TIME;
	public static String EMAIL_SENDER;
	public static String EMAIL_SUBJECT;
	public static String EMAIL_SYNC_ACCOUNT;
	public static String EMAIL_SYNC_ACCOUNT_TOOLTIP;
	public static String EMAIL_SYNC;
	public static String EMAIL_SYNC_EMAIL;
	public static String EMAIL_SYNC_EMAIL_TOOLTIP;
	public static String EMAIL_SYNC_FOLDER;
	public static String EMAIL_SYNC_FOLDER_TIP;
	public static String EMAIL_TO;
	
	public static String EMAIL_SELECT_ALL;
	public static String EMAIL_SELECT_NONE;
	public static String EMAIL_SELECT_ALL_TOOLTIP;
	public static String EMAIL_SELECT_NONE_TOOLTIP;
	public static String EMAIL_MULTI_SELECTION_DESC;

	public static String EMAIL_DELETE_CONFIRM;
	public static String EMAIL_DELETE_CONFIRM_TEXT;
	public static String EMAIL_DELETE_NO;
	public static String EMAIL_DELETE_YES;
	
	public static String EMAIL_ATTACH_DOWNLOAD;
	
	// -------------------------------------------------------------
	// Add strings for iTune
	// -------------------------------------------------------------

	public static String ITUNE_ABOUT;
	/**
	 * Adding a new group of strings needs no registration step. initializeL10N finds new fields by
	 * reflection, and NLS matches them by name, as long as each field is public static non-final
	 * String with no initializer.
	 */
	public static String ITUNE_REFERENCE;
	public static String ITUNE_PLAYLIST;
	public static String SONGNAME;
	public static String SONGARTIST;
	public static String SONGSIZE;
	public static String ITUNE_SYNC;
	public static String ITUNE_CANCEL;
	public static String ITUNE_SYNC_CANCEL;
	public static String ITUNE_SYNC_FINISH;
	public static String ITUNE_SYNC_TITLE;
	public static String ITUNE_SONG_SENDING;
	public static String NO_ITUNE_IN_PC;

	// -------------------------------------------------------------
	// Add strings for OdsDownLoadDlg
	// -------------------------------------------------------------

	public static String OdsDownloadDlg_Cancel;
	public static String OdsDownloadDlg_Confirm;
	public static String OdsDownloadDlg_OdsUpdate;
	public static String OdsDownloadDlg_QueryCancel;
	
	// -------------------------------------------------------------
	// Add strings for OdsUpdater
	// -------------------------------------------------------------

	public static String OdsUpdate_available;
	public static String OdsUpdate_Confirm;
	public static String OdsUpdate_DownloadFailed;
	public static String OdsUpdate_Downloadrestart;
	public static String OdsUpdate_noavailable;
	public static String NetWork_noavailable;
	
	// -------------------------------------------------------------
	// Add strings for BackupRestore
	// -------------------------------------------------------------

	public static String Label_Yes;
	public static String Label_No;
	public static String WorkingPage_SERVICE_BUSY;
	public static String WorkingPage_SERVICE_FAIL;
	public static String BackupWizard_BackupRestore;
	public static String BackupWizard_Confirm;
	public static String BackupWizard_QueryCancel;
	public static String WorkingPage_TOTAL;
	public static String ChooseTypePage_Backup;
	public static String ChooseTypePage_File;
	public static String ChooseTypePage_open;
	public static String ChooseTypePage_Restore;
	public static String ChooseTypePage_SelbackFile;
	public static String ChooseTypePage_SelbackFolder;
	public static String ChooseTypePage_SelectbackupPath;
	public static String ChooseTypePage_SelectoperationType;
	public static String ChooseTypePage_selFile;
	public static String FinishPage_complete;
	public static String FinishPage_completesueecess;
	public static String FinishPage_failed;
	public static String SelectItemPage_ALL;
	public static String SelectItemPage_Description;
	public static String SelectItemPage_getbackupListfailed;
	public static String SelectItemPage_ID;
	public static String SelectItemPage_Name;
	public static String SelectItemPage_Select;
	public static String UpdateWizardDialog_Back;
	public static String UpdateWizardDialog_Cancel;
	public static String UpdateWizardDialog_Finish;
	public static String UpdateWizardDialog_Next;
	public static String UploadFilePage_checkphone;
	public static String UploadFilePage_UploadFaied;
	public static String UploadFilePage_UploadFile;
	public static String UploadFilePage_UserCanceled;
	public static String WorkingPage_backup;
	public static String WorkingPage_backupcomplete;
	public static String WorkingPage_Backupfinished;
	public static String WorkingPage_DoingBackup;
	public static String WorkingPage_getbackupfile;
	public static String WorkingPage_getbackupfilefailed;
	public static String WorkingPage_getbackupstatus;
	public static String WorkingPage_getbackupstatusfailed;
	public static String WorkingPage_getrestorestatus;
	public static String WorkingPage_getrestorestatusfailed;
	public static String WorkingPage_restore;
	public static String WorkingPage_restorecomplete;
	public static String WorkingPage_Settingbackupitems;
	public static String WorkingPage_Settingbackupitemsfailed;
	public static String WorkingPage_Settingrestoreitems;
	public static String WorkingPage_Settingrestoreitemsfailed;
	public static String WorkingPage_Usercanceled;
	public static String WorkingPage_Wait;
	public static String WorkingPage_SelectAtleast1;
	public static String ChooseTypePage_SavebackFile;

	// -------------------------------------------------------------
	// Add strings for DeviceFileBrower
	// -------------------------------------------------------------

	public static String CombolastText;
	public static String Comboroots;
	public static String ConfirmInfo;
	public static String Copy;
	public static String DateError;
	public static String Delete;
	public static String DeleteFailInfo;
	public static String DeteleConfirmInfo;
	public static String Download;
	/**
	 * Several keys in this group are lowercase single words, such as description, operation and
	 * title. They are matched exactly as written, so a bundle key "Description" would not fill
	 * description.
	 */
	public static String description;
	public static String detailsAllFolderstext;
	public static String detailsContentsOftext;
	public static String detailsDirNumberOfObjectstext;
	public static String detailsFileSizetext;
	public static String detailsNumberOfSelectedFilestext;
	public static String dialogAboutdescription;
	public static String dialogAbouttitle;
	public static String dialogActionNotImplementeddescription;
	public static String dialogNotImplementedtitle;
	public static String errorDownloadFilemessage;
	public static String errorFailedLaunchmessage;
	public static String filesizeKB;
	public static String filetypeFolder;
	public static String filetypeNone;
	public static String filetypeUnknown;
	public static String FileModifyQuery;
	public static String FileViewer_CalcFiles;
	public static String Info;
	public static String menuFileStructClosetext;
	public static String menuFileStructSimulateOnlytext;
	public static String menuFileStructtext;
	public static String menuHelpAbouttext;
	public static String menuHelptext;
	public static String Move;
	public static String operation;
	public static String progressDialog1;
	public static String progressDialog2;
	public static String progressDialog3;
	public static String progressDialogcancelButton;
	public static String ReadOnly;
	public static String ReadWrite;
	public static String SaveFileFailed;
	public static String SelectFile;
	public static String SelectFolder;
	public static String ShellTitle;
	public static String Tabledir;
	public static String TableItemfile;
	public static String tableModifiedtitle;
	public static String tableNametitle;
	public static String tablepermtitle;
	public static String tableSizetitle;
	public static String tableTypetitle;
	public static String title;
	/**
	 * title and Title are two fields reading two keys that differ only in case. Both must appear
	 * in a bundle for both to be filled, and neither falls back to the other.
	 */
	public static String Title;
	public static String toolCopytiptext;
	public static String toolCuttiptext;
	public static String toolDeletetiptext;
	public static String toolParenttiptext;
	public static String toolPastetiptext;
	public static String toolPrinttiptext;
	public static String toolPulltiptext;
	public static String toolPushtiptext;
	public static String toolRefreshtiptext;
	public static String toolRenametiptext;
	public static String toolSearchtiptext;
	public static String TreeItemfile;
	public static String TreeItemimageCollapsed;
	public static String TreeItemimageExpanded;
	public static String TreeItemstub;
	public static String Upload;
	public static String WriteOnly;
	// -------------------------------------------------------------
	// Add strings for DriverInstallDlg
	// -------------------------------------------------------------

	public static String DriverIns_failed;
	public static String DriverIns_info;
	public static String DriverIns_install;
	public static String DriverIns_installsuc;
	public static String DriverIns_needAdmin;
	public static String DriverIns_query;
	public static String DriverInstallDlg_InstallDriver;
	public static String DriverInstallDlg_Wait;

	// -------------------------------------------------------------
	// Add strings for DownloadFilePage
	// -------------------------------------------------------------

	public static String DownloadFilePage_Downloadimagefile;
	public static String DownloadFilePage_Usercanceled;
	public static String DownloadFilePage_Failed;

	// -------------------------------------------------------------
	// Add strings for FinishPage
	// -------------------------------------------------------------

	public static String FinishPage_Updatecomplete;
	public static String FinishPage_Updatecompletesuccess;
	public static String FinishPage_Updatefailed;

	// -------------------------------------------------------------
	// Add strings for ObexClient
	// -------------------------------------------------------------

	public static String ObexClientSupkUpdate_available;
	public static String ObexClientSupkUpdate_noavailable;
	public static String ObexClientSupkUpdate_Confirm;
	public static String ObexClientSupkUpdate_Filecompletecheckphone;
	public static String ObexClientSupkUpdate_Info;
	public static String ObexClientSupkUpdate_SelectsupkFile;
	public static String SelectFilePage_File2;
	public static String SelectFilePage_SelectFile;
	public static String SelectFilePage_SelectsupkFile;
	public static String SupkUpdateWizard_Confirm;
	public static String SupkUpdateWizard_ManualUpdate;
	public static String SupkUpdateWizard_QueryCancel;
	public static String WorkingPage_checkphone;
	public static String WorkingPage_Transferfile;
	public static String WorkingPage_Updatefailed;
	
	// --------------------------------------------------------
	// Add strings for bookmark detail panel
	// --------------------------------------------------------
	public static String BOOKMARK_DELETE;
	/**
	 * initializeL10N is public, so other code can call it later with another bundle name to
	 * replace some of these strings. Only the keys that bundle holds change. Passing a different
	 * class fills that class's public static non-final fields instead.
	 */
	public static String BOOKMARK_DELETE_TOOLTIP;
	public static String BOOKMARK_DETAIL_INFO;
	public static String BOOKMARK_INVALID_COLUMN;
	public static String BOOKMARK_SYNC;
	public static String BOOKMARK_SYNC_DEVICE;
	public static String BOOKMARK_SYNC_DEVICE_TOOLTIP;
	public static String BOOKMARK_TITLE;
	public static String BOOKMARK_URL;

	/**
	 * LEFT_BRACKET and RIGHT_BRACKET are read from the bundles like any word, so even this
	 * punctuation can differ per language. On the English path they stay null if no loaded bundle
	 * defines them.
	 */
	public static String LEFT_BRACKET;
	public static String RIGHT_BRACKET;
}
