package com.lorlelin.raxa.discovery;

/**
 * This interface represents all the analyzers that run during a discovery task.
 * 
 */
public interface DataSourceAnalyzer extends StreamingDiscoveryComponent {

}
