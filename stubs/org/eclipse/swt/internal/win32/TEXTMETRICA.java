/*
 * Stand-in for SWT's Windows TEXTMETRICA (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build).
 */
package org.eclipse.swt.internal.win32;

public class TEXTMETRICA extends TEXTMETRIC {
}
