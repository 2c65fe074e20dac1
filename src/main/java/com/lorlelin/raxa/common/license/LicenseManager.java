package com.lorlelin.raxa.common.license;

/**
 * The LicenseManager offers methods to check if certain modules are licensed.
 */
public interface LicenseManager {

    /**
     * The available modules.
     */
    public enum RaxaModule {

        /** Discovery module */
        DISCOVERY,

        /** Obfuscation module */
        OBFUSCATION,

        /** Monitoring module */
        MONITORING
    };

    /**
     * Reload the license file. Should be invoked after uploading a new
     * license.properties file
     */
    void reloadLicense();

    /**
     * @param raExaModule
     * @return true if that module is licensed.
     */
    boolean isModuleLicensed(RaxaModule raExaModule);
}
