/*
 * The Add command; all fields and XML handling come from ItemCmdTag.
 */
package oms.syncml.ds.imp.tag;

public class TagAdd extends ItemCmdTag {
	public TagAdd() {
	}

	public TagAdd(String cmdId, boolean noResp, TagCred cred, TagMeta meta) {
		super(cmdId, noResp, cred, meta);
	}

	public String name() {
		return "Add";
	}
}
