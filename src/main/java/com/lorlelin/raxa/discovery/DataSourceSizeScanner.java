package com.lorlelin.raxa.discovery;

/**
 * This interface represents all the scanners that scan the different objects for size changes during a discovery task.
 * 
 */
public interface DataSourceSizeScanner extends StreamingDiscoveryComponent {

}
