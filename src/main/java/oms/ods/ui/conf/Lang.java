/*
 * Lazily created singleton that loads the application's string bundle and converts strings between
 * the platform's file encoding and UTF-8.
 */
package oms.ods.ui.conf;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;

public class Lang
{
	private static Lang m_instance = null;

	/// resource bundle used for localization
	private ResourceBundle m_bundle = null;

	/// utf8 encoding name
	private static final String UTF8 = "UTF-8";

	/// package path for lang resource files
	private static final String FULLY_QUALIFIED_CLASS = "oms.ods.ui.lang.";

	/// supported locale
	public static final String LANG_CH = "ch";
	public static final String LANG_EN = "en";
	
	/**
	 * Synchronized, so concurrent first calls cannot create two instances.
	 */
	public static synchronized Lang getInstance()
	{
		if (m_instance == null)
			m_instance = new Lang();

		return m_instance;
	}
	
    private Lang()
    {
    	Locale locale = Locale.getDefault();
    	String strLang = null;
    	
    	{
    		strLang = LANG_EN;
    	}
    	
    	// The block above always selects LANG_EN, so the base name resolves to oms.ods.ui.lang.en,
    	// and the default locale only selects a variant of that bundle.
    	m_bundle = ResourceBundle.getBundle(FULLY_QUALIFIED_CLASS + strLang, locale);
    }

    /**
     * returns localized string
     */
    public String getString(String key)
    {    	
    	// ResourceBundle.getString throws MissingResourceException when the key is absent; there
    	// is no fallback.
    	return m_bundle.getString(key);
    }

	/**
	 * Encodes the text with the platform file encoding and decodes those bytes as UTF-8. Null or
	 * empty input returns "", and an unsupported encoding prints the trace and also returns "".
	 */
	public String native2utf8(String strNative)
    {
			String strRet = "";
			
			if ( strNative == null || strNative.isEmpty())
				return strRet;
			
			String  strEncoding = System.getProperty("file.encoding");
				
			try {
				strRet = new String(strNative.getBytes(strEncoding), UTF8 );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
	
			return strRet;
    }

	/**
	 * The reverse of native2utf8: encodes as UTF-8 and decodes with the platform encoding,
	 * returning "" on null, empty or failing input.
	 */
	public String utf82native(String strUTF8)
    {
			String strRet = "";
			
			if ( strUTF8 == null || strUTF8.isEmpty() )
				return strRet;

			String  strEncoding = System.getProperty("file.encoding");
			
			try {

				strRet = new String(strUTF8.getBytes( UTF8 ), strEncoding);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
	
			return strRet;
    }
	
}
