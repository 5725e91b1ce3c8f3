/*
 * Groups static applyTheme overloads for composites, buttons, text fields and shells, plus a
 * private helper for arrays of controls; each body is empty.
 */
package oms.ods.ui.theme;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UIManager {
	public static void applyTheme(Composite com, Theme theme){
	}
	
	public static void applyTheme(Button button, Theme theme){
	}
		
	public static void applyTheme(Text text, Theme theme){
		
	}

	public static void applyTheme(Shell shell, Theme theme) {
	}
	
	private static void applyItems(Control[] ctrls, Theme theme) {
	}
}
