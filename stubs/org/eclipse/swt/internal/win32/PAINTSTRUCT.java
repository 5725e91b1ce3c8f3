/*
 * Stand-in for SWT's Windows PAINTSTRUCT (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build); the project only passes it to OS.BeginPaint and OS.EndPaint.
 */
package org.eclipse.swt.internal.win32;

public class PAINTSTRUCT {
}
