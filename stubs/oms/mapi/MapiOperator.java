/*
 * Stand-in for the Outlook MAPI bridge (a Windows host program these machines lack).
 */
package oms.mapi;

public class MapiOperator {

	/** The Windows ANSI code page of the system language; Western European here. */
	public static int getLang() {
		return 1252;
	}
}
