/*
 * Checks that OrderedObjectSelection, given a current and a previous list in no particular order,
 * reports added and deleted entries and pairs changed ones, matching records by id and detecting a
 * change through syncKey.
 */
package oms.sync;

import static org.junit.Assert.*;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import oms.ods.syncml.IdSyncKey;

public class OrderedObjectSelectionTest {

	@Test
	public void unsortedListsGiveAddedDeletedAndModifiedItems() {
		// Records pair up by the id ordering of compareKey, and a pair counts as modified when
		// compareHash finds their syncKey values unequal.
		OrderedObjectSelection selection = new OrderedObjectSelection(new SelectionComparor() {
			public int compareKey(Object cur, Object pre) {
				return ((IdSyncKey) cur).id.compareTo(((IdSyncKey) pre).id);
			}

			public boolean compareHash(Object cur, Object pre) {
				return ((IdSyncKey) cur).syncKey.equals(((IdSyncKey) pre).syncKey);
			}
		});
		IdSyncKey changed = new IdSyncKey("2", "5");
		IdSyncKey before = new IdSyncKey("2", "4");
		IdSyncKey added = new IdSyncKey("10", "1");
		IdSyncKey deleted = new IdSyncKey("3", "1");
		// The current list comes first. Ids compare as strings, so the order is "10" < "2" < "9",
		// and neither list is sorted. Id 2 is in both lists, with syncKey 5 now and 4 before; 10
		// is only in the current list, 3 only in the previous one, and 9 is unchanged.
		selection.selection(Arrays.asList(added, changed, new IdSyncKey("9", "1")),
				Arrays.asList(new IdSyncKey("9", "1"), deleted, before));

		assertEquals(Arrays.asList(added), selection.getAdded());
		assertEquals(Arrays.asList(deleted), selection.getDeleted());
		List<AbstractMap.SimpleEntry> modified = selection.getModified();
		assertEquals(1, modified.size());
		// Each modified entry holds the current object as key and the previous one as value.
		assertSame(changed, modified.get(0).getKey());
		assertSame(before, modified.get(0).getValue());
	}
}
