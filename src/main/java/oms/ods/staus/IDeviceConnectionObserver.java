package oms.ods.staus;

/**
 * Told by OdsStatus.setDeviceConnected on every call.
 */
public interface IDeviceConnectionObserver {
	void changed();
}
