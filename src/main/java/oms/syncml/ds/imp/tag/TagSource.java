/*
 * The Source location; LocURI and LocName handling come from TagLocation.
 */
package oms.syncml.ds.imp.tag;

public class TagSource extends TagLocation {
	public TagSource() {
	}

	public TagSource(String locURI, String locName) {
		super(locURI, locName);
	}

	public String name() {
		return "Source";
	}
}
