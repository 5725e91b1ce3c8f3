package oms.ods.plugin.outlook;

import oms.syncml.ds.client.IDeviceInfo;

/**
 * The SyncML client that stands for Outlook. Its id names the device in the server's records
 * and sync logs.
 */
class DeviceInfo implements IDeviceInfo {

	@Override
	public String getDevId() {
		return "Outlook";
	}
}
