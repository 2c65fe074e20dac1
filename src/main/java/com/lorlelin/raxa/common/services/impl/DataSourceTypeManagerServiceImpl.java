/*
 * Keeps the stored data source types in step with the driver list bundled as databaseDrivers.xml
 * on the classpath. After injection, init runs findDataSourceTypes in a new transaction. That
 * method loads the supported driver entries into driverReferences, keyed by name. It marks the
 * entries that already have a stored JDBC type, and saves a new type for each remaining driver
 * whose class loads. getDataSourceTypes reads the stored types and filters the JDBC ones through
 * driverReferences, so it relies on init having run first.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.model.exception.DataSourceTypeException;
import com.lorlelin.raxa.common.services.DBDriverDefinition;
import com.lorlelin.raxa.common.services.DataSourceTypeManagerService;
import com.lorlelin.raxa.common.services.JDBCTypeMap;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.common.util.db.JDBCHelper;
import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.JDBCDataSourceType;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Service("dataSourceTypeManagerService")
public class DataSourceTypeManagerServiceImpl implements DataSourceTypeManagerService,ApplicationContextAware {

	private static Logger logger = LoggingService.getLogger(DataSourceTypeManagerService.class);
		

	private ApplicationContext applicationContext;
	@Resource(name = "dataSourceTypeDao")
	private DataSourceTypeDao dataSourceTypeDao;
	/**
	 * Parsed driver document, replaced each time findDataSourceTypes reads the resource.
	 */
	private Document dbDrivers;


	/**
	 * Driver definitions keyed by their XML name, holding only entries marked supported; stays
	 * null until findDataSourceTypes has parsed the XML.
	 */
	private Map<String, DBDriverDefinition> driverReferences;
	@Resource(name = "txManager")
	private PlatformTransactionManager txManager;

    private void findDataSourceTypes() {
		try {
			
			this.dbDrivers=XMLHelper.readXMLFromStream(this.getClass().getResourceAsStream("/databaseDrivers.xml"));
			
			NodeList nodeList = dbDrivers.getElementsByTagName("driver");

			// A fresh map replaces any earlier one, so definitions from a previous run are
			// dropped.
			this.driverReferences = Collections.synchronizedMap(new HashMap<String, DBDriverDefinition>());
			//load driver definitions into references
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// An entry without a supported attribute counts as false and is skipped.
				Boolean supported = XMLHelper.getAttributeAsBoolean(node.getAttributes(), "supported", false);
				if (supported) {
					DBDriverDefinition def = new DBDriverDefinition(node);
					// If two supported entries share a name, the later one replaces the earlier.
					this.driverReferences.put(def.getName(), def);
				}
			}
		
			List<DataSourceType> res = this.getDataSourceTypeDao().getAll();
			for (DataSourceType dataSourceType : res) {
				if (dataSourceType instanceof JDBCDataSourceType) {
					try {
						// Stored types are matched to definitions by name only.
						DBDriverDefinition def = driverReferences.get((dataSourceType.getName()));

						if (def != null) {
							// Exists is set before the driver class is loaded. If loading fails,
							// the definition stays existing but unavailable, and the second loop
							// will not create another stored type for it.
							def.setExists(true);

							Class.forName(((JDBCDataSourceType) dataSourceType).getDriverClass());
							def.setAvailable(true);
						}

					} catch (Exception e) {

					}
				}
				
				}
			// Second pass: each definition not matched to a stored type gets a new
			// JDBCDataSourceType built from a fresh driver instance. A failure leaves the
			// definition neither existing nor available, so nothing is stored for it.
			for (DBDriverDefinition driverDef : this.driverReferences.values()) {

				try {
					if (!driverDef.isExists()) {
						Class driverClass = Class.forName(driverDef.getClassName());
						JDBCDataSourceType ds = new JDBCDataSourceType((Driver) driverClass.newInstance());
						ds.setName(driverDef.getName());
						ds.setExampleURL(driverDef.getExampleURL());
						this.getDataSourceTypeDao().save(ds);
						driverDef.setExists(true);
						driverDef.setAvailable(true);
					}
				} catch (Exception e) {

				}

			}

			
		} catch (Exception e) {
			// Reached when the XML or the DAO read fails; the remaining steps are skipped.
			logger.severe(e.getMessage());
			e.printStackTrace();
		}

	}

	public ApplicationContext getApplicationContext() {

		return this.applicationContext;

	}

	@Override
	public DataSourceTypeDao getDataSourceTypeDao() {
		return dataSourceTypeDao;
	}

	
	@Override
	public Map<Integer, JDBCTypeMap> getDataSourceTypeMap(Class driver) {
		try {
			return JDBCHelper.getDataTypeMap(driver);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<DataSourceType> getDataSourceTypes() {
		List<DataSourceType> res = new ArrayList<DataSourceType>();

		for (DataSourceType ds : this.getDataSourceTypeDao().getAll()) {
			try {
				ds.getName();

				if (ds instanceof JDBCDataSourceType) {
					DBDriverDefinition def = driverReferences.get(ds.getName());
					if (def == null) {
						logger.severe("Unsupported driver has been registered, contact support: " + ds.getName());
						continue;
					}

					((JDBCDataSourceType) ds).setExampleURL(def.getExampleURL());
					if (def.isAvailable()) {
						res.add(ds);
					}
				} else {
					res.add(ds);
				}
			} catch (DataSourceTypeException e) {
				logger.warning(e.getMessage());
			}
		}

		return res;
	}

	/**
	 * PROPAGATION_REQUIRES_NEW gives the saves their own transaction, committed apart from any
	 * caller's. Rethrowing as RuntimeException makes the template roll it back and fails bean
	 * initialization.
	 */
	@PostConstruct
	public void init() {
		 
		TransactionTemplate transactionTemplate=new TransactionTemplate(this.txManager);
		transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
		public void doInTransactionWithoutResult(TransactionStatus status) {
		try {
			DataSourceTypeManagerServiceImpl.this.findDataSourceTypes();

		} catch (Exception e) {
			LoggingService.log(DataSourceTypeManagerServiceImpl.logger, Level.SEVERE, e.getMessage(), e);
			throw new RuntimeException(e);
		}
		}
		});
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;

	}

	@Override
	public void setDataSourceTypeDao(DataSourceTypeDao dao) {
		this.dataSourceTypeDao = dao;
	}

}
