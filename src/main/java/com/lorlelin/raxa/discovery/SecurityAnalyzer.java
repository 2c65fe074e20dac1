package com.lorlelin.raxa.discovery;

/**
 * This interface represents all the analyzers that carry out security checks during a discovery task.
 * 
 */
public interface SecurityAnalyzer extends StreamingDiscoveryComponent {

}
