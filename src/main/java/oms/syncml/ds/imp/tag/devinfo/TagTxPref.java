/*
 * Names the shared content-type element Tx-Pref, for both parsing and writing.
 */
package oms.syncml.ds.imp.tag.devinfo;

public class TagTxPref extends TagContentType {
	public TagTxPref() {
	}

	public TagTxPref(String ctType, String verCT) {
		super(ctType, verCT);
	}

	public String name() {
		return "Tx-Pref";
	}
}
