package oms.ods.ui.contacts.editor;

/**
 * The editor holding the areas; an area tells it when it gains or loses a line.
 */
public interface IEditContainer {
	public void areaSizeChanged();
}
