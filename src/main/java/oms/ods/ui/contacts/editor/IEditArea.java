package oms.ods.ui.contacts.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * An editor area holding a list of lines; a line asks it to remove the line.
 */
public interface IEditArea {
	public void remove(Composite item);
}
