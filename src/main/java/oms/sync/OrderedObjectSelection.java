package oms.sync;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares the current items with those of the last sync. Both lists are sorted by their natural
 * order (which must agree with the comparor's compareKey) and walked side by side: an item only
 * in the current list is added, one only in the previous list is deleted, and one in both whose
 * contents differ is modified.
 */
public class OrderedObjectSelection {
	private SelectionComparor mComparor;

	private List mAdded = new ArrayList();
	private List mDeleted = new ArrayList();
	private List<AbstractMap.SimpleEntry> mModified = new ArrayList<AbstractMap.SimpleEntry>();

	public OrderedObjectSelection(SelectionComparor comparor) {
		mComparor = comparor;
	}

	/**
	 * The given lists are left as they are.
	 */
	public void selection(List current, List previous) {
		List cur = new ArrayList(current);
		List pre = new ArrayList(previous);
		Collections.sort(cur);
		Collections.sort(pre);
		mAdded = new ArrayList();
		mDeleted = new ArrayList();
		mModified = new ArrayList<AbstractMap.SimpleEntry>();

		int i = 0;
		int j = 0;
		while (i < cur.size() && j < pre.size()) {
			int order = mComparor.compareKey(cur.get(i), pre.get(j));
			if (order < 0) {
				mAdded.add(cur.get(i++));
			} else if (order > 0) {
				mDeleted.add(pre.get(j++));
			} else {
				if (!mComparor.compareHash(cur.get(i), pre.get(j))) {
					mModified.add(new AbstractMap.SimpleEntry(cur.get(i), pre.get(j)));
				}
				i++;
				j++;
			}
		}
		mAdded.addAll(cur.subList(i, cur.size()));
		mDeleted.addAll(pre.subList(j, pre.size()));
	}

	/** Current items that the previous list does not hold. */
	public List getAdded() {
		return mAdded;
	}

	/** Previous items that the current list no longer holds. */
	public List getDeleted() {
		return mDeleted;
	}

	/** Entries current item → previous item, for items whose contents changed. */
	public List<AbstractMap.SimpleEntry> getModified() {
		return mModified;
	}
}
