/*
 * Combines DiscoveryComponent and ProcessDataObject, adding addStep and nextStep links that form a
 * chain of steps, plus close.
 */
package com.lorlelin.raxa.discovery;

public interface StreamingDiscoveryComponent extends DiscoveryComponent,ProcessDataObject {

    void addStep(StreamingDiscoveryComponent step);

    StreamingDiscoveryComponent nextStep();

    void close();

}
