/*
 * Single entry point that scans the data source described by a DiscoveryTask, reporting through a
 * ProgressMonitor and signalling failure with ApplicationException.
 */
package com.lorlelin.raxa.discovery;

import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.discovery.task.DiscoveryTask;
import com.lorlelin.raxa.exception.ApplicationException;

public interface DiscoveryService {

    public void scanDataSource(final DiscoveryTask discoveryItem,final ProgressMonitor progressMonitor) throws ApplicationException;

}
