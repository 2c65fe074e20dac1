/*
 * Runs a discovery task and seeds default reference data at startup. scanDataSource checks the
 * license and builds a chain of prototype components in a fixed order from the task's flags. It
 * then configures the monitor and the chain, executes the head, closes the chain and marks the
 * task complete, always closing the monitor. init fills default classifications and a default
 * pattern collection in its own transaction when they are absent.
 */
package com.lorlelin.raxa.discovery.impl;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.DiscoveryService;
import com.lorlelin.raxa.discovery.StreamingDiscoveryComponent;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.controller.MonitorFactory;
import com.lorlelin.raxa.discovery.controller.scanner.PatternManager;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.dao.ClassificationDao;
import com.lorlelin.raxa.discovery.model.dao.PatternCollectionDao;
import com.lorlelin.raxa.discovery.task.DiscoveryTask;
import com.lorlelin.raxa.exception.ApplicationException;
import com.lorlelin.raxa.monitoring.MonitorFacade;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@Service("discoveryService")
public class DiscoveryServiceImpl implements DiscoveryService,ApplicationContextAware {

	private static final Logger logger = LoggingService.getLogger(DiscoveryService.class);

	/**
	 * Bean names passed to getBean when building the chain.
	 */
	private static final String SECURITY_ANALYZER = "securityAnalyzer";

	private static final String DATA_SOURCE_ANALYZER = "dataSourceAnalyzer";
	private static final String DATA_SOURCE_SIZE_SCANNER = "dataSourceSizeScanner";
	private static final String DATA_SOURCE_STRUCTURE_SCANNER = "dataSourceStructureScanner";
	private static final String DISCOVER_DELTA_MONITOR = "discoverDeltaMonitor";

	private ApplicationContext applicationContext;

	@Resource(name = "classificationDao")
	private ClassificationDao classificationDao;

	@Resource(name = "dataSourceAccountMappingDao")
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;

	@Resource(name = "licenseManager")
	private LicenseManager licenseManager;

	@Resource(name = "patternCollectionDao")
	private PatternCollectionDao patternCollectionDao;

	@Resource(name = "patternBuilder")
	private PatternManager patternManager;

	@Resource(name = "txManager")
	private PlatformTransactionManager txManager;
	
	@Resource
	private MonitorFacade monitorFacade;

	/**
	 * Fetches a fresh bean on each call. With an empty chain that bean becomes the head. If a
	 * component of the same runtime class is already linked, the chain is returned unchanged and
	 * the new bean is dropped; otherwise it is appended at the tail. For example, structure then
	 * size gives structure, size.
	 */
	private StreamingDiscoveryComponent addStep(StreamingDiscoveryComponent step, String bean) {
		StreamingDiscoveryComponent nextStep = (StreamingDiscoveryComponent) applicationContext.getBean(bean);
		if (step != null) {
			StreamingDiscoveryComponent tmp = step;
			while (tmp != null) {
				if (tmp.getClass().equals(nextStep.getClass())) { return step; }
				tmp = tmp.nextStep();
			}
			step.addStep(nextStep);
			return step;
		}
		return nextStep;
	}

	
	@PostConstruct
	public void init() {

		TransactionTemplate transactionTemplate = new TransactionTemplate(txManager);
		// REQUIRES_NEW makes the seeding commit in its own transaction, apart from any transaction
		// in progress.
		transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			public void doInTransactionWithoutResult(TransactionStatus status) {
				try {
					// Seeds only when no classification exists at all; an existing set is never
					// topped up from the file.
					if (classificationDao.getAll().size() == 0) {
						Document node = XMLHelper.readXMLFromStream(getClass().getResourceAsStream("/defaultClassifications.xml"));

						NodeList nList = node.getElementsByTagName("classification");

						for (int i = 0; i < nList.getLength(); i++) {

							String name = XMLHelper.getAttributeAsString(nList.item(i).getAttributes(), "name", null);
							// A missing name yields null and a missing rank yields 0.
							int rank = XMLHelper.getAttributeAsInt(nList.item(i).getAttributes(), "rank", 0);

							Classification cls = new Classification(name, rank);
							classificationDao.save(cls);
						}
					}
					if (patternCollectionDao.findDefault() == null) {
						// Pattern loading failures are only logged, so a bad default pattern file
						// does not stop startup.
						try {
							patternManager.addPatternsFromXML(XMLHelper.readXMLFromStream(getClass().getResourceAsStream("/defaultPatternCollection.xml")));
						} catch (Exception e) {
							LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
						}

					}
				} catch (Exception e) {
					LoggingService.log(logger, Level.SEVERE, e.getMessage(), e);
					// Other failures are rethrown unchecked, so TransactionTemplate rolls back the
					// seeding and bean initialization fails.
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public void scanDataSource(DiscoveryTask discoveryTask, ProgressMonitor progressMonitor) throws ApplicationException {

		// One timestamp is taken per run and handed to the monitor and every link, so all of them
		// record the same start time.
		Timestamp startDate = new Timestamp(System.currentTimeMillis());

		// The license check comes before any lookup, so an unlicensed call touches no data.
		if (!licenseManager.isModuleLicensed(LicenseManager.RaxaModule.DISCOVERY)) { throw new ApplicationException("Discovery module not licensed, contact support to obtain a license"); }

		DataSourceAccountMapping dsm = dataSourceAccountMappingDao.findById(discoveryTask.getDataSourceAccountMapping().getId());

		// Created before the try, so the finally closes it on every path after creation.
		MonitorDDL mDDL = MonitorFactory.newInstance(applicationContext, dsm);
		try {

			StreamingDiscoveryComponent step = null;

			// The order of these checks fixes the chain order (structure, size, analyzer,
			// security) because addStep appends at the tail.
			if (discoveryTask.structureScan()) {
				step = addStep(step, DATA_SOURCE_STRUCTURE_SCANNER);
			}

			if (discoveryTask.sizeScan()) {
				step = addStep(step, DATA_SOURCE_SIZE_SCANNER);

			}

			if (discoveryTask.classifySource()) {
				step = addStep(step, DATA_SOURCE_ANALYZER);
			}

			if (discoveryTask.securityScan()) {
				step = addStep(step, SECURITY_ANALYZER);
			}
			
			// With no flag set there is nothing to run; the finally still closes the monitor.
			if (step == null) { throw new ApplicationException("No discovery step is enabled for this task"); }

			// The monitor receives the chain head before the chain itself is configured.
			mDDL.configure(progressMonitor, startDate, step);

			// Configuring the head cascades the same context to every link.
			step.configure(progressMonitor, dsm, mDDL, startDate);

			// Only the head's execute is called here; close then cascades through the chain, and
			// complete is reached only if nothing threw.
			step.execute();
			step.close();
			discoveryTask.complete();
		}
		finally{
			mDDL.close();
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) {
		applicationContext = ctx;
	}
}
