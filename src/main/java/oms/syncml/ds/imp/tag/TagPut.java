/*
 * The Put command: the Get form and handling, written under the name Put.
 */
package oms.syncml.ds.imp.tag;

public class TagPut extends TagGet {
	public String name() {
		return "Put";
	}
}
