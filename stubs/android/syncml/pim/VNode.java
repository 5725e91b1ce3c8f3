/*
 * Stand-in for the Android framework's android.syncml.pim.VNode (no registry serves it):
 * one BEGIN/END record with its properties.
 */
package android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VNode {

	/** The record name given after BEGIN:, e.g. "VCARD". */
	public String VName;

	public List<PropertyNode> propList = new ArrayList<PropertyNode>();
}
