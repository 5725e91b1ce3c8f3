package oms.syncml.ds.client;

/**
 * The client device.
 */
public interface IDeviceInfo {
	/** The device's id, sent as the Source of every message. */
	String getDevId();
}
