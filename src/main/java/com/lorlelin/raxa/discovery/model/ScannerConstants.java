/*
 * Shared scanner constants: score dimension names, flag values for column data types and scan
 * kinds, score levels, and a volume value for when the size is not known.
 */
package com.lorlelin.raxa.discovery.model;

public class ScannerConstants {

    public static final String VISABILITY = "visability";
    public static final String VOLUME = "volume";
    public static final String SENSITIVITY = "sensitivity";

    public static final long UNSUPPORTED_TYPE = 0x01;
    public static final long NUMERIC = 0x02;
    public static final long STRING = 0x04;
    public static final long TIMESTAMP = 0x08;
    public static final long BOOLEAN = 0x20;
    
    public static final long METADATA = 0x10;
    public static final long DATA = 0x20;
    
    /**
     * Score levels run from 100 down to 50 in steps of 25.
     */
    public static final int HIGH_SCORE = 100;
    public static final int MEDIUM_SCORE = 75;
    public static final int LOW_SCORE = 50;
    public static final long UNKNOWN_VOLUME = -1;
    
    public static final String[] DEFAULT_PRIV_NAMES = { "UPDATE", "DELETE",
    "INSERT", "SELECT", };
	
}
