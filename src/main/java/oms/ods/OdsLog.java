/*
 * Sets up java.util.logging for the application and offers short tag/message helpers. init drops
 * all existing handlers, then adds a console handler and a rotating file handler in an odslog
 * folder under the user's home. It then sends System.out and System.err into loggers named stdout
 * and stderr, keeping the original streams so reset can put them back.
 */
package oms.ods;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class OdsLog {

    public final static Level Disable = Level.OFF;
    public final static Level Error = Level.SEVERE;
    public final static Level Warn = Level.WARNING;   
    public final static Level Info = Level.INFO;
    public final static Level Debug = Level.FINE;
    public final static Level Verbose = Level.FINER;
    
    private static PrintStream stdout = null;
    private static PrintStream stderr = null;

    /**
     * Restores only the streams that init saved and clears them, so a second call does nothing.
     */
    public static void reset(){
    	if (stdout != null) {
    		System.setOut(stdout);
    		stdout = null;
    	}
    	if (stderr != null) {
    		System.setErr(stderr);
    		stderr = null;
    	}
    }
    
    public static void init(Level level) {
    	try {
    		LogManager logManager = LogManager.getLogManager();
    		logManager.reset();
    		
    		// Created before System.err is replaced below, so it keeps writing to the original
    		// stream rather than back into the stderr logger.
    		ConsoleHandler ch = new ConsoleHandler();
			ch.setLevel(Level.FINEST);
			Logger.getLogger("").addHandler(ch);
			// Both handlers accept FINEST, so this root level is the only filter; init(Debug) lets
			// FINE and above through.
			Logger.getLogger("").setLevel(level);
    		
            String userDirectory	= System.getProperty("user.home");  
            String logDirectory 	= userDirectory + File.separator + "odslog";

            File lr = new File(logDirectory);
            if (!lr.exists()) {
            	lr.mkdirs();
            }
                       
            // FileHandler(pattern, limit, count, append)
            String logFile = logDirectory + File.separator + "odslog";
			// With no %g in the pattern and a count of 4, rotation adds generation numbers, giving
			// odslog.0 to odslog.3 of about 1 MB each; append true continues existing files.
			FileHandler fileHandler = new FileHandler(logFile,
			        1048576, 4, true); // 1M per file, 4 files
			fileHandler.setLevel(Level.FINEST);
			fileHandler.setFormatter(new CustomFormatter());
			
            Logger.getLogger("").addHandler(fileHandler);
            
            // now rebind stdout/stderr to logger
            stdout = System.out;
            stderr = System.err;
            Logger logger;
            LoggingOutputStream los;

            logger = Logger.getLogger("stdout");
            los = new LoggingOutputStream(logger, StdOutErrLevel.STDOUT);
            System.setOut(new PrintStream(los, true));

            logger = Logger.getLogger("stderr");
            los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);
            System.setErr(new PrintStream(los, true));

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException from FileHandler lands here, so the stream redirect is skipped and
            // only console logging remains.
            e.printStackTrace();
        }
    }

	/**
	 * All five helpers log at INFO on the logger named odslog, joining tag and message with a
	 * slash, e.g. d("ods", "Bye") logs "ods/Bye".
	 */
	public static void e(String tag, String msg) {
		Logger.getLogger("odslog").info(tag+"/"+msg);
	}

	public static void i(String tag, String msg) {
		Logger.getLogger("odslog").info(tag+"/"+msg);
	}

	public static void d(String tag, String msg) {
		Logger.getLogger("odslog").info(tag+"/"+msg);
	}

	public static void v(String tag, String msg) {
		Logger.getLogger("odslog").info(tag+"/"+msg);
	}
	
	public static void w(String tag, String msg) {
		Logger.getLogger("odslog").info(tag+"/"+msg);
	}
}
