package oms.mapi;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An Outlook item as MAPI hands it over: its entry id and its sync key, which Outlook raises with
 * every change it saves. compareTo is 0 when two items hold the same values.
 */
public abstract class BaseOutlookItemData implements Serializable, Comparable<BaseOutlookItemData> {
	private long syncKey;

	/** The item's entry id. */
	public abstract String getId();

	public abstract void setId(String id);

	public long getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(long syncKey) {
		this.syncKey = syncKey;
	}

	/** The values that make two items of one kind the same, in a fixed order. */
	protected abstract Comparable<?>[] comparedValues();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public int compareTo(BaseOutlookItemData other) {
		Comparator<Comparable> order = Comparator.nullsFirst(Comparator.naturalOrder());
		Comparable[] these = comparedValues();
		Comparable[] others = other.comparedValues();
		for (int i = 0; i < these.length; i++) {
			int result = order.compare(these[i], others[i]);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
