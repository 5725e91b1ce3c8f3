/*
 * Stand-in for SWT's Windows POINT struct (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build).
 */
package org.eclipse.swt.internal.win32;

public class POINT {
	public int x;
	public int y;
}
