package com.lorlelin.raxa.discovery;

/**
 * This interface represents all the Monitor cores
 * 
 */
public interface DataSourceStructureScanner extends StreamingDiscoveryComponent {

}
