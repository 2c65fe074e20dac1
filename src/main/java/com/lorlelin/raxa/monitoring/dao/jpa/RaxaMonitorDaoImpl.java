/*
 * Spring repository bean raxaMonitorDao that answers RaxaMonitor lookups by pairing a named query,
 * declared on the RaxaMonitor or DataMonitor entity, with a parameter map and passing both to the
 * inherited GenericDaoImpl helpers. findByName requires exactly one row. deleteAll removes
 * monitors one at a time. The ancestor lookup feeds each result of a parent query into
 * findByDataObject and joins the answers.
 */
package com.lorlelin.raxa.monitoring.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;
import com.lorlelin.raxa.monitoring.model.FilterType;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

@Repository("raxaMonitorDao")
public class RaxaMonitorDaoImpl extends GenericDaoImpl implements RaxaMonitorDao {
    private final Logger logger = LoggingService.getLogger(RaxaMonitorDaoImpl.class);

    @Override
    public List<RaxaMonitor> findAll() {
        return findByNamedQuery("findAllMonitors");
    }

    @Override
    public void save(Object dataMonitor) {
        super.save(dataMonitor);
    }

    @Override
    public List<RaxaMonitor> findByDataSourceId(Integer id) {
        // The map key must match the :dataSourceId parameter; the query walks
        // dataSourceAccountMapping.dataSource.id on DATA_MONITOR, so only DataMonitor rows come
        // back.
        Map params = new HashMap();
        params.put("dataSourceId", id);
        return findByNamedQueryAndNamedParams("findByDataSourceId", params);
    }

    @Override
    public RaxaMonitor findByName(String name) {
        Map params = new HashMap();
        params.put("name", name);
        List returnList = findByNamedQueryAndNamedParams("findByMonitorName", params);
        // Zero rows, or more than one, end in an unchecked RuntimeException with no message, so a
        // caller looking up a name that may be absent must catch it; the unique name constraint on
        // RaxaMonitor keeps the count at one at most.
        if (returnList.size() == 1) {
            return (RaxaMonitor) returnList.get(0);
        } else {
            throw new RuntimeException();
        }
    }

    @Override
    public void deleteAll() {
        // Loads the full list first, then passes each monitor to the inherited delete one entity
        // at a time.
        for(RaxaMonitor raxaMonitor : findAll()) {
            delete(raxaMonitor);
        }
    }

    @Override
    public List<RaxaMonitor> findRegisteredMonitorsOfAncestors(String dataObjectName) {
        Map params = new HashMap();
        params.put("object", dataObjectName);
        List<RaxaMonitor> registeredAncestors = new ArrayList<RaxaMonitor>();
        // Each row of the parent query is turned into a data object name with toString and looked
        // up as a Table-filtered TableVisibility monitor; e.g. parents A and B with two and zero
        // such monitors yield a list of two.
        for (Object obj : findByNamedQueryAndNamedParams("findDataObjectParent", params)) {
            List<RaxaMonitor> findByDataObject = findByDataObject(obj.toString());
            if (findByDataObject.size() != 0) {
                registeredAncestors.addAll(findByDataObject);
            }
        }
        return registeredAncestors;
    }

    @Override
    public List<RaxaMonitor> findByDataObject(String dataObjectName) {
        Map params = new HashMap();
        params.put("dataObjectName", dataObjectName);
        return findByNamedQueryAndNamedParams("findByDataObject", params);    
    }

    /**
     * Returns every monitor whose filter type is anything but Table, leaving out the DataMonitors
     * that run with their data source.
     */
    @Override
    public List<RaxaMonitor> findNonDataSourceMonitors() {
        Map params = new HashMap();
        // For example, a User-filtered monitor that is not a DataMonitor is returned, while any
        // monitor whose filterType is Table is dropped.
        params.put("filterType", FilterType.Table);
        return findByNamedQueryAndNamedParams("findNonDataSourceMonitors", params);
    }
}
