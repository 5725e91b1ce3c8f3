/*
 * Declares a transport that posts a request, returns a response and can be shut down.
 */
package oms.syncml.ds.client;

import java.io.IOException;

import oms.syncml.ds.client.imp.DsException;

public interface ITransportAgent {

	IResponse post(IRequest request) throws DsException, IOException;

	void shutDown();

}
