package oms.ods.syncml.datastore;

/**
 * Tells during slow sync whether two items hold the same data.
 */
public interface IContentComparor<T> {

	public boolean contentSame(T local, T remote);
}
