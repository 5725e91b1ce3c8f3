/*
 * Names the shared content-type element Rx-Pref, for both parsing and writing.
 */
package oms.syncml.ds.imp.tag.devinfo;

public class TagRxPref extends TagContentType {
	public TagRxPref() {
	}

	public TagRxPref(String ctType, String verCT) {
		super(ctType, verCT);
	}

	public String name() {
		return "Rx-Pref";
	}
}
