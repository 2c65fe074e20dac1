/*
 * Defines the calls shared by all discovery components: configure receives a progress monitor,
 * account mapping, MonitorDDL and start timestamp, execute does the work and may raise
 * ApplicationException, and getProgressSteps asks a MonitorDDL for a step count and can fail with
 * SQLException.
 */
package com.lorlelin.raxa.discovery;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.exception.ApplicationException;

import java.sql.SQLException;
import java.sql.Timestamp;

/*
 * DiscoveryComponent Interface: all Discovery components should implement a execute() method
 */
public interface DiscoveryComponent {
    void configure(ProgressMonitor progressMonitor, DataSourceAccountMapping dataSrcAccMap,MonitorDDL monitor,Timestamp fromTimeStamp);    
    void execute() throws ApplicationException ;
    int getProgressSteps(MonitorDDL monitor) throws SQLException;
}
