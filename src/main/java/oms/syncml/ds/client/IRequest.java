/*
 * Declares an outgoing request as a target URL and a raw byte body.
 */
package oms.syncml.ds.client;

public interface IRequest {

	byte[] getBody();

	String getUrl();

}
