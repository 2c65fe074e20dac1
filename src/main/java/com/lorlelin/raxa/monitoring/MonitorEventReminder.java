package com.lorlelin.raxa.monitoring;

import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;

/**
 * Monitor event reminder is a scheduled job for reminding users. Notifies if user hasn't responded to the alert.
 */
public interface MonitorEventReminder {
	/**
	 * Setter and getter let the monitor DAO be injected into an implementation.
	 */
	public void setRaxaMonitorDao(RaxaMonitorDao raxaMonitorDao);

	public RaxaMonitorDao getRaxaMonitorDao();
}
