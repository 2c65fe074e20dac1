/*
 * Brings stored schema structure up to date as the structure-scan link of the discovery chain.
 * execute returns at once when MonitorDDL reports no scan is needed. Otherwise it pulls schema
 * changes in batches, marks objects as scanned and stamps the data source mapping with the run's
 * check time and the monitor's last change time. processDataItemInstance passes objects through
 * unchanged to the next link.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.Message;
import com.lorlelin.raxa.common.Properties;
import com.lorlelin.raxa.common.exception.DataSourceException;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.discovery.DataSourceStructureScanner;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.exception.ApplicationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.Resource;

import org.quartz.JobExecutionException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("dataSourceStructureScanner")
@Scope("prototype")
public class DataSourceStructureScannerImpl implements DataSourceStructureScanner {

	@Resource(name = "dataSourceAccountMappingDao")
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;

	private DataSourceAccountMapping dsm;

	private MonitorDDL mddl;
	private StreamingDiscoveryComponent nextStep;

	private ProgressMonitor progressMonitor;

	@Resource(name = "discoveryProperties")
	private Properties properties;

	private Timestamp startDate;

	@Override
	public void addStep(StreamingDiscoveryComponent step) {
		if (nextStep == null) {
			nextStep = step;
		} else {
			nextStep.addStep(step);
		}
	}

	private void clear() {
		dataSourceAccountMappingDao.clear();
	}

	@Override
	public void configure(ProgressMonitor progressMonitor, DataSourceAccountMapping dsm, MonitorDDL mddl, Timestamp startDate) {
		this.progressMonitor = progressMonitor;
		this.dsm = dsm;
		this.mddl = mddl;
		this.startDate = startDate;
		if (nextStep != null) {
			nextStep.configure(progressMonitor, dsm, mddl, startDate);
		}
	}

	@Override
	public void execute() throws ApplicationException {
		// Returning here also skips the date stamping, so lastCheckDate keeps its earlier value.
		if (!mddl.scanRequired()) { return; }

		// Passes this component with the structureScanBatchSize property value.
		mddl.getSchemaChanges(properties.getPropertyAsInt("structureScanBatchSize"), this);
		
		// Marks objects only after all changes have been fetched.
		mddl.markObjectsAsScanned();

		progressMonitor.setMessage(Message.get(Message.SAVING_SCHEMA));
		// The mapping is re-read by id rather than reusing the configured instance, and the fresh
		// instance replaces dsm from here on.
		dsm = dataSourceAccountMappingDao.findById(dsm.getId());
		// lastCheckDate gets the run's shared startDate, and lastChangeDate gets the monitor's
		// latest change timestamp.
		dsm.setLastCheckDate(startDate);
		dsm.setLastChangeDate(mddl.getLastChangeTimestamp());
		dataSourceAccountMappingDao.update(dsm);
		flushAndClear();
	}

	private void flushAndClear() {
		dataSourceAccountMappingDao.flushAndClear();
	}


	@Override
	public int getProgressSteps(MonitorDDL mddl) throws SQLException {
		// Progress is sized by the total DDL count across connections.
		return mddl.getDDLCountForAllConnections();
	}


	@Override
	public StreamingDiscoveryComponent nextStep() {
		return nextStep;
	}

	@Override
	public DataObject processDataItemInstance(DataObject dataObject) throws JobExecutionException {
		// Structure scanning does no per-object work, so objects are forwarded unchanged.
		return (nextStep == null ? dataObject : nextStep.processDataItemInstance(dataObject));
	}

	private void releaseConnection(Connection connection) {
		try {
			QueryManager.releaseConnection(connection);
		} catch (Exception e) {
			throw new DataSourceException(e);
		}
	}

	@Override
	public void close() {
 		if(nextStep!=null){
			nextStep.close();
		}
	}
}
