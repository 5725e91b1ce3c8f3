/*
 * Builds preconfigured ODSButton variants, each starting from the icon-and-text constructor and
 * then choosing a background mode, colors, images and font. Colors and images are looked up in Res
 * by key or file name. GlobalSettings.getFontStyle decides whether the sync-source and menu
 * buttons use text-color mode (style 0) or image mode. Three shared fonts are created once when
 * the class loads and are reused by every button.
 */
package oms.ods.ui;

import oms.ods.GlobalSettings;
import oms.ods.res.Res;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ODSButtonFactory {

	//サイズを変更する必要があるので、フォントも生成しておく
	//大
	private static Font big;
	//通常
	private static Font normal;
	//小
	private static Font small;

	static {
		//defaultのフォントをベースにする。
		Font font = JFaceResources.getDefaultFont();
		// The first FontData of the JFace default font serves as the template; if there is none,
		// Arial at 11 points is used.
		FontData[] fontData = font.getFontData();
		FontData fontDataCreate;
		if(fontData.length > 0){
			fontDataCreate = fontData[0];
		}
		else{
			//defaultのフォントが有効でない場合はArial
			fontDataCreate = new FontData("Arial", 11, SWT.NORMAL);
		}
		
		//大
		fontDataCreate.height = 14.0F;
		// The same FontData is resized before each Font is created, so big, normal and small
		// differ only in height: 14, 11 and 10 points. Display.getCurrent() requires the class to
		// be loaded on the UI thread. The fonts are static and nothing here disposes them, so
		// every button can share them.
		big = new Font(Display.getCurrent(), fontDataCreate);
		//通常
		fontDataCreate.height = 11.0F;
		normal = new Font(Display.getCurrent(), fontDataCreate);
		//小
		fontDataCreate.height = 10.0F;
		small = new Font(Display.getCurrent(), fontDataCreate);
	}

	
	//同期元選択ボタン
	public static ODSButton createSyncSourceButton(Composite parent, int sylte,
			Image icon, String text) {
		ODSButton button = new ODSButton(parent, sylte, icon, text);
		// Style 0 uses text-color mode with the big font: no background is drawn and only the
		// label color changes per state. Any other style uses three PNG backgrounds and the normal
		// font.
		if (GlobalSettings.getFontStyle() == 0) {
			Color defaultColor = Res.getColor("textBackgroundDefaultColor");
			Color selectedColor = Res.getColor("textBackgroundSelectedColor");
			Color hoveredColor = Res.getColor("textBackgroundHoverdColor");

			button.setBackgroundIsImage(false);
			button.setBackgroundIsText(true);
			button.setBackgroundTextDefaultColor(defaultColor);
			button.setBackgroundTextSelectedColor(selectedColor);
			button.setBackgroundTextHoveredColor(hoveredColor);
			button.setFont(big);

		} else {
			Image defaultBackground = Res
					.image("btn_sync_source_bg_default.png");
			Image hoveredBackground = Res
					.image("btn_sync_source_bg_hovered.png");
			Image selectedBackground = Res
					.image("btn_sync_source_bg_selected.png");

			button.setBackgroundIsImage(true);
			button.setBackgroundIsText(false);
			button.setDefaultBackgroundImage(defaultBackground);
			button.setHoveredBackgroundImage(hoveredBackground);
			button.setSelectedBackgroundImage(selectedBackground);
			button.setFont(normal);

		}
		return button;
	}

	//メニューボタン
	public static ODSButton createMenuButton(Composite parent, int sylte,
			Image icon, String text) {
		
		
		// The menu text color is applied up front and reused as the text-mode default color, so in
		// style 0 the idle label keeps its starting color. The normal font applies in both modes.
		Color menuTextColor = Res.getColor( "menuTextColor");
		
		ODSButton button = new ODSButton(parent, sylte, icon, text);
		button.setTextColor( menuTextColor);
		//normalなフォントに設定
		button.setFont(normal);
	
		if (GlobalSettings.getFontStyle() == 0) {
			Color defaultColor = Res.getColor("menuTextColor");
			Color horveredColor = Res
					.getColor("menuButtonTextHorveredBackground");
			Color selectedColor = Res
					.getColor("menuButtonTextSelectedBackground");

			button.setBackgroundIsImage(false);
			button.setBackgroundIsText(true);
			button.setBackgroundTextDefaultColor(defaultColor);
			button.setBackgroundTextHoveredColor(horveredColor);
			button.setBackgroundTextSelectedColor(selectedColor);

		} else {
			Image bgDefault = Res
					.image("menu_button_background_default.png");
			Image bgHovered = Res
					.image("menu_button_background_hovered.png");
			Image bgSelected = Res
					.image("menu_button_background_selected.png");

			button.setBackgroundIsImage(true);
			button.setBackgroundIsText(false);
			button.setDefaultBackgroundImage(bgDefault);
			button.setHoveredBackgroundImage(bgHovered);
			button.setSelectedBackgroundImage(bgSelected);
		}
		return button;
	}

	//メインフレームのボタン
	public static ODSButton createMainFrameButton(Composite parent, int sylte,
			Image icon, String text) {
		// No background mode or gradient colors are set, so paintBackground finds null colors and
		// draws nothing; only the label color is customized.
		ODSButton button = new ODSButton(parent, sylte, icon, text);

		button.setTextColor( Res.getColor("defaultButtonTextColor") );
		return button;
	}

	//同期実行ボタン
	public static ODSButton createSyncButton(Composite parent, int sylte,
			Image icon, String text) {
		
		Color syncButtonTextColor = Res.getColor("syncButtonTextColor");
		
		ODSButton button = new ODSButton(parent, sylte, icon, text);
		// Sync buttons use image mode regardless of the font style setting.
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);

		Image bgDefault = Res.image("sync_button_background_default.png");
		Image bgHovered = Res.image("sync_button_background_hovered.png");
		Image bgSelected = Res.image("sync_button_background_selected.png");

		button.setDefaultBackgroundImage(bgDefault);
		button.setHoveredBackgroundImage(bgHovered);
		button.setSelectedBackgroundImage(bgSelected);
		
		button.setTextColor(syncButtonTextColor);

		//normalなフォントに設定
		button.setFont(normal);

		return button;
	}

	//アクションボタン
	public static ODSButton createActionButton(Composite parent, int style,
			Image icon, String text) {
		
		Color actionButtonTextColor = Res.getColor("actionButtonTextColor");
		
		ODSButton button = new ODSButton(parent, style, icon, text);
		Image bgDefault = Res.image("button_background_default.png");
		Image bgHovered = Res.image("button_background_hovered.png");
		Image bgSelected = Res.image("button_background_selected.png");

		// Tighter padding than the defaults of 15 and 8: with a 16-pixel icon the text starts at 7
		// + 16 + 6 = 29 instead of 39.
		button.setImageLeftSpace( 7);
		button.setImageTextSpace( 6);

		button.setTextColor(actionButtonTextColor);
		
		//smallフォントに設定
		button.setFont(small);
		
		
		button.setBackgroundIsImage(true);
		button.setBackgroundIsText(false);
		button.setDefaultBackgroundImage(bgDefault);
		button.setHoveredBackgroundImage(bgHovered);
		button.setSelectedBackgroundImage(bgSelected);


		return button;
	}
	

	
}
