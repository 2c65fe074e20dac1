/*
 * Scores data objects for sensitivity as one link in a chain of streaming discovery components.
 * configure stores the run context, builds a DataObjectClassifier, resolves the default pattern
 * collection and then passes the same context down the chain. processDataItemInstance scores one
 * object and hands it to the next link, while execute scores a whole data source in batches. close
 * releases the classifier and then the rest of the chain, so configure must run before
 * processDataItemInstance or close.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.Properties;
import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.exception.PatternCollectionException;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceDao;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.discovery.DataSourceAnalyzer;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.model.PatternCollection;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;
import com.lorlelin.raxa.discovery.scanner.view.DataObjectClassifier;
import com.lorlelin.raxa.discovery.scanner.view.DataSourceClassifier;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Resource;

import org.quartz.JobExecutionException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope means each getBean call yields a fresh instance, so the per-run fields below are
 * not shared between discovery runs.
 */
@Service("dataSourceAnalyzer")
@Scope("prototype")
public class DataSourceAnalyzerImpl implements DataSourceAnalyzer {

	@Resource(name = "dataSourceAccountMappingDao")
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;
	@Resource(name = "dataSourceDao")
	private DataSourceDao dataSourceDao;

	/**
	 * Run context fields stay null until configure assigns them.
	 */
	private DataSourceAccountMapping dsm;
	@Resource(name = "genericDao")
	private GenericDao genericDao;
	private MonitorDDL mddl;
	private StreamingDiscoveryComponent nextStep;
	@Resource(name = "patternCollectionDao")
	private PatternCollectionDao patternCollectionDao;
	private ProgressMonitor progressMonitor;
	@Resource(name = "discoveryProperties")
	private Properties properties;
	private Timestamp startDate;
	private DataObjectClassifier view;
	private PatternCollection pc;

	
	/**
	 * Appends to the tail of the chain: the first step becomes the successor, and later ones are
	 * delegated down, so A.addStep(B) then A.addStep(C) gives A, B, C.
	 */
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
		this.mddl = mddl;
		this.startDate = startDate;
		// Built once per configure and reused for every object; close calls view.close, so close
		// before configure fails with a NullPointerException.
		this.view = new DataObjectClassifier(mddl.getMetricTypeSvc(), genericDao, startDate, mddl);
		// Resolved here once so per-object scoring does not query for the collection; throws
		// PatternCollectionException when none is loaded.
		pc = getDefaultSecurityPatternCollection();
		if (nextStep != null) {
			nextStep.configure(progressMonitor, dsm, mddl, startDate);
		}
	}

		
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void execute() {
		// The mapping is re-read by id, and its data source's "sensitivity" score metric is
		// expired as of this run's startDate before scoring begins.
		DataSource dataSource = dataSourceAccountMappingDao.findById(dsm.getId()).getDataSource();
		dataSourceDao.expireScoreMetricByType(dataSource, "sensitivity", startDate);
		// The data source is loaded again by id after the expiry call instead of reusing the
		// earlier instance.
		dataSource = dataSourceDao.findById(dataSource.getId());

		// The batch size comes from the analyzeScanBatchSize property; the classifier reports
		// progress through the run's monitor.
		DataSourceClassifier dsv = new DataSourceClassifier(dataSource, mddl.getMetricTypeSvc(), genericDao, startDate, properties.getPropertyAsInt("analyzeScanBatchSize"), mddl);
		dsv.setProgressMonitor(progressMonitor);
		dsv.scoreObjectSensitivity(getDefaultSecurityPatternCollection());
		genericDao.flushAndClear();
	}

	/**
	 * Prefers the collection flagged as default; otherwise the first one from getAll is flagged
	 * and saved, so later calls find it through findDefault. An empty store raises
	 * PatternCollectionException.
	 */
	public PatternCollection getDefaultSecurityPatternCollection() {
		PatternCollection pc = patternCollectionDao.findDefault();
		if (pc == null) {
			List<PatternCollection> ls = patternCollectionDao.getAll();
			if (ls.size() == 0) { throw new PatternCollectionException("No pattern collections loaded"); }
			pc = ls.get(0);
			pc.setDefault(true);
			patternCollectionDao.update(pc);
		}
		return pc;
	}
	/**
	 * Progress is sized by the largest DDL count across connections.
	 */
	@Override
	public int getProgressSteps(MonitorDDL mddl) throws SQLException {
		return mddl.getMaxDDLCountForAllConnections();
	}

	@Override
	public StreamingDiscoveryComponent nextStep() {
		return nextStep;
	}

	/**
	 * The returned object is whatever the last link returns, or dataObject itself when this is the
	 * tail.
	 */
	@Override
	public DataObject processDataItemInstance(DataObject dataObject) throws JobExecutionException {
		view.setObject(dataObject);
		view.scoreObjectSensitivity(pc);
		return (nextStep == null ? dataObject : nextStep.processDataItemInstance(dataObject));
	}
	
	private void aggregateDataObjectScores() {
	}
	
	@Override
	public void close() {
		view.close();
 		if(nextStep!=null){
			nextStep.close();
		}
	}
}
