package oms.ods.syncml.server.exception;

import oms.syncml.ds.imp.tag.TagStatus;

/**
 * A failed status from the other side that ends the sync, e.g. a refused Alert.
 */
public class SyncServerStatusException extends Exception {
	private TagStatus mStatus;

	public SyncServerStatusException(TagStatus status) {
		super(status.getCmd() + " " + status.getStatus());
		mStatus = status;
	}

	public TagStatus getStatus() {
		return mStatus;
	}
}
