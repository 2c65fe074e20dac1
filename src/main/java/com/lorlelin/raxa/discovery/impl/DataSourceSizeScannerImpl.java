/*
 * Gathers storage sizes for a data source's objects as a link in the streaming discovery chain.
 * execute walks every schema under the mapped data source and has MonitorDDL fetch object sizes in
 * batches, flushing persistence state between batches. processDataItemInstance sizes one object in
 * streaming mode and forwards it. configure must run first, since execute and
 * processDataItemInstance read the mapping and monitor it stores.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.Properties;
import com.lorlelin.raxa.common.exception.DataSourceException;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.ConnectionFactory;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.discovery.DataSourceSizeScanner;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.annotation.Resource;

import org.quartz.JobExecutionException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("dataSourceSizeScanner")
@Scope("prototype")
public class DataSourceSizeScannerImpl implements DataSourceSizeScanner {

	@Resource(name = "dataSourceAccountMappingDao")
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;

	private DataSourceAccountMapping dsm;

	private MonitorDDL mDDL;
	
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

	@Override
	public void configure(ProgressMonitor progressMonitor, DataSourceAccountMapping dsm, MonitorDDL mddl, Timestamp startDate) {
		this.progressMonitor = progressMonitor;
		this.dsm = dsm;
		this.mDDL = mddl;
		this.startDate = startDate;
		if (nextStep != null) {
			nextStep.configure(progressMonitor, dsm, mddl, startDate);
		}
	}

	@Override
	public void execute() {
		try {
			// Opens one connection for the whole walk; the inner finally releases it even when
			// batching fails.
			DataItemInstance dataSource = dataSourceAccountMappingDao.findById(dsm.getId()).getDataSource();
			Connection connection = ConnectionFactory.newInstance(dsm).getConnection();
			try {
				for (DataItemInstance schema : dataSource.getChildren()) {
					// Each child is reloaded by id as a Schema, and the reloaded instance's
					// children are iterated.
					schema = dataSourceAccountMappingDao.findById(Schema.class, schema.getId());
					
					Iterator<DataItemInstance> it = schema.getChildren().iterator();
					
					//keeps going until there are no more items to fetch size for
					while (mDDL.getObjectSizes(it, properties.getPropertyAsInt("sizeScanBatchSize"), this)) {
 						progressMonitor.setMessage("Saving...");
						// A flush after every batch writes changes out per batch instead of
						// holding them all until the end.
						flushAndClear();
					}
					// Covers whatever the final getObjectSizes call produced, which the loop body
					// does not flush.
					flushAndClear();
				}
			} finally {
				releaseConnection(connection);
			}
		} catch (Exception e) {
			// Every failure, including one raised while releasing the connection, surfaces as a
			// DataSourceException.
			throw new DataSourceException(e);
		}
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
		// Streaming mode: sizes just this object, then hands it on.
		mDDL.getObjectSizes(dataObject);
		return (nextStep == null ? dataObject : nextStep.processDataItemInstance(dataObject));
	}

	/**
	 * Turns any failure from QueryManager into an unchecked DataSourceException.
	 */
	private void releaseConnection(Connection connection) {
		try {
			QueryManager.releaseConnection(connection);
		} catch (Exception e) {
			throw new DataSourceException(e);
		}
	}
	
	@Override
	public void close() {
 		// No resources of its own are kept between calls, so closing only cascades down the chain.
 		if(nextStep!=null){
			nextStep.close();
		}
	}

}
