package com.lorlelin.raxa.obfuscation.facade.impl;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import org.junit.Test;

public class KETLEngineInitializerTest {
    /** The logger. */
    private static final Logger logger = LoggingService.getLogger(KETLEngineInitializerTest.class);

    @Test
    public void testDoInitialize() {
        KETLEngineInitializer ini = new KETLEngineInitializer();

        // The outcome is not asserted.
        ini.doInitialize();

    }

}
