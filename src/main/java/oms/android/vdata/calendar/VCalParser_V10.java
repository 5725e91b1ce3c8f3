package oms.android.vdata.calendar;

/**
 * Parser for vCalendar 1.0: a record whose VERSION is not 1.0 makes parse return false.
 */
public class VCalParser_V10 extends VCalParser {

	@Override
	protected boolean isSupportedVersion(String version) {
		return "1.0".equals(version);
	}
}
