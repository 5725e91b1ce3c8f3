package oms.ods.syncml.datastore;

/**
 * Told after an operator has changed its stored data.
 */
public interface IDataChangeObserver {

	public void changed();
}
