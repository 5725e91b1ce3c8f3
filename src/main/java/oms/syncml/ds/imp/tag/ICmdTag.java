package oms.syncml.ds.imp.tag;

/**
 * A command that carries items: Add, Replace or Delete.
 */
public interface ICmdTag extends ITag {
	void addItem(TagItem item);

	void setCmdId(String cmdId);
}
