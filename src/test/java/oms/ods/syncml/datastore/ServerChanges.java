package oms.ods.syncml.datastore;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import oms.ods.syncml.IServerSyncListener;
import oms.ods.syncml.ISyncServerItem;
import oms.syncml.ds.imp.tag.TagMapItem;
import oms.syncml.ds.imp.tag.TagSource;
import oms.syncml.ds.imp.tag.TagTarget;

/**
 * Runs the server half of a two-way sync of one store with a device that takes every change.
 */
public class ServerChanges {

	private static final IServerSyncListener LISTENER = (IServerSyncListener) Proxy.newProxyInstance(
			ServerChanges.class.getClassLoader(), new Class<?>[] { IServerSyncListener.class },
			(proxy, method, args) -> null);

	/**
	 * Returns the changes sent since the last sync of this sync source, as "Add serverId",
	 * "Replace clientId" and "Delete clientId". The device maps each added item to client id
	 * "c" + serverId.
	 */
	public static Set<String> sync(IPimSyncInterface pim, Connection conn, int syncSourceId) {
		GeneralServerDatastore datastore = new GeneralServerDatastore(pim, conn, syncSourceId, "1", 200, LISTENER,
				true, null);
		datastore.prepareSyncServer();
		Set<String> changes = new TreeSet<String>();
		for (ISyncServerItem item = datastore.getNextSyncItem(); item != null; item = datastore.getNextSyncItem()) {
			if (item.getCmd() == ISyncServerItem.CMD_ADD) {
				changes.add("Add " + item.getSrcLocUri());
				datastore.handleMap(new TagMapItem(new TagTarget(item.getSrcLocUri(), null),
						new TagSource("c" + item.getSrcLocUri(), null)));
			} else {
				changes.add(ISyncServerItem.CMD_STRING[item.getCmd()] + " " + item.getTagLocUri());
			}
		}
		return changes;
	}

	public static Set<String> changes(String... changes) {
		return new TreeSet<String>(Arrays.asList(changes));
	}

	/**
	 * Adds three items through the operator, then changes one to item("changed"), deletes one and
	 * adds another, and checks the changes the sync class lists after each step. Returns the ids of
	 * the changed and of the deleted item.
	 */
	public static int[] checkChangesSinceLastSync(IPimOperator operator, IPimSyncInterface pim, Connection conn,
			int syncSourceId, Function<String, Object> item) throws SQLException {
		sync(pim, conn, syncSourceId);
		int kept = operator.add(item.apply("kept"));
		int changed = operator.add(item.apply("tochange"));
		int deleted = operator.add(item.apply("todelete"));
		assertEquals(changes("Add " + kept, "Add " + changed, "Add " + deleted), sync(pim, conn, syncSourceId));

		operator.update(changed, item.apply("changed"));
		operator.delete(deleted);
		int added = operator.add(item.apply("added"));
		assertEquals(changes("Delete c" + deleted, "Replace c" + changed, "Add " + added),
				sync(pim, conn, syncSourceId));
		return new int[] { changed, deleted };
	}
}
