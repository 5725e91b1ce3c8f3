/*
 * Declares how a key is matched against a selection and how a local item's hash is compared with a
 * selected item's.
 */
package oms.sync;

public interface SelectionComparor {
	int compareKey (Object key,Object sel);
	boolean compareHash(Object localItem,Object selItem);

}
