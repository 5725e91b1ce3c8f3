/*
 * Keeps one shared instance, created on the first call to instance(), that carries the translation
 * and display configuration objects that other code sets and reads, plus a helper that allocates
 * SWT colors.
 */
package oms.ods.ui.calendar.views;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class Operator {

	private ITranslation translation;

	private IDisplayConfiguration displayConfig;

	private static Operator operation;

	public static Operator instance() {
		if (operation == null) {
			operation = new Operator();
		}
		return operation;
	}

	private Operator() {
	}

	public void setTranslation(ITranslation translation) {
		this.translation = translation;
	}

	public ITranslation getTranslation() {
		return translation;
	}

	public void setDisplayConfig(IDisplayConfiguration displayConfig) {
		this.displayConfig = displayConfig;
	}

	public IDisplayConfiguration getDisplayConfig() {
		return displayConfig;
	}

	public static Color getColor(int r, int g, int b) {
		// Each call allocates a new Color on the current thread's display, which the caller must
		// dispose.
		return new Color(Display.getCurrent(), r, g, b);
	}

}
