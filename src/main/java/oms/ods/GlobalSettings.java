/*
 * Keeps process-wide product settings as static fields with paired getters and setters: name
 * order, font style, language, store path, language and feature flags, and sync-direction, vTodo
 * and note options. Nothing here sets a default, so each field holds false, 0 or null until
 * written. Main writes them all in its theme switch before it builds the UI, and other code reads
 * them afterward.
 */
package oms.ods;

import oms.ods.res.Res;

public class GlobalSettings {

    /**
     * Values for setNameOrder; Main picks FIRST_NAME_FIRST when Res.themeStyle is 1 and
     * LAST_NAME_FIRST otherwise.
     */
    public static final int NAME_ORDER_FIRST_NAME_FIRST = 0;
    public static final int NAME_ORDER_LAST_NAME_FIRST = 1;
    /**
     * Values for setFontStyle, chosen by the same theme test in Main.
     */
    public static final int FONT_DELL  =0;
    public static final int FONT_CMCC = 1;
    /**
     * Filled from the preference key default.Language during the splash task in Main, so it is
     * null before that point.
     */
    private static String language;

    private static int sNameOrder;
    private static boolean hasBlockName;
    private static int sFontStyle;
    private static boolean importOldData;
    /**
     * A plain folder name chosen per theme in Main, not a full path.
     */
    private static String storePath;
    private static boolean isSupportiTune;
    private static boolean isSupportFileExplore;
    private static boolean isCHSupport;
    private static boolean isFRSupport;
    private static boolean isPTSupport;
    private static boolean isSPSupport;
    private static boolean isENSupport;
    /**
     * Main sets both one-way flags true only for themes other than 1.
     */
    private static boolean support_oneway_from_client;
	private static boolean support_oneway_from_server;
	private static boolean vTodoEncoding;
        private static boolean isNoteSupportTitle;
    
        public static boolean isNoteSupportTitle() {
            return isNoteSupportTitle;
        }

        public static void setNoteSupportTitle(boolean isSupportTitle) {
            GlobalSettings.isNoteSupportTitle = isSupportTitle;
        }
	public static boolean is_Support_oneway_from_client() {
		return support_oneway_from_client;
	}

	public static void setSupport_oneway_from_client(
			boolean support_onway_from_client) {
		GlobalSettings.support_oneway_from_client = support_onway_from_client;
	}
     
	public static boolean is_Support_oneway_from_server() {
		return support_oneway_from_server;
	}

	public static void setSupport_oneway_from_server(
			boolean support_oneway_from_server) {
		GlobalSettings.support_oneway_from_server = support_oneway_from_server;
	}
    public static void setSupportiTune(boolean isSupport){
        isSupportiTune = isSupport;
    }
    public static boolean getSupportiTune(){
        return isSupportiTune;
    }
    public static void setSupportFileExplore(boolean isSupport){
        isSupportFileExplore = isSupport;
    }
    public static boolean getSupportFileExplore(){
        return isSupportFileExplore;
    }
    public static void setCHSupport(boolean support){
        isCHSupport = support;
    }
    public static boolean getCHSupport(){
        return isCHSupport;
    }
    public static void setFRSupport(boolean support){
        isFRSupport = support;
    }
    public static boolean getFRSupport(){
        return isFRSupport;
    }
    public static void setPTSupport(boolean support){
            isPTSupport = support;
    }
    public static boolean getPTSupport(){
            return isPTSupport;
    }
    public static void setSPSupport(boolean support){
            isSPSupport = support;
    }
    public static boolean getSPSupport(){
            return isSPSupport;
    }

    public static void setENSupport(boolean support){
            isENSupport = support;
    }
    public static boolean getENSupport(){
            return isENSupport;
    }
    public static String getStorePath() {
        return storePath;
    }
    public static void setStorePath(String path){
        storePath = path;
    }
    public static int getFontStyle(){
        return sFontStyle;
    }

    /**
     * Any int is stored unchecked; only FONT_DELL and FONT_CMCC are defined.
     */
    public static void setFontStyle(int fontStyle){
        sFontStyle = fontStyle;
    }
    public static boolean getHasBlockName(){
        return hasBlockName;
    }

    public static void setHasBlockName(boolean flag){
        hasBlockName = flag;
    }
    public static void setImportOldData(boolean flag){
    	importOldData = flag;
    }
    public static boolean getImportOldData() {
        return importOldData;
    }

	public static int getNameOrder(){
        return sNameOrder;
    }

    /**
     * Any int is stored unchecked; only the two NAME_ORDER constants are defined.
     */
    public static void setNameOrder(int order){
        sNameOrder = order;
    }

	public static String getLanguage(){
		return language;
	}
	
	public static void setLanguage(String lan){
		language = lan;
	}
	
	public static void setvTodoEncoding(boolean vTodoEncoding) {
		GlobalSettings.vTodoEncoding = vTodoEncoding;
	}

	public static boolean isvTodoEncoding() {
		return vTodoEncoding;
	}
	/**
	 * Reads Res.themeStyle on each call instead of a stored field, so it is true exactly in the
	 * case where Main's switch takes case 1.
	 */
	public static boolean isDellVersion(){
		if(1 == Res.themeStyle){
			return true;
		}
		return false;
	}
  
}
