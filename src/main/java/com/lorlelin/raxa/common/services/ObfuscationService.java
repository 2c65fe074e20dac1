package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.obfuscation.task.ObfuscationTask;

public interface ObfuscationService {

    /**
     * Progress is reported through the given monitor while the task runs.
     */
    void runObfuscation(ObfuscationTask task, ProgressMonitor progressMonitor);

    /**
     * Starts the communication service for obfuscation module.
     */
    void startCommunicationService();
    
    /**
     * Stops the communication service for obfuscation module.
     */
    void stopCommunicationService();
    
    void loadProperties();

}
