package oms.ods.devinf;

import java.util.List;

/**
 * Told by DeviceInfOperator when the device-info session opens and ends, when the phone's
 * capability data has been read, and when the heartbeat brings phone messages.
 */
public interface IDeviceInfListener {
	void onConnected();

	void onDisconnect();

	void onGetDevInf(DevInfData devInfData);

	void onMessage(List<PhoneMessage> messages);
}
