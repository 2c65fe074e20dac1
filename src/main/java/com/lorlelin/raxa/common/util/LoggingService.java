/*
 * Wraps java.util.logging: it hands out loggers keyed by class name and logs a message followed by
 * a throwable's stack trace, one record per frame, then follows the cause chain. The level
 * constants map severity names onto JDK levels, with fatal and error both mapped to SEVERE.
 */
package com.lorlelin.raxa.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingService {

	private static Logger logger = configureLogger(null);
	
	private static Logger configureLogger (final Class cl)	{	
		// A null class gives the global logger, which is what the static field receives.
		return cl == null ? Logger.global : Logger.getLogger (cl.getName());
	}
	
	public static final Level FATAL_MESSAGE = Level.SEVERE;

	public static final Level INFO_MESSAGE = Level.INFO;

	public static final Level ERROR_MESSAGE = Level.SEVERE;

	public static final Level WARNING_MESSAGE = Level.WARNING;
	
	
	

	/**
	 * This method dumps the stacktrace to standard error.
	 * 
	 * @param exception
	 */
	public synchronized static void LogException(final Exception exception) {
		exception.printStackTrace();
	}

	
	
	public static Logger getLogger (final Class cl) {
		return configureLogger (cl);
	}
	
	/**
	 * shortcut
	 */
	public static void logStackTrace (final Logger logger, final Throwable t) {
		// Uses the throwable's own message as the text of the first record.
		log (logger, Level.SEVERE, t.getMessage(), t);
	}
	
	public static void logStackTrace (final String message, final Logger logger, final Throwable t) {
		log (logger, Level.SEVERE, message, t);
	}
	
	public static void log (final Logger logger, final Level level, final String msg, final Throwable thrown) {
		logger.log (level, msg);
		recurseStackTrace (logger, level, thrown);
	}
	
	public static void log (final Logger logger, final Level level, Throwable w) {
		logger.log (level, w.getMessage());
		recurseStackTrace (logger, level, w);
	}
	
	private static void recurseStackTrace (final Logger logger, final Level level, final Throwable thrown) {
		for (final StackTraceElement st : thrown.getStackTrace())
		{
			// A frame is written only if the logger named after that frame's class accepts the
			// level, so frames from classes whose loggers are set higher are skipped.
			if (Logger.getLogger (st.getClassName()).isLoggable(level))
			logger.log (level, "\tat " + st);
		}
		// The self-cause check stops recursion on a throwable that reports itself as its cause.
		if (thrown.getCause() != null && thrown.getCause() != thrown) {
			logger.log (level, "Caused by: " + thrown.getCause());
			recurseStackTrace (logger, level, thrown.getCause());
		}
	}
}
