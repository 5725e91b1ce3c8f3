package oms.ods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An output stream that writes each complete line to a logger as one record. OdsLog puts it
 * behind System.out and System.err.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

	private final Logger logger;
	private final Level level;

	public LoggingOutputStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	/**
	 * Logs every line ended so far; an unended tail waits for the next flush.
	 */
	@Override
	public synchronized void flush() throws IOException {
		String text = toString();
		int end = text.lastIndexOf('\n');
		if (end < 0) {
			return;
		}
		reset();
		byte[] rest = text.substring(end + 1).getBytes();
		write(rest, 0, rest.length);
		for (String line : text.substring(0, end).split("\r?\n", -1)) {
			logger.logp(level, "", "", line);
		}
	}
}
