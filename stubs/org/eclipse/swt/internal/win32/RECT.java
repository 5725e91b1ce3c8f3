/*
 * Stand-in for SWT's Windows RECT struct (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build): the fields the project reads and writes.
 */
package org.eclipse.swt.internal.win32;

public class RECT {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
