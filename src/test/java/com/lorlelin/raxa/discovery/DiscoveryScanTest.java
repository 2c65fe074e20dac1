/*
 * Runs discovery scans against a warehouse built through a JDBC driver and checks what the scans
 * store. createWarehouse fills the database, and addDataSource stores a mapping of the matching
 * data source type with a discovery account. scan chains the named step beans behind a monitor and
 * runs them in one transaction. read and the assert helpers then inspect the stored objects,
 * metrics, scores and grants in a fresh transaction. Each test passes its own host and mapping
 * name. The scheduling tests wait for the scheduler bootstrap and follow jobs through the events
 * they leave.
 */
package com.lorlelin.raxa.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.DatabaseObjectType;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.ScoreMetric;
import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.schema.security.AccessPrivilege;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.common.model.task.ProgressMonitor;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.services.SchedulerManagerService;
import com.lorlelin.raxa.discovery.controller.MonitorDDL;
import com.lorlelin.raxa.discovery.controller.MonitorFactory;
import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition.Type;
import com.lorlelin.raxa.discovery.model.JDBCDataSourceType;
import com.lorlelin.raxa.discovery.model.QueryType;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;
import com.lorlelin.raxa.discovery.task.DiscoveryTaskJobDetailBean;
import com.lorlelin.raxa.test.StdOutProgressMonitor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Scans of a Teradata data source (the stand-in driver) through the monitor and the step beans,
 * chained as DiscoveryService.scanDataSource chains them after its licence check.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class DiscoveryScanTest {

	@Resource
	private ApplicationContext applicationContext;
	@Resource
	private PlatformTransactionManager txManager;
	@Resource
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;
	@Resource
	private DataSourceTypeDao dataSourceTypeDao;
	@Resource
	private GenericDao genericDao;
	@Resource
	private DiscoveryService discoveryService;
	@Resource
	private SchedulerManagerService schedulerManagerService;
	@Resource
	private EventDao eventDao;
	@Resource
	private TaskDefinitionDao taskDefinitionDao;

	/** Two schemas, tables, a view, e-mail and SSN values, a user and a role with grants. */
	public static void createWarehouse(String host) throws Exception {
		// Loading the driver class registers it with DriverManager, so the URL below can be
		// resolved.
		Class.forName("com.ncr.teradata.TeraDriver");
		// The host is the only part of the URL that varies. Later connections in a test use the
		// same URL to change the same data between scans.
		Connection c = DriverManager.getConnection("jdbc:teradata://" + host + "/HR", "DBC", "dbc");
		Statement s = c.createStatement();
		// The statements run in order: schemas before their tables, the table before the view and
		// grants that use it, and the role before it is granted to the user.
		for (String sql : new String[] { "CREATE SCHEMA HR", "CREATE SCHEMA SALES",
				"CREATE TABLE HR.EMPLOYEE (ID INT PRIMARY KEY, FIRST_NAME VARCHAR(40), EMAIL VARCHAR(80), SSN CHAR(11))",
				"INSERT INTO HR.EMPLOYEE VALUES (1, 'Ann', 'ann@example.com', '123-45-6789'), (2, 'Bob', 'bob@example.com', '987-65-4321')",
				"CREATE VIEW HR.EMP_CONTACT AS SELECT FIRST_NAME, EMAIL FROM HR.EMPLOYEE",
				"CREATE TABLE SALES.ORDERS (ID INT, AMOUNT DECIMAL(10,2))", "INSERT INTO SALES.ORDERS VALUES (1, 10.5)",
				"CREATE USER ALICE PASSWORD 'alice'", "CREATE ROLE CLERK", "GRANT SELECT ON HR.EMPLOYEE TO ALICE",
				"GRANT SELECT ON SALES.ORDERS TO CLERK", "GRANT CLERK TO ALICE" }) {
			s.execute(sql);
		}
		c.close();
	}

	/** A mapping of the Teradata type, with DBC as its discovery account. */
	public static Integer addDataSource(final PlatformTransactionManager txManager, final DataSourceTypeDao dataSourceTypeDao,
			final DataSourceAccountMappingDao dataSourceAccountMappingDao, final String name, final String host) {
		// Everything is stored in one transaction, which returns the mapping's generated id.
		return new TransactionTemplate(txManager).execute(new TransactionCallback<Integer>() {
			public Integer doInTransaction(TransactionStatus status) {
				// The data source type is chosen by its JDBC driver class. If more than one
				// matches, the last one wins.
				DataSourceType teradata = null;
				for (DataSourceType t : dataSourceTypeDao.getAll())
					if (t instanceof JDBCDataSourceType && "com.ncr.teradata.TeraDriver".equals(((JDBCDataSourceType) t).getDriverClass()))
						teradata = t;
				DataSourceAccountMapping dsm = new DataSourceAccountMapping(teradata, name, "jdbc:teradata://" + host + "/HR");
				// An account with this name stored by an earlier call is reused, so repeated calls
				// across tests share one account row. Otherwise a new account is created.
				List<?> known = dataSourceAccountMappingDao.executeQuery("select u from USER_ACCOUNT u where u.name = 'DBC'", null);
				UserAccount dbc = known.isEmpty() ? new UserAccount("DBC", new Timestamp(0)) : (UserAccount) known.get(0);
				// The account is saved before the link refers to it.
				dataSourceAccountMappingDao.save((Object) dbc);
				UserAccountLink link = new UserAccountLink(dsm, dbc, "dbc");
				// Flagging the link as the discovery account makes it the account the scans
				// connect with.
				link.setAsDiscoveryAccount(true);
				dsm.addUserAccountLink(link);
				// The mapping is saved after its link is added, so the link is stored with it and
				// the id below is set.
				dataSourceAccountMappingDao.save(dsm);
				return dsm.getId();
			}
		});
	}

	private void scan(Integer dsmId, String... steps) {
		scan(applicationContext, dsmId, steps);
	}

	/** Scans the mapping with the steps named, chained in that order. */
	public static void scan(final ApplicationContext applicationContext, final Integer dsmId, final String... steps) {
		// The transaction manager is taken from the context, so this static form works without the
		// test's injected fields.
		new TransactionTemplate(applicationContext.getBean(PlatformTransactionManager.class)).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// The mapping is loaded inside the scan's transaction, so the monitor and the
				// steps work on that instance.
				DataSourceAccountMapping dsm = applicationContext.getBean(DataSourceAccountMappingDao.class).findById(dsmId);
				MonitorDDL monitor = MonitorFactory.newInstance(applicationContext, dsm);
				StreamingDiscoveryComponent head = null;
				// The first named bean becomes the head, and each later one is appended to it with
				// addStep. For example, a structure, size, analyzer and security list runs in that
				// order.
				for (String step : steps) {
					StreamingDiscoveryComponent c = (StreamingDiscoveryComponent) applicationContext.getBean(step);
					if (head == null)
						head = c;
					else
						head.addStep(c);
				}
				// One start time is shared by the monitor and the chain, so both tag their results
				// with the same scan time.
				Timestamp start = new Timestamp(System.currentTimeMillis());
				ProgressMonitor pm = new StdOutProgressMonitor();
				try {
					// The monitor is configured with the head before the head is configured with
					// the monitor. Then the chain runs and is closed.
					monitor.configure(pm, start, head);
					head.configure(pm, dsm, monitor, start);
					head.execute();
					head.close();
				} catch (Exception e) {
					// Checked failures are rethrown unchecked, which makes the TransactionTemplate
					// roll back the scan and the test fail.
					throw new RuntimeException(e);
				} finally {
					// The monitor is closed whether the scan succeeds or throws.
					monitor.close();
				}
			}
		});
	}

	private <T> T read(TransactionCallback<T> work) {
		return new TransactionTemplate(txManager).execute(work);
	}

	/**
	 * Keys are "SCHEMA.OBJECT", for example "HR.EMPLOYEE". Callers run this inside read.
	 */
	private Map<String, DataObject> objects(Integer dsmId) {
		DataSource ds = dataSourceAccountMappingDao.findById(dsmId).getDataSource();
		Map<String, DataObject> objects = new HashMap<String, DataObject>();
		for (Object schema : ds.getChildren())
			for (Object o : ((Schema) schema).getChildren())
				objects.put(((Schema) schema).getName() + "." + ((DataObject) o).getName(), (DataObject) o);
		return objects;
	}

	/**
	 * Collects the sub types of sensitivity scores that have not expired. A sub type seen twice
	 * fails the test, so each may have only one current score.
	 */
	private static Set<String> currentSensitivity(DataItemInstance item) {
		Set<String> subTypes = new HashSet<String>();
		for (ScoreMetric m : item.getSensitivity())
			if (!m.isExpired())
				assertTrue(item.getName() + " " + m.getType().getSubType() + " twice", subTypes.add(m.getType().getSubType()));
		return subTypes;
	}

	/** Each schema with a classified object is scored, and the data source holds all their results once. */
	private static void assertScored(DataSource ds) {
		Set<String> all = new HashSet<String>();
		for (Object schema : ds.getChildren()) {
			for (Object o : ((Schema) schema).getChildren())
				if (((DataObject) o).getClassification() != null)
					assertNotNull(((Schema) schema).getName(), ((Schema) schema).getClassification());
			all.addAll(currentSensitivity((Schema) schema));
		}
		// The data source's current sub types must equal the union of its schemas' current sub
		// types.
		assertEquals(all, currentSensitivity(ds));
	}

	/**
	 * The names of users holding an access privilege on the object, whether they got it directly
	 * or through a role.
	 */
	private static Set<String> readers(DataObject o) {
		Set<String> names = new HashSet<String>();
		for (AccessPrivilege p : o.getAccessPrivilege())
			names.add(p.getUserName());
		return names;
	}

	@Test
	public void completeScanStoresEverythingAndFindsANewTable() throws Exception {
		createWarehouse("complete");
		final Integer id = addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, "complete", "complete");
		// All four steps run in one scan, in the order listed.
		scan(id, "dataSourceStructureScanner", "dataSourceSizeScanner", "dataSourceAnalyzer", "securityAnalyzer");

		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				Map<String, DataObject> objects = objects(id);
				// Three objects: the employee table, its view and the orders table. Key names are
				// in the failure message.
				assertEquals(objects.keySet().toString(), 3, objects.size());
				DataObject employee = objects.get("HR.EMPLOYEE");
				assertEquals(DatabaseObjectType.VIEW, objects.get("HR.EMP_CONTACT").getObjectType());
				assertEquals(4, employee.getColumns().size());
				// Both the counted size and the estimated size are 2, one per inserted row.
				assertEquals(Long.valueOf(2), employee.getVolumeBySubType(QueryType.DBOBJECT_SIZE_BY_COUNT.id()));
				assertEquals(Long.valueOf(2), employee.getVolumeBySubType(QueryType.TABLE_SIZE_EST.id()));
				// classification: the SSN column makes the table Restricted, the e-mail column scores as Contact
				assertEquals("Restricted", employee.getClassification().getName());
				for (Object c : employee.getColumns())
					if (((DataItemColumn) c).getName().equals("EMAIL"))
						assertEquals("Contact", ((DataItemColumn) c).getScore().getScoreCategory().iterator().next().getCategory().getName());
					else if (((DataItemColumn) c).getName().equals("SSN"))
						assertEquals("Restricted", ((DataItemColumn) c).getClassification().getName());
				assertScored(dataSourceAccountMappingDao.findById(id).getDataSource());
				assertNotNull(employee.getSensitivityBySubType("Personal Identity"));
				// The orders table has no sensitive column and stays unclassified.
				assertNull(objects.get("SALES.ORDERS").getClassification());
				// security: grants, the role and who can read what (ALICE through CLERK on ORDERS)
				assertEquals(1, employee.getObjectGrants().size());
				// The employee table is readable through a direct grant and the orders table only
				// through the role, yet both give the same single reader.
				assertEquals(new HashSet<String>(java.util.Arrays.asList("ALICE")), readers(employee));
				assertEquals(new HashSet<String>(java.util.Arrays.asList("ALICE")), readers(objects.get("SALES.ORDERS")));
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ds", dataSourceAccountMappingDao.findById(id).getDataSource().getId());
				// The grant query is limited to this data source because another test creates a
				// role with the same name in its own warehouse.
				assertEquals("[ALICE]", genericDao.executeQuery("select g.grantee.name from ROLE_GRANT g where g.role.name = 'CLERK' and g.role.parentDataSource.id = :ds", params).toString());
				// The same map is reused; ds now holds the mapping's id rather than the data
				// source's.
				params.put("ds", id);
				// Two account links on the mapping: the discovery link added by addDataSource and
				// one more that the scans store.
				assertEquals(2, genericDao.executeQuery("select l from USR_ACCT_MAP l where l.dsm.id = :ds", params).size());
				return null;
			}
		});

		// a table added in between is picked up by the next scan, the others stay as they are
		Connection c = DriverManager.getConnection("jdbc:teradata://complete/HR", "DBC", "dbc");
		c.createStatement().execute("CREATE TABLE SALES.CUSTOMER (ID INT, PHONE VARCHAR(20))");
		c.close();
		// The same four steps run again on the same mapping, after the new table exists.
		scan(id, "dataSourceStructureScanner", "dataSourceSizeScanner", "dataSourceAnalyzer", "securityAnalyzer");
		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				Map<String, DataObject> objects = objects(id);
				// The object count grows from 3 to 4 with the new table.
				assertEquals(objects.keySet().toString(), 4, objects.size());
				assertEquals("Confidential", objects.get("SALES.CUSTOMER").getClassification().getName());
				assertScored(dataSourceAccountMappingDao.findById(id).getDataSource());
				// Rescanning does not duplicate readers: the employee table still has one.
				assertEquals(1, readers(objects.get("HR.EMPLOYEE")).size());
				return null;
			}
		});
	}

	@Test
	public void eachScanTypeStoresItsPart() throws Exception {
		createWarehouse("parts");
		Connection c = DriverManager.getConnection("jdbc:teradata://parts/HR", "DBC", "dbc");
		// The CAST of a name to INT fails when the view's rows are read, so counting this view
		// fails.
		c.createStatement().execute("CREATE VIEW HR.BROKEN AS SELECT ID FROM HR.EMPLOYEE WHERE CAST(FIRST_NAME AS INT) > 0");
		c.close();
		final Integer id = addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, "parts", "parts");
		// Structure (with its size step): objects and volumes, nothing classified or granted
		scan(id, "dataSourceStructureScanner", "dataSourceSizeScanner");
		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				// the row count of a view that cannot be read is recorded as a failed query
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", objects(id).get("HR.BROKEN").getId());
				// The failed count is stored against the view, with its query type and nothing
				// else.
				assertEquals("[" + QueryType.DBOBJECT_SIZE_BY_COUNT + "]", genericDao.executeQuery("select f.type from QUERY_FAILURE f where f.parent.id = :id", params).toString());
				DataObject employee = objects(id).get("HR.EMPLOYEE");
				assertEquals(Long.valueOf(2), employee.getVolumeBySubType(QueryType.DBOBJECT_SIZE_BY_COUNT.id()));
				assertNull(employee.getClassification());
				assertTrue(employee.getAccessPrivilege().isEmpty());
				// The structure scan records when the mapping was last checked.
				assertNotNull(dataSourceAccountMappingDao.findById(id).getLastCheckDate());
				return null;
			}
		});
		// Each step runs alone, each in a scan of its own.
		scan(id, "dataSourceSizeScanner");
		scan(id, "dataSourceAnalyzer");
		scan(id, "securityAnalyzer");
		// two more rows, then each scan again on its own: current counts and scores are read back
		c = DriverManager.getConnection("jdbc:teradata://parts/HR", "DBC", "dbc");
		c.createStatement().execute("INSERT INTO HR.EMPLOYEE VALUES (3, 'Cy', 'cy@example.com', '111-22-3333'), (4, 'Di', 'di@example.com', '444-55-6666')");
		c.close();
		scan(id, "dataSourceSizeScanner");
		scan(id, "dataSourceAnalyzer");
		scan(id, "securityAnalyzer");
		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				DataObject employee = objects(id).get("HR.EMPLOYEE");
				// Counts the volume metrics that have not expired.
				int current = 0;
				for (com.lorlelin.raxa.common.model.schema.LongMetric m : employee.getVolume())
					if (!m.isExpired())
						current++;
				assertEquals(2, current);
				// Three scans ran the size step (with the structure scan, alone, and again after
				// the insert), and each added two metrics. That gives 6 in all, of which only the
				// latest 2 are current.
				assertEquals(6, employee.getVolume().size());
				// After the insert, the latest count is 4 rows.
				assertEquals(Long.valueOf(4), employee.getVolumeBySubType(QueryType.DBOBJECT_SIZE_BY_COUNT.id()));
				assertNotNull(employee.getSensitivityBySubType("Personal Identity"));
				assertEquals("Restricted", employee.getClassification().getName());
				assertScored(dataSourceAccountMappingDao.findById(id).getDataSource());
				assertEquals(1, readers(employee).size());
				return null;
			}
		});
	}

	@Test
	public void aScheduledDefinitionKeepsItsDataSourceAndItsScheduleCanBeDeleted() throws Exception {
		final Integer id = addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, "nightly", "nightly");
		// createSchedule needs the scheduler that the bootstrap job hands over.
		waitForBootstrap(schedulerManagerService);
		final Integer scheduleId = read(new TransactionCallback<Integer>() {
			public Integer doInTransaction(TransactionStatus status) {
				// An interval of 1440, starting now. The definition is stored on the schedule but
				// never added as a job.
				Schedule schedule = schedulerManagerService.createSchedule("Scan nightly", new Date(), 1440);
				DiscoveryTaskDefinition td = new DiscoveryTaskDefinition(dataSourceAccountMappingDao.findById(id), "nightly scan");
				schedule.addTaskDefinitions(td);
				taskDefinitionDao.save(td);
				return schedule.getId();
			}
		});
		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				assertEquals(id, ((DiscoveryTaskDefinition) taskDefinitionDao.findByName("nightly scan")).getDataSourceAccountMapping().getId());
				// The schedule is loaded and deleted in the same transaction as the check above.
				schedulerManagerService.deleteSchedule(genericDao.findById(Schedule.class, scheduleId));
				return null;
			}
		});
		read(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				assertNull(taskDefinitionDao.findByName("nightly scan"));
				// Deleting the schedule removes its definition, and the mapping no longer points
				// to a discovery task.
				assertNull(dataSourceAccountMappingDao.findById(id).getDiscoveryTask());
				return null;
			}
		});
	}

	/**
	 * The licence shipped with the server refuses every module, so both routes into a scan must
	 * end as Failed.
	 */
	@Test
	public void unlicensedScanIsRefusedAndTheTaskFails() throws Exception {
		final Integer id = addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, "unlicensed", "unlicensed");
		waitForBootstrap(schedulerManagerService);
		// on demand
		DiscoveryTaskJobDetailBean job = (DiscoveryTaskJobDetailBean) applicationContext.getBean("discoveryTask");
		job.setDataSourceAccountMapping(dataSourceAccountMappingDao.findById(id));
		job.setScanType(Type.COMPLETE);
		schedulerManagerService.addOneTimeTask("scan-unlicensed", job);
		// For an on-demand run, the failed event's subject names the scan type and the mapping.
		waitForRefusal("Task On-demand COMPLETE of unlicensed Failed");
		// on a schedule (discoveryTaskDetail)
		new TransactionTemplate(txManager).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Schedule schedule = schedulerManagerService.createSchedule("Scan every minute", new Date(), 1);
				DiscoveryTaskDefinition td = new DiscoveryTaskDefinition(dataSourceAccountMappingDao.findById(id), "scheduled-unlicensed");
				schedule.addTaskDefinitions(td);
				taskDefinitionDao.save(td);
				// The scheduled route goes through addTaskToSchedule and the schedule's job
				// detail, not the one-time job.
				schedulerManagerService.addTaskToSchedule(schedule, td);
			}
		});
		waitForRefusal("Task scheduled-unlicensed Failed");
	}

	/** Waits for the one-shot job that hands the scheduler to the scheduler service. */
	public static void waitForBootstrap(SchedulerManagerService schedulerManagerService) throws InterruptedException {
		long until = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				schedulerManagerService.getCurrentlyExecutingJobs();
				return;
			} catch (NullPointerException e) {
				assertTrue("bootstrap job never ran", System.currentTimeMillis() < until);
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Scans all events each round for the given Failed subject. On a match, it checks that the
	 * event's message reports the refused licence, using the message as the failure text. It fails
	 * after 15 seconds.
	 */
	private void waitForRefusal(String failed) throws InterruptedException {
		long until = System.currentTimeMillis() + 15000;
		while (true) {
			for (Event e : eventDao.getAll())
				if (failed.equals(e.getSubject())) {
					assertTrue(e.getMessage(), e.getMessage().contains("Discovery module not licensed"));
					return;
				}
			if (System.currentTimeMillis() > until)
				fail(failed + " never came");
			Thread.sleep(200);
		}
	}
}
