/*
 * Writes one FINE and one INFO message through the LoggingService logger, so the logging setup can
 * be checked by eye; nothing is asserted.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;

public class Logging
        extends TestCase {
    Logger logger = LoggingService.getLogger(Logging.class);

    public Logging(String name) {
        super(name);
    }

    public void testLog() {
        logger.log(Level.FINE, " a fine message");
        logger.log(Level.INFO, " a info message");
    }

}
