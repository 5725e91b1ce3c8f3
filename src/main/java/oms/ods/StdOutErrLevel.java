package oms.ods;

import java.util.logging.Level;

/**
 * The levels of records that come from System.out and System.err, just above INFO so they pass
 * an INFO threshold.
 */
public class StdOutErrLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);
	public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

	private StdOutErrLevel(String name, int value) {
		super(name, value);
	}
}
