package oms.syncml.ds.imp.tag;

/**
 * The Replace command; all body handling comes from ItemCmdTag.
 */
public class TagReplace extends ItemCmdTag {
	public String name() {
		return "Replace";
	}
}
