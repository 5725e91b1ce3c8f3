/*
 * Finds the application's install folder and reads key=value lines from config files there. A
 * static initializer works out, once, the folder holding this class's code source. getOdsPath
 * prefers a sibling bin folder when one exists, and the config lookups, version, vendor and
 * executable name all build on that path. oldVersionDataExsited separately checks for a non-empty
 * contact folder under the user's home.
 */
package oms.ods;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oms.mapi.MapiOperator;

public class OdsUtil {
	 private static String mCurrentPath;
	 private static String mAsciiCodePage;
	 static {
	    	// If no root resource is found, curPath starts empty and the else branch is taken.
	    	String curPath = OdsUtil.class.getResource("/") != null ? OdsUtil.class.getResource("/").getPath() : "";
		    
		    if (curPath.contains("!")) { /* in a jar */
		        try {
		        	// Both branches keep the parent folder of the code source. Plus signs are
		        	// escaped to %2B first so URLDecoder keeps them rather than turning them into
		        	// spaces, e.g. /opt/a+b/x.jar gives /opt/a+b.
		        	String m = OdsUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile();
		        	// get jar path
		        	String path = URLDecoder.decode(m.replace("+", "%2B"), "UTF-8");
		        	File curfile = new File(path);
		        	curPath = curfile.getParentFile().getPath();
		        } catch (UnsupportedEncodingException e) {
		        	curPath = "";
		        }
		    }
		    else {
		    	try {
		        	String m = OdsUtil.class.getProtectionDomain().getCodeSource().getLocation().getFile();
		        	// get jar path
		        	String path = URLDecoder.decode(m.replace("+", "%2B"), "UTF-8");
		        	File curfile = new File(path);
		        	curPath = curfile.getParentFile().getPath();
		        }catch(UnsupportedEncodingException e) {
		        	curPath = "";
		        }
		    }
		    // The trailing separator lets callers append names directly, as getOdsPath does with
		    // "../bin/".
		    if (!curPath.endsWith(File.separator))
		    {
		    	curPath += File.separator;
		    }
		    
		    mCurrentPath = curPath;
	    }
	    
    // code page name of the current system language, e.g. "cp" followed by the language code page
    public static String getAsciiCodepage()
    {
         
        return "cp" + MapiOperator.getLang();
    }

    public static String getOdsPath() {   	
        // For a current path of /opt/app/lib/, this checks /opt/app/lib/../bin/ and falls back to
        // /opt/app/lib/ when that does not exist.
        String pathStr = getCurPath() + "../bin/";
        File path = new File(pathStr);
        if (path.exists()) {
        	return pathStr;
        }
        else {
        	return getCurPath();
        }
        
    }

    public static String getOdsFullName() {
        return getOdsPath() + "pcsuite.exe";
    }

	public static String getCurOdsVersion(){
    	return GetUpdateConfig("buildver");
    	
    }
	
	public static String GetVendor() {
		String vendor = GetUpdateConfig("vendor");
		if (vendor != null) {
			return vendor;
		}
		// Used when update.cfg has no vendor line or cannot be read.
		return "cmcc";
	}

	public static String GetUpdateConfig(String key) {
		return GetConfig("update.cfg", key);
	}
	
    /**
     * The first trimmed line that starts with key wins, so "build" would also match "buildver=7".
     * The value is everything after the first '=', or the whole line if there is none. A missing
     * file is logged and gives null.
     */
    public static String GetConfig(String cgfName, String key) {
    	String ret = null;
    	String cfgFileName = getOdsPath() + cgfName;
    	BufferedReader reader;
    	try {
			reader = new BufferedReader(new FileReader(cfgFileName));
	    	
	    	String line;
	    	while ((line = reader.readLine()) != null) {
	    		line = line.trim();
	    		if (line.startsWith(key)) {
	    			int p = line.indexOf("=");
	    			ret = line.substring(p+1);
	    			break;
		    	}
	    	}
	    	reader.close();  
		} catch (IOException e) {
			Log.e("OdsUtil.GetConfig", e);
		}
    	return ret;
    }
    
    public static String getCurPath() {
        return mCurrentPath;
    }

	public static boolean oldVersionDataExsited(){
		String home = System.getProperty("user.home");  
		String directory = home + File.separator
				+ "Application Data" + File.separator + "ODS"
				+ File.separator + "Default" + File.separator + "Contact"
				+ File.separator;
		
		File file = new File(directory);
		
		if(!file.exists()){
			return false;
		}else if(file.list().length==0){
			return false;
		}
		return true;
	}
}
