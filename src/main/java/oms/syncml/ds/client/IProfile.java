/*
 * Declares a sync session's settings and controls: account credentials, server and proxy address,
 * transport, device info, datastores looked up by id, and calls to stop or cancel.
 */
package oms.syncml.ds.client;

import oms.syncml.ds.client.imp.DsException;

public interface IProfile {
	long getId();

	String getUserName();

	String getPassword();

	String getServerUrl();

	ITransportAgent getTransport() throws DsException;

	IDeviceInfo getDeviceInfo();

	IDatastore getDatastore(int id, ISyncListener listener);

	void setInBackground(boolean inBack);

	void stopSync();

	boolean isCanceled();

	String proxyName();

	int proxyPort();
	
	void cancelSync();
}
