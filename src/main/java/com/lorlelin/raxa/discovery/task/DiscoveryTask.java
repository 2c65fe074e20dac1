/*
 * Runs one discovery scan as a Quartz job, then runs the data-source-related and the other
 * monitors. Both services are read from the merged job data map at execution time. The scan type
 * in the DiscoveryTaskDefinition is exposed through flag methods, and COMPLETE turns on every
 * flag. updateStatus reports no change while the task is paused or once progress equals scale.
 */
package com.lorlelin.raxa.discovery.task;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.Task;
import com.lorlelin.raxa.discovery.DiscoveryService;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition.Type;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorFacade;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DiscoveryTask extends Task {

	private DiscoveryService discoveryService;

	private MonitorFacade monitorFacade;

	public boolean classifySource() {
		if (getScanType() == Type.COMPLETE || getScanType() == Type.CLASSIFICATION) {
			return true;
		}
		return false;
	}

	public DataSourceAccountMapping getDataSourceAccountMapping() {
		return ((DiscoveryTaskDefinition) getTaskDefinition()).getDataSourceAccountMapping();
	}

	public DiscoveryService getDiscoveryService() {
		return discoveryService;
	}

	public MonitorFacade getMonitorFacade() {
		return monitorFacade;
	}

	public Type getScanType() {
		return ((DiscoveryTaskDefinition) getTaskDefinition()).getScanType();
	}

	/**
	 * Monitors run only if scanDataSource returns without an ApplicationException. Such an
	 * exception becomes a JobExecutionException; runtime exceptions pass through unchanged.
	 */
	@Override
	protected void internalExecute(JobExecutionContext context) throws JobExecutionException {
		// Both services come from the job detail's map (discoveryTaskDetail or the on-demand
		// discoveryTask bean).
		setDiscoveryService((DiscoveryService) context.getMergedJobDataMap().get("discoveryService"));
		setMonitorFacade((MonitorFacade) context.getMergedJobDataMap().get("monitorFacade"));

		try {
			discoveryService.scanDataSource(this, this);

			monitorFacade.runDataSourceRelatedMonitors(getDataSourceAccountMapping());
			monitorFacade.runNonDataSourceRelatedMonitors();
		} catch (ApplicationException e) {
			throw new JobExecutionException(e);
		}
	}

	public boolean runMonitoring() {
		if (getScanType() == Type.COMPLETE || getScanType() == Type.MONITORING) {

			return true;
		}
		return false;
	}

	public boolean securityScan() {
		if (getScanType() == Type.COMPLETE || getScanType() == Type.SECURITY) {
			return true;
		}
		return false;
	}

	public void setDiscoveryService(DiscoveryService pDiscoveryService) {
		discoveryService = pDiscoveryService;
	}

	public void setMonitorFacade(MonitorFacade pMonitorFacade) {
		monitorFacade = pMonitorFacade;
	}

	/**
	 * Structure is included here, so sizeScan is true whenever structureScan is.
	 */
	public boolean sizeScan() {
		if (getScanType() == Type.COMPLETE || getScanType() == Type.Structure || getScanType() == Type.SIZE) {
			return true;
		}
		return false;
	}

	public boolean structureScan() {
		if (getScanType() == Type.COMPLETE || getScanType() == Type.Structure) {
			return true;
		}
		return false;
	}

	/**
	 * Paused or finished tasks report no change; otherwise changed(pEpoch) decides.
	 */
	@Override
	public boolean updateStatus(long pEpoch) throws Exception {
		if (getPaused()) {
			return false;
		} else if (getProgress() == getScale()) {
			return false;
		} else {
			return changed(pEpoch);
		}

	}
}
