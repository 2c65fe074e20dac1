/*
 * Spring repository bean named monitoringEventDao that carries out MonitoringEventDao wholly
 * through GenericDaoImpl's inherited operations and adds only a per-class logger.
 */
package com.lorlelin.raxa.monitoring.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.monitoring.dao.MonitoringEventDao;

import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

@Repository("monitoringEventDao")
public class MonitoringEventDaoImpl extends GenericDaoImpl implements MonitoringEventDao {
    private final Logger logger = LoggingService.getLogger(MonitoringEventDaoImpl.class);
}
