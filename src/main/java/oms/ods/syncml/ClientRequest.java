package oms.ods.syncml;

import java.io.InputStream;

import oms.syncml.ds.client.imp.SyncResponse;

/**
 * A client's SyncML message read as WBXML, the server-side counterpart of SyncResponse.
 */
class ClientRequest extends SyncResponse {

	public ClientRequest(InputStream content) {
		super(content);
	}
}
