/*
 * Runs configured monitors by dispatching each one, according to its monitor type, to one of five
 * injected MonitorService beans. As a DiscoveryComponent it must be configured with a data source
 * mapping before execute, which reloads that mapping and runs the monitors attached to it.
 * runNonDataSourceRelatedMonitors instead runs the monitors the DAO reports as having no data
 * source. Both entry points do nothing unless the monitoring module is licensed. progressSteps is
 * instance state that counts the monitors still to run in the current data source pass.
 */
package com.lorlelin.raxa.monitoring;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.discovery.DiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;
import com.lorlelin.raxa.monitoring.model.DataMonitor;
import com.lorlelin.raxa.monitoring.model.MonitorType;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;
import com.lorlelin.raxa.monitoring.monitortype.MonitorWorker;
import com.lorlelin.raxa.monitoring.monitortype.Monitorable;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MonitorFacade implements DiscoveryComponent {

	private static final Logger logger = LoggingService.getLogger(MonitorFacade.class);
	/**
	 * Holds the remaining monitor count for the current pass; it is set to the monitor total at
	 * the start and decremented after each monitor finishes.
	 */
	private int progressSteps = 0;
	@Resource(name = "raxaMonitorDao")
	private RaxaMonitorDao raxaMonitorDao;
	@Resource(name = "objectVisibilityMonitorService")
	MonitorService objectVisibilityMonitorService;
	@Resource(name = "userCreationMonitorService")
	MonitorService userCreationMonitorService;
	@Resource(name = "objectCreationMonitorService")
	MonitorService objectCreationMonitorService;
	@Resource(name = "grantPrivilegeMonitorService")
	MonitorService grantPrivilegeMonitorService;
	@Resource(name = "userPasswordMonitorService")
	MonitorService userPasswordMonitorService;
	@Resource
	private LicenseManager licenseManager;

	public MonitorFacade() {
	}

	/**
	 * These fields are populated by configure, and execute reads dsm, so configure must be called
	 * first.
	 */
	private ProgressMonitor progressMonitor;
	private DataSourceAccountMapping dsm;
	private MonitorDDL mddl;
	private Timestamp startDate;

	@Override
	public void configure(ProgressMonitor progressMonitor, DataSourceAccountMapping dsm, MonitorDDL mddl, Timestamp startDate) {
		this.progressMonitor = progressMonitor;
		this.dsm = dsm;
		this.mddl = mddl;
		this.startDate = startDate;
	}

	@Override
	public void execute() throws ApplicationException {
		// Reloads the mapping by its runtime class and id so that execute works on a persisted
		// instance; a null dsm, left by a missing configure call, fails here.
		dsm = (DataSourceAccountMapping) raxaMonitorDao.findById(dsm.getClass(), dsm.getId());
		this.runDataSourceRelatedMonitors(dsm);
	}

	@Override
	public int getProgressSteps(MonitorDDL mddl) throws SQLException {
		// Ignores the mddl argument and reports the count left by the current or last pass; with
		// four monitors, for example, it returns 3 after one of them has run.
		return progressSteps;
	}

	private void logFine(RaxaMonitor raxaMonitor) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("Running ").append(raxaMonitor).toString());
		}
	}

	@Transactional
	public void runDataSourceRelatedMonitors(DataSourceAccountMapping dataSourceAccountMapping) throws ApplicationException {
		if (licenseManager.isModuleLicensed(LicenseManager.RaxaModule.MONITORING)) {
			// Re-attach the data source mapping to the session and get all its monitors
			dataSourceAccountMapping = (DataSourceAccountMapping) raxaMonitorDao.findById(dataSourceAccountMapping.getClass(), dataSourceAccountMapping.getId());

			Set<DataMonitor> monList = dataSourceAccountMapping.getDataMonitors();
			List<Monitorable> monitorables = new ArrayList<Monitorable>();
			// If a monitor throws, the loop stops and the exception propagates, leaving
			// progressSteps at the number of monitors not yet finished.
			progressSteps = monList.size();
			for (DataMonitor raxaMonitor : monList) {
				logger.fine(new StringBuilder("Running monitor:").append(raxaMonitor).toString());
				runRaxaMonitorByCase(raxaMonitor);
				progressSteps--;
			}
		}
	}

	private void runMonitorsConcurrently(List<Monitorable> monitorables) {
		CountDownLatch countDownLatchStart = new CountDownLatch(1);
		CountDownLatch countDownLatchStop = new CountDownLatch(monitorables.size());
		for (Monitorable monitorable : monitorables) {
			new Thread(new MonitorWorker(countDownLatchStart, countDownLatchStop, monitorable)).start();
		}
	}

	@Transactional
	public void runNonDataSourceRelatedMonitors() throws ApplicationException {
		if (licenseManager.isModuleLicensed(LicenseManager.RaxaModule.MONITORING)) {
			// Unlike the data source pass, this loop does not update progressSteps.
			List<RaxaMonitor> raxaMonitors = raxaMonitorDao.findNonDataSourceMonitors();
			for (RaxaMonitor raxaMonitor : raxaMonitors) {
				logger.fine(new StringBuilder("Running monitor:").append(raxaMonitor).toString());
				runRaxaMonitorByCase(raxaMonitor);
			}
		}
	}

	/**
	 * Runs the monitor by cases
	 *
	 * @param raxaMonitor
	 * @throws ApplicationException
	 */
	private void runRaxaMonitorByCase(RaxaMonitor raxaMonitor) throws ApplicationException {
		MonitorType monitorType = raxaMonitor.getMonitorType();
		// Each supported type maps to exactly one service. Any other type, including one added to
		// MonitorType without a case here, raises an ApplicationException naming the monitor, and
		// a null type throws a NullPointerException at the switch.
		switch (monitorType) {
			case TableVisibility:
				objectVisibilityMonitorService.runMonitor(raxaMonitor);
				break;
			case ObjectCreation:
				objectCreationMonitorService.runMonitor(raxaMonitor);
				break;
			case UserPassword:
				userPasswordMonitorService.runMonitor(raxaMonitor);
				break;
			case UserCreation:
				userCreationMonitorService.runMonitor(raxaMonitor);
				break;
			case PrivilegeGrant:
				grantPrivilegeMonitorService.runMonitor(raxaMonitor);
				break;
			default:
				throw new ApplicationException(new StringBuilder("Unknown monitor type : ").append(raxaMonitor).toString());
		}
	}

}
