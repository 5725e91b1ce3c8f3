package oms.android.vdata;

/**
 * Converts one kind of PIM item to and from the text its SyncML items carry.
 *
 * @param <T> the item structure, e.g. ContactStruct
 */
public interface PimSyncmlInterface<T> {

	/**
	 * @return the item, or null when the data cannot be read
	 */
	T parse(byte[] data);

	/**
	 * @return the item as text, or null when it cannot be written
	 */
	String create(T item, int versionType);
}
