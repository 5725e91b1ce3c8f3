/*
 * Holds the UI theme loaded from uiconfig.ini in the ODS directory and serves its images and
 * attributes. The theme section names the current theme and maps that name to a tag. Image and
 * attribute lookups then read the sections named by the tag followed by ShellImage or ShellAttr,
 * keyed by the enum constant's name. Each image is loaded through Res once and then cached.
 */
package oms.ods.ui.theme;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oms.ods.OdsUtil;
import oms.ods.res.Res;
import oms.util.IniFile;

import org.eclipse.swt.graphics.Image;

public class Theme {
	private final static String TAG = Theme.class.getName();
	
	public static enum ShellImage {
		ShapeImage,
		CompositeImage,//客户区背景图标
		ShellTitleImage, ShellMaxImage, ShellMinImage, ShellCloseImage, ShellRestoreImage,
		ShellMaxImageUpon, ShellMinImageUpon, ShellCloseImageUpon,ShellRestoreImageUpon,ShellMaxImageDown, ShellMinImageDown, ShellCloseImageDown,ShellRestoreImageDown,
	}
	
	public static enum ConfigTag {
		theme, ShellImage, ShellAttr		
	}
	
	public static enum ShellAttr {
		IsShellCustomCaption,
		LeftAnchor, TopAnchor, rightAchor, BottomAchor,
		IsButtonImage,			
	}
		
	private static Theme defaultTheme;
	private Map<ShellImage, Image> mImages = new HashMap<ShellImage, Image>();
	private IniFile mIniFile;
	/** 当前主题名 */
	public String Name;
	private String mCurThemeTag;
	
	public static Theme getThemeDefault() {
		// Created on first use and shared after that.
		if (defaultTheme == null)
			defaultTheme = new Theme();
		return defaultTheme;
	}
	
	private Theme() {
		LoadIni();	
	}
	
	public void LoadIni() {
		mIniFile = new IniFile();
		try {
			mIniFile.load(OdsUtil.getOdsPath() + "uiconfig.ini");
		} catch (IOException e) {
			// A failed load is only logged; the name lookups below still run.
			Log.d(TAG, e);
		}
		
		Name = mIniFile.get(ConfigTag.theme.toString(), ConfigTag.theme.toString());
		// The theme name is itself a key in the theme section, and its value is the tag. For
		// example, name dark with tag Dk gives the sections DkShellImage and DkShellAttr.
		mCurThemeTag = mIniFile.get(ConfigTag.theme.toString(), Name);	
	}
	
	private Image loadImage(ShellImage id){
		String imageKey = mIniFile.get(mCurThemeTag + ConfigTag.ShellImage, id.toString());
		return Res.image(imageKey);
	}
	
	public String getShellAttr(ShellAttr attr) {
		return mIniFile.get(mCurThemeTag + ConfigTag.ShellAttr, attr.toString());	
	}
	
	public Image getShellImage(ShellImage id){
		// Uses containsKey rather than a null check, so each id is loaded at most once even if the
		// cached value is null.
		if(mImages.containsKey(id)) return mImages.get(id);
		Image img = loadImage(id);
		mImages.put(id, img);
		return img;
	}
}
