package oms.ods.syncml.datastore;

/**
 * Converts between the bytes a device sends (vCard, vNote, XML ...) and the items an
 * IPimOperator stores.
 */
public interface IVDataOperator {

	public byte[] compose(Object obj);

	/** Returns null when the data cannot be read. */
	public Object parse(byte[] data);
}
