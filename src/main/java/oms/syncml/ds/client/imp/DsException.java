package oms.syncml.ds.client.imp;

/**
 * A sync that cannot go on: refused by the server, or without a transport or reply.
 */
public class DsException extends Exception {
	public DsException(String message) {
		super(message);
	}
}
