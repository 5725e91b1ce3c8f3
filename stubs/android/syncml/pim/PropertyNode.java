/*
 * Stand-in for the Android framework's android.syncml.pim.PropertyNode (no registry serves it):
 * one property of a vCard, vCalendar, vNote or vBookmark record, as VDataBuilder builds it.
 */
package android.syncml.pim;

import java.util.HashSet;
import java.util.Set;

public class PropertyNode {

	/** The property name as written, e.g. "TEL". */
	public String propName;

	/** The decoded value; several values are joined with ";". */
	public String propValue;

	/** The decoded bytes of a BASE64 value, else null. */
	public byte[] propValue_bytes;

	/** The TYPE parameter values, including bare 2.1 parameters such as HOME or PREF; never null. */
	public Set<String> paramMap_TYPE = new HashSet<String>();
}
