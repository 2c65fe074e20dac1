/*
 * Marker DAO type for monitoring events, adding nothing beyond GenericDao's inherited operations.
 */
package com.lorlelin.raxa.monitoring.dao;

import com.lorlelin.raxa.common.dao.GenericDao;

public interface MonitoringEventDao extends GenericDao {
}
