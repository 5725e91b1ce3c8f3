/*
 * Stand-in for the Android framework's android.syncml.pim.VBuilder (no registry serves it):
 * the events VParser reports while it reads a 2.1-style text.
 */
package android.syncml.pim;

import java.util.List;

public interface VBuilder {

	void start();

	void end();

	/** A BEGIN line; type is the record name. Records may nest. */
	void startRecord(String type);

	/** The END line of the innermost open record. */
	void endRecord();

	void startProperty();

	void endProperty();

	/** The group before the name, as "home" in "home.TEL". */
	void propertyGroup(String group);

	void propertyName(String name);

	/** A parameter name; bare 2.1 parameters come as TYPE or ENCODING. */
	void propertyParamType(String type);

	/** One value of the last parameter named; "TYPE=a,b" gives two. */
	void propertyParamValue(String value);

	/** The raw value text, unfolded, still in its transfer encoding. */
	void propertyValues(List<String> values);
}
