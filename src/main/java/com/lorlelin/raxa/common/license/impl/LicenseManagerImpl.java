/*
 * Reads per-module license flags from a license.properties resource on the classpath into three
 * booleans. Spring calls init after construction to load them, and reloadLicense loads them again
 * whenever asked. isModuleLicensed then answers from these cached flags and never reads the file
 * itself.
 */
package com.lorlelin.raxa.common.license.impl;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.util.LoggingService;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

/**
 * Implementation of the {@link LicenseManager} interface.
 * 
 */
@Service("licenseManager")
public class LicenseManagerImpl implements LicenseManager {

    private static final Logger logger = LoggingService.getLogger(LicenseManager.class);

    /**
     * Each flag stays false until loadLicense has run successfully.
     */
    private boolean discoveryEnabled;
    private boolean obfuscationEnabled;
    private boolean monitoringEnabled;


    @PostConstruct
    void init() {
        loadLicense();
    }


    /**
     * Loads the license from the classpath.
     */
    public void loadLicense() {
        Properties properties = new Properties();
        try {
            properties.load(this.getClass().getResourceAsStream("/license.properties"));
            // Property keys are the lower-cased enum names, so the DISCOVERY flag is read from the
            // key "discovery".
            discoveryEnabled = enabled(properties.getProperty(RaxaModule.DISCOVERY.name().toLowerCase()));
            obfuscationEnabled = enabled(properties.getProperty(RaxaModule.OBFUSCATION.name().toLowerCase()));
            monitoringEnabled = enabled(properties.getProperty(RaxaModule.MONITORING.name().toLowerCase()));
        } catch (IOException e) {
            // Read failures are logged, then rethrown unchecked, so a failure during init stops
            // the bean from being created.
            logger.severe("License not found");
            throw new RuntimeException(e);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void reloadLicense() {
        loadLicense();
    }


    /**
     * Only the exact string "1" enables a module; a missing key, "true", "yes" or " 1" all give
     * false.
     */
    private boolean enabled(String value) {
        if (value == null) {
            return false;
        }
        return value.equals("1");
    }


    /**
     * {@inheritDoc}
     */
    public boolean isModuleLicensed(RaxaModule raxaModule) {

        // A null argument throws NullPointerException at this switch, as switching on a null enum
        // always does.
        switch (raxaModule) {
            case DISCOVERY:
                return discoveryEnabled;
            case OBFUSCATION:
                return obfuscationEnabled;
            case MONITORING:
                return monitoringEnabled;
        }
        // Reached only for an enum constant that has no case above, and such a module is then
        // treated as unlicensed.
        logger.info("Unknown module:" + raxaModule.toString());
        return false;
    }

}
