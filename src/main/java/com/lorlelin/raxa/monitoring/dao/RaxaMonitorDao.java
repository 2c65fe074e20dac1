/*
 * Declares the lookup and bulk-delete operations for monitors: by data source, by unique name, by
 * data object, the ancestors' registered monitors, and the subset that is not tied to a data
 * source.
 */
package com.lorlelin.raxa.monitoring.dao;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.util.List;

public interface RaxaMonitorDao extends GenericDao {
    List<RaxaMonitor> findAll();

    List<RaxaMonitor> findByDataSourceId(Integer id);

    RaxaMonitor findByName(String name);

    List<RaxaMonitor> findRegisteredMonitorsOfAncestors(String dataObjectName);

    List<RaxaMonitor> findByDataObject(String dataObjectName);

    void deleteAll();

    List<RaxaMonitor> findNonDataSourceMonitors();
}
