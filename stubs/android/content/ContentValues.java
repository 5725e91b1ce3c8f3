/*
 * Stand-in for the Android framework's android.content.ContentValues (no registry serves it):
 * a map of column names to values, with the put forms the project calls.
 */
package android.content;

import java.util.HashMap;
import java.util.Map;

public class ContentValues {

	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public void put(String key, String value) {
		mValues.put(key, value);
	}

	public void put(String key, Integer value) {
		mValues.put(key, value);
	}
}
