/*
 * Integer action codes that panels report to listeners and use to enable buttons.
 */
package oms.ods.ui.messages;

public class MessageActions {
	public static final int ACTION_NONE = 0;
	public static final int ACTION_SYNC = 1;
	public static final int ACTION_DELETE = 2;
}
