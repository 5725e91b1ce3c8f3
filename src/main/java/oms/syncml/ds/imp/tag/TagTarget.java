/*
 * The Target location; LocURI and LocName handling come from TagLocation.
 */
package oms.syncml.ds.imp.tag;

public class TagTarget extends TagLocation {
	public TagTarget() {
	}

	public TagTarget(String locURI, String locName) {
		super(locURI, locName);
	}

	public String name() {
		return "Target";
	}
}
