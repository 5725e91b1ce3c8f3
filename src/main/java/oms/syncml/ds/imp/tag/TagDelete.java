package oms.syncml.ds.imp.tag;

/**
 * The Delete command; the body handling comes from ItemCmdTag.
 */
public class TagDelete extends ItemCmdTag {
	public String name() {
		return "Delete";
	}
}
