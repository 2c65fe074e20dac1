/*
 * Formats a log record as one line: a short date and medium time, then the logger name and level
 * in brackets, then the localized message and a newline.
 */
package com.lorlelin.raxa.common.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SimpleLogFormatter extends Formatter {
	@Override
	public String format (final LogRecord record) {
		 
		try {
			final StringBuilder sb = new StringBuilder();
			final Date date = new Date(record.getMillis());
			        
			sb.append(DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.MEDIUM).format(date));
			sb.append(" ");
			// With no logger name the bracket holds only the level, for example [INFO] rather than
			// [app - INFO].
			if (record.getLoggerName() == null || record.getLoggerName().length() == 0) sb.append ("[");
			else sb.append ("[" + record.getLoggerName() + " - ");
			sb.append (record.getLevel().getName());
			sb.append ("] ");
			sb.append (formatMessage (record));
			sb.append ('\n');
			return sb.toString();			
		} catch (LinkageError e)
		{
			// If a class fails to link while formatting, the error's message is returned in place
			// of the line.
			return e.getMessage();
		}
	}

}
