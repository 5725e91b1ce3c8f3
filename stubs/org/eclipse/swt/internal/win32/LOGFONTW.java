/*
 * Stand-in for SWT's Windows LOGFONTW (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build).
 */
package org.eclipse.swt.internal.win32;

public class LOGFONTW extends LOGFONT {
}
