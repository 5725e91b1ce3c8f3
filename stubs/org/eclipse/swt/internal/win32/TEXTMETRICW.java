/*
 * Stand-in for SWT's Windows TEXTMETRICW (org.eclipse.swt.internal.win32 ships only in SWT's
 * Windows build).
 */
package org.eclipse.swt.internal.win32;

public class TEXTMETRICW extends TEXTMETRIC {
}
