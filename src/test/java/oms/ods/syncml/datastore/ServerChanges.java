package oms.ods.syncml.datastore;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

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
}
