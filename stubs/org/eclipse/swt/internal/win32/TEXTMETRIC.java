/*
 * Stand-in for SWT's Windows TEXTMETRIC (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build): the two metrics the project reads, filled by OS.GetTextMetrics.
 */
package org.eclipse.swt.internal.win32;

public abstract class TEXTMETRIC {
	public int tmHeight;
	public int tmAveCharWidth;
}
