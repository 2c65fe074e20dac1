/*
 * A log4j appender that passes each event on to the java.util.logging logger of the same name. It
 * maps the log4j level to the nearest JDK level and passes the rendered message.
 */
package com.lorlelin.raxa.common.util;

import java.util.logging.Logger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class JDKLoggerAppender extends AppenderSkeleton {
	
	protected void append(final LoggingEvent event) {
		final Logger logger = Logger.getLogger (event.getLoggerName());
		final org.apache.log4j.Level lvl = event.getLevel();
		java.util.logging.Level lvlTo = java.util.logging.Level.INFO;
		// Levels are compared by identity with the log4j constants, and any level not listed here
		// keeps the INFO default.
		if (lvl == org.apache.log4j.Level.ALL) lvlTo = java.util.logging.Level.ALL;
		else if (lvl == org.apache.log4j.Level.DEBUG) lvlTo = java.util.logging.Level.FINE;
		else if (lvl == org.apache.log4j.Level.ERROR) lvlTo = java.util.logging.Level.SEVERE;
		else if (lvl == org.apache.log4j.Level.FATAL) lvlTo = java.util.logging.Level.SEVERE;
		else if (lvl == org.apache.log4j.Level.INFO) lvlTo = java.util.logging.Level.INFO;
		else if (lvl == org.apache.log4j.Level.OFF) lvlTo = java.util.logging.Level.OFF;
		else if (lvl == org.apache.log4j.Level.WARN) lvlTo = java.util.logging.Level.WARNING;
		
		logger.log(lvlTo, event.getRenderedMessage());
	}
	
	public void close() {
		
	}
	
	/**
	 * No layout is needed because the message is passed on already rendered.
	 */
	public boolean requiresLayout() {
		return false;
	}
	
}
