/*
 * Stand-in for SWT's Windows TCHAR text buffer (org.eclipse.swt.internal.win32 ships only in
 * SWT's Windows build). Java strings are already Unicode, so the code page and terminator are not
 * needed; OS.DrawText reads the text back.
 */
package org.eclipse.swt.internal.win32;

public class TCHAR {
	final String string;

	public TCHAR(int codePage, String string, boolean terminate) {
		this.string = string;
	}
}
