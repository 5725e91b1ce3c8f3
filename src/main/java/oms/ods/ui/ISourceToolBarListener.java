package oms.ods.ui;

/**
 * Receives the action code of a toolbar button pressed on a source screen; each screen's panels
 * define their own codes.
 */
public interface ISourceToolBarListener {
	public void action(int action);
}
