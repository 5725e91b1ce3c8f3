/*
 * Hooks a button's native window through BaseUtil and keeps its theme; it overrides no handler, so
 * messages pass through unchanged.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.widgets.Button;

public class ButtonUtil extends BaseUtil {
	private Theme mTheme;
	private Button mButton;
	
	public static void apply(Button button, Theme theme) {
		new ButtonUtil(button, theme);
	}
	
	public ButtonUtil(Button button, Theme theme) {
		super(button.handle);
		this.mTheme = theme;
		this.mButton = button;		
		modifyStyle();
	}	
		
	private void modifyStyle(){		
	}
}
