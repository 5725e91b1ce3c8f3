/*
 * Stand-in for SWT's Windows LOGFONT (org.eclipse.swt.internal.win32 ships only in SWT's Windows
 * build): the member the project reads and the struct size it passes to OS.GetObject.
 */
package org.eclipse.swt.internal.win32;

public abstract class LOGFONT {
	/** Size of the Unicode LOGFONTW, which OS.IsUnicode selects. */
	public static final int sizeof = 92;

	public byte lfCharSet;
}
