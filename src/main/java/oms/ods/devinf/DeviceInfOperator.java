/*
 * Process-wide singleton that owns the device-information OBEX client and passes its events on to
 * registered listeners. On connect it tells listeners first, then fetches and parses the
 * capability data into its one DevInfData and delivers it. Only after that does it mark itself
 * connected.
 */
package oms.ods.devinf;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfOperator {
	private static final String TAG = "DeviceInfOperator";

	private ObexClientDevInf mObexClient;

	private static DeviceInfOperator mInstance;

	private boolean mConnected;

	private static final int STATE_DISCONNECTED = 0x01;

	private static final int STATE_CONNECTED = 0x02;
	
	private List<IDeviceInfListener> mListeners = new ArrayList<IDeviceInfListener>();
	
	/**
	 * Listeners receive this same object every time; each parse overwrites it in place.
	 */
	private DevInfData mDevInfData = new DevInfData();
	
	public static DeviceInfOperator instance() {
		if (mInstance == null) {
			mInstance = new DeviceInfOperator();
		}
		return mInstance;
	}
	
	public final DevInfData getDevInfData(){
		return this.mDevInfData;
	}

	private DeviceInfOperator() {
		mObexClient = new ObexClientDevInf(this);
		this.mConnected = false;
	}
	
	public synchronized void registerListener(IDeviceInfListener listener){
		mListeners.add(listener);
	}
	
	public synchronized void registerListener(int i ,IDeviceInfListener listener){
		mListeners.add(i ,listener);
	}
	
	public synchronized void unregisterListener(IDeviceInfListener listener){
		mListeners.remove(listener);
	}	

	/**
	 * Iterating a copy lets a listener register or unregister during a callback without disturbing
	 * the loop.
	 */
	private synchronized List<IDeviceInfListener> snapshotListeners(){
		return new ArrayList<IDeviceInfListener>(mListeners);
	}

	void onConnected() {
		for (IDeviceInfListener item : snapshotListeners()){
			item.onConnected();
		}
		
		byte [] data = mObexClient.getDevInf();
		if(data != null){
			this.onGetDevInf(data);
		}
		// Set only after the fetch, so isConnected is still false while listeners run onConnected
		// and onGetDevInf.
		this.mConnected = true;
	}

	void onDisconnect() {
		this.mConnected = false;
		for (IDeviceInfListener item : snapshotListeners()){
			item.onDisconnect();
		}
	}
	
	public boolean isConnected(){
		return this.mConnected;
	}
	
	public void RegetDevinfo()
	{
		// Refreshes the data without notifying listeners, unlike onGetDevInf; a null fetch keeps
		// the previous values.
		byte [] data = mObexClient.getDevInf();
		if(data != null){
			this.mDevInfData.parseData(data);
		}
	}

	public void startConnectDevice() {
		mObexClient.tryConnectDev();
	}

	public void stopConnectDevice() {
		mObexClient.disconnectDev();
	}

	public void onGetDevInf(byte[] data) {
		this.mDevInfData.parseData(data);
		
		for (IDeviceInfListener item : snapshotListeners()){
			item.onGetDevInf(mDevInfData);
		}
	}

	public void onMessage(List<PhoneMessage> message) {
		for (IDeviceInfListener item : snapshotListeners()){
			item.onMessage(message);
		}
	}
}
