package oms.ods.supkupdate;

/**
 * Told when an update check starts and when it has finished.
 */
public interface IUpdateListener {
	public void onStart();

	public void onFinish();
}
