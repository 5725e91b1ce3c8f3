package oms.syncml.ds.imp.tag;

/**
 * SyncML status codes.
 */
public class StatusValue {
	/** The 2xx codes are successes. */
	public static boolean isSuccess(int status) {
		return status >= 200 && status < 300;
	}
}
