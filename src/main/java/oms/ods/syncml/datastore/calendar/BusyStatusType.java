package oms.ods.syncml.datastore.calendar;

/**
 * Converts an event's busy status between the phone and server values.
 */
class BusyStatusType {
	/**
	 * Only phone 1 and server "0" correspond. Any other value, null included, becomes "2" or 0.
	 */
	static String toServer(Integer type) {
		if (type == null) {
			return "2";
		}
		switch (type) {
		case 1:
			return "0";
		default:
			return "2";
		}
	}
	static Integer toPhone(String type) {
		if ("0".equals(type))
			return 1;// BUSY
		else
			return 0;// FREE
	}

}
