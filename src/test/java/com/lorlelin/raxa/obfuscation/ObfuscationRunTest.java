/*
 * Drives masking jobs through the external engine process without going through the service's
 * public entry points. Private steps of the service implementation are reached by reflection on
 * the object behind its Spring proxy, and private fields are read and set the same way. maskingJob
 * creates a warehouse, a target table, two rules and a scheduled job. step then runs the service's
 * own stages on it: building the XML, submitting, cancelling, resetting and waiting. All tests
 * share the one service instance, so a test that starts the engine stops it again and restores any
 * field it changed.
 */
package com.lorlelin.raxa.obfuscation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.model.schema.DataItemColumn;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.services.ObfuscationService;
import com.lorlelin.raxa.common.services.SchedulerManagerService;
import com.lorlelin.raxa.common.services.impl.ObfuscationServiceImpl;
import com.lorlelin.raxa.discovery.DiscoveryScanTest;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;
import com.lorlelin.raxa.obfuscation.communication.CommunicationServer;
import com.lorlelin.raxa.obfuscation.facade.EngineInitializer;
import com.lorlelin.raxa.obfuscation.facade.impl.KETLEngineInitializer;
import com.lorlelin.raxa.obfuscation.model.Job;
import com.lorlelin.raxa.obfuscation.model.JobExecutionInstance;
import com.lorlelin.raxa.obfuscation.model.JobItem;
import com.lorlelin.raxa.obfuscation.model.ObfuscationTaskDefinition;
import com.lorlelin.raxa.obfuscation.model.Rule;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.framework.Advised;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Obfuscation runs against the engine stand-in of KETLDIR, the engine's start and deployment, and the
 * rule definitions. The run and the engine start begin behind their licence checks: the service's
 * own steps are called as runObfuscation and startCommunicationService call them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class ObfuscationRunTest {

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
	private ObfuscationService obfuscationService;
	@Resource
	private ObfuscationRuleService obfuscationRuleService;
	@Resource
	private SchedulerManagerService schedulerManagerService;
	@Resource
	private TaskDefinitionDao taskDefinitionDao;
	@Resource
	private EventDao eventDao;
	/**
	 * Injected by bean name, so this is the context's engine initializer and not the instance the
	 * deployment test builds itself.
	 */
	@Resource(name = "KETLObfuscationEngine")
	private EngineInitializer engine;

	private <T> T inTransaction(TransactionCallback<T> work) {
		return new TransactionTemplate(txManager).execute(work);
	}

	/**
	 * Unwraps the Spring proxy. Methods called on the returned object run without the proxy's
	 * advice.
	 */
	private ObfuscationServiceImpl service() throws Exception {
		return (ObfuscationServiceImpl) ((Advised) obfuscationService).getTargetSource().getTarget();
	}

	/**
	 * getDeclaredField searches only the runtime class itself. A field declared in a superclass
	 * throws NoSuchFieldException. setField below has the same limit.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void setField(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** Calls one of the service's steps (private), in a transaction as runObfuscation is. */
	private Object step(final String name, final Object... args) {
		// Each step runs in its own transaction. The service's changes commit when the step
		// returns, so executions() and later steps see them.
		return inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				try {
					// The first declared method with a matching name and argument count is taken.
					// Overloads with the same count are not told apart.
					for (Method m : ObfuscationServiceImpl.class.getDeclaredMethods())
						if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
							m.setAccessible(true);
							// Job and Rule arguments are swapped for copies loaded by id in this
							// transaction, so the service works on attached entities rather than
							// ones from an earlier, closed transaction. Null and other arguments
							// pass through unchanged.
							Object[] real = args.clone();
							for (int i = 0; i < real.length; i++)
								if (real[i] instanceof Job)
									real[i] = genericDao.findById(Job.class, ((Job) real[i]).getId());
								else if (real[i] instanceof Rule)
									real[i] = genericDao.findById(Rule.class, ((Rule) real[i]).getId());
							return m.invoke(service(), real);
						}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Reached only when no method matched, so a misspelled step name fails
				// immediately.
				throw new AssertionError(name);
			}
		});
	}

	/** The keep-alive thread as startCommunicationService starts it, stopped by stopCommunicationService. */
	private Thread keepAlive(CommunicationServer server) throws Exception {
		ObfuscationServiceImpl impl = service();
		// KeepAlive is an inner class of the implementation, so its constructor takes the
		// enclosing instance first and then the server.
		Constructor<?> keepAlive = Class.forName(ObfuscationServiceImpl.class.getName() + "$KeepAlive").getDeclaredConstructor(ObfuscationServiceImpl.class,
				CommunicationServer.class);
		keepAlive.setAccessible(true);
		Thread pinger = (Thread) keepAlive.newInstance(impl, server);
		// The thread goes into the same field the service's start uses, so
		// stopCommunicationService finds it there and ends it.
		setField(impl, "keepAliveThread", pinger);
		pinger.start();
		return pinger;
	}

	/**
	 * Every rule built here has hash combining off. cipher and key may be null, which the
	 * validation test relies on.
	 */
	private static Rule rule(String name, String type, Rule.CipherType cipherType, String cipher, String key) {
		Rule rule = new Rule();
		rule.setName(name);
		rule.setObfuscationType(type);
		rule.setCipherType(cipherType);
		rule.setCipher(cipher);
		rule.setKeyValue(key);
		rule.setHashCombine(false);
		return rule;
	}

	/**
	 * Throws ClassCastException if the named child is not a column.
	 */
	private static DataItemColumn column(DataObject table, String name) {
		return (DataItemColumn) table.getChildByName(name);
	}

	/**
	 * A job masking FIRST_NAME (HASH) and EMAIL (ENCRYPT) of HR.EMPLOYEE into HR.EMPLOYEE_MASKED on the
	 * Teradata stand-in, in a task definition on a schedule; returns the job and its HASH rule.
	 */
	private Object[] maskingJob(final String host) throws Exception {
		DiscoveryScanTest.createWarehouse(host);
		Connection c = DriverManager.getConnection("jdbc:teradata://" + host + "/HR", "DBC", "dbc");
		// WHERE 1 = 0 copies the columns but no rows, so the target starts empty with the same
		// columns as EMPLOYEE.
		c.createStatement().execute("CREATE TABLE HR.EMPLOYEE_MASKED AS SELECT * FROM HR.EMPLOYEE WHERE 1 = 0");
		c.close();
		final Integer id = DiscoveryScanTest.addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, host, host);
		// Only the structure scanner runs. The job needs the table and column objects but no size
		// or classification data.
		DiscoveryScanTest.scan(applicationContext, id, "dataSourceStructureScanner");
		return inTransaction(new TransactionCallback<Object[]>() {
			public Object[] doInTransaction(TransactionStatus status) {
				DataSourceAccountMapping dsm = dataSourceAccountMappingDao.findById(id);
				Schema hr = dsm.getDataSource().getSchema("HR");
				DataObject employee = (DataObject) hr.getChildByName("EMPLOYEE");
				DataObject masked = (DataObject) hr.getChildByName("EMPLOYEE_MASKED");
				// Returned as made[1], so a later test can send a reset for this rule's values.
				Rule hash = rule("hash " + host, "HASH", Rule.CipherType.ONE_WAY, "SHA-256", "salt");
				Rule encrypt = rule("encrypt " + host, "ENCRYPT", Rule.CipherType.TWO_WAY, "AES", "secret");
				genericDao.save(hash);
				genericDao.save(encrypt);
				Job job = new Job();
				job.setSourceTable(employee);
				job.setTargetTable(masked);
				job.setSrcUserAcct(dsm.getDiscoveryAccount());
				job.setTgtUserAcct(dsm.getDiscoveryAccount());
				job.setActive(true);
				for (Object[] item : new Object[][] { { "FIRST_NAME", hash }, { "EMAIL", encrypt } }) {
					JobItem jobItem = new JobItem();
					jobItem.setSourceColumn(column(employee, (String) item[0]));
					jobItem.setTargetColumn(column(masked, (String) item[0]));
					jobItem.setProtectionRule((Rule) item[1]);
					job.addItem(jobItem);
				}
				Schedule schedule = schedulerManagerService.createSchedule("mask " + host, new Date(), 3600);
				ObfuscationTaskDefinition td = new ObfuscationTaskDefinition("mask " + host, schedule);
				// The link between schedule and task definition is set on both sides, and so is
				// the link between task definition and job, before each is saved.
				schedule.addTaskDefinitions(td);
				taskDefinitionDao.save(td);
				job.setObfusTaskDef(td);
				td.addObfuscationJob(job);
				genericDao.save(job);
				// Callers index the result: 0 is the job, 1 is the HASH rule and 2 is the task
				// definition id.
				return new Object[] { job, hash, td.getId() };
			}
		});
	}

	/**
	 * Ordered by id, so indexes 0, 1 and 2 are the first, second and third submissions of the job.
	 */
	private List<JobExecutionInstance> executions(final Job job) {
		return inTransaction(new TransactionCallback<List<JobExecutionInstance>>() {
			public List<JobExecutionInstance> doInTransaction(TransactionStatus status) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("jobId", job.getId());
				return genericDao.executeQuery("SELECT r FROM OBF_JOB_INST r WHERE r.job.id = :jobId ORDER BY r.id", params);
			}
		});
	}

	@Test
	public void jobRunsThroughTheEngineAndCancelAndResetReachIt() throws Exception {
		Object[] made = maskingJob("masking");
		Job job = (Job) made[0];
		Rule hash = (Rule) made[1];

		// the rule XML of the job: one KEY per rule, typed by the source column through the monitor
		Document snen = (Document) step("buildObfusJobXML", job);
		// Two job items give two KEY elements, one per rule, and two COLUMN elements.
		assertEquals(2, snen.getElementsByTagName("KEY").getLength());
		Element key = (Element) snen.getElementsByTagName("KEY").item(0);
		assertEquals("HASH", key.getAttribute("TECHNIQUE"));
		// The first KEY belongs to the HASH rule on FIRST_NAME, whose class is java.lang.String.
		assertEquals("java.lang.String", key.getAttribute("CLASS"));
		assertEquals(2, snen.getElementsByTagName("COLUMN").getLength());

		// the engine as startCommunicationService leaves it after its licence check
		assertTrue(engine.doInitialize());
		CommunicationServer server = new CommunicationServer();
		// openConnection must return a positive value for the engine to count as started from its
		// command and directory.
		assertTrue(server.openConnection(engine.getEngineStartCmd(), engine.getEngineDir()) > 0);
		// Putting the server into obfusService makes the submit, wait and stop steps use this
		// connection.
		setField(service(), "obfusService", server);
		// Saved so the finally block can put the original ping time back for the other tests.
		Object pingTime = field(service(), "keepAlivePingTime");
		try {
			// polled to finished while the keep-alive pings every few milliseconds
			setField(service(), "keepAlivePingTime", 3);
			Thread pinger = keepAlive(server);
			step("submitObfuscationJob", job, null);
			step("waitForJobsToComplete");
			// The keep-alive must still be running after the wait. It is then interrupted and
			// joined for up to 5 seconds.
			assertTrue(pinger.isAlive());
			pinger.interrupt();
			pinger.join(5000);
			List<JobExecutionInstance> runs = executions(job);
			assertEquals(1, runs.size());
			assertEquals("finished", runs.get(0).getStatus());
			assertNotNull(runs.get(0).getEndDateTime());
			// runningJobs is emptied once the wait sees the job finish.
			assertTrue(((List<?>) field(service(), "runningJobs")).isEmpty());

			// a cancel reaches the running job
			step("submitObfuscationJob", job, null);
			// The second submission is execution index 1. It is still queued when the cancel
			// action is sent for its id.
			JobExecutionInstance second = executions(job).get(1);
			assertEquals("queued", second.getStatus());
			step("submitJobExecAction", second.getId(), CommunicationServer.ACTION_CANCEL);
			assertEquals("cancelled", executions(job).get(1).getStatus());
			step("waitForJobsToComplete");

			// a reset of the rule's values is sent under its own execution
			step("submitResetRule", hash);
			// The reset's execution is found by its details text, which contains the rule name
			// "hash masking".
			Integer reset = inTransaction(new TransactionCallback<Integer>() {
				public Integer doInTransaction(TransactionStatus status) {
					return ((JobExecutionInstance) genericDao.executeQuery(
							"SELECT r FROM OBF_JOB_INST r WHERE r.details = 'reseting values for rule hash masking'", null).get(0)).getId();
				}
			});
			// Asks the engine directly for the reset execution's status, bypassing the service,
			// and expects it to be finished.
			assertTrue(server.submitRequest("<REQUEST ACTION='status' OBFUS_EXEC_ID='" + reset + "'/>").contains("STATUS=\"finished\""));

			// a job still waited for when the engine is stopped ends as an error instead of being polled for ever
			step("submitObfuscationJob", job, null);
			obfuscationService.stopCommunicationService();
			// Set to 0 before the wait starts, after the stop above.
			setField(service(), "currentKeepAlivePingTime", 0);
			// The wait runs in its own thread, so a wait that never returns is caught by the 20
			// second join instead of hanging the test.
			Thread waiting = new Thread() {
				public void run() {
					step("waitForJobsToComplete");
				}
			};
			waiting.start();
			waiting.join(20000);
			assertFalse("the wait never ended", waiting.isAlive());
			// The third submission, index 2, ends with status "error".
			assertEquals("error", executions(job).get(2).getStatus());
		} finally {
			// The original ping time is restored and the engine stopped even if an assertion above
			// fails.
			setField(service(), "keepAlivePingTime", pingTime);
			obfuscationService.stopCommunicationService();
		}
		// Stopping clears obfusService to null.
		assertNull(field(service(), "obfusService"));
	}

	@Test
	public void withTheShippedLicenceTheRunIsCancelledAndTheEngineStaysDown() throws Exception {
		Object[] made = maskingJob("refused");
		final Integer tdId = (Integer) made[2];
		obfuscationService.startCommunicationService();
		// Under the shipped licence the start leaves obfusService null, so no engine connection
		// exists.
		assertNull(field(service(), "obfusService"));
		DiscoveryScanTest.waitForBootstrap(schedulerManagerService);
		// A 15 second deadline for the scheduled run to record its failure.
		long until = System.currentTimeMillis() + 15000;
		// the scheduled run (obfuscationTaskDetail) is cancelled before anything is submitted
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				ObfuscationTaskDefinition td = (ObfuscationTaskDefinition) taskDefinitionDao.findById(tdId);
				schedulerManagerService.addTaskToSchedule(td.getParentSchedule(), td);
				return null;
			}
		});
		// Polls the stored events every 200 ms until the task's failure event appears or the
		// deadline passes. The event's message must be "Job cancelled".
		while (true) {
			boolean done = false;
			for (Event e : eventDao.getAll())
				if ("Task mask refused Failed".equals(e.getSubject())) {
					assertEquals("Job cancelled", e.getMessage());
					done = true;
				}
			if (done)
				break;
			assertTrue("the scheduled run never ended", System.currentTimeMillis() < until);
			Thread.sleep(200);
		}
		// No execution rows exist, so nothing was submitted to an engine.
		assertTrue(executions((Job) made[0]).isEmpty());
	}

	@Test
	public void engineIsDeployedIntoAnEmptyKetlDirAndKeptAliveUntilStopped() throws Exception {
		// Built outside the context and then autowired, so its injected fields are set while
		// changes to KETLDir stay off the shared bean.
		KETLEngineInitializer deployed = new KETLEngineInitializer();
		applicationContext.getAutowireCapableBeanFactory().autowireBean(deployed);
		// a bundled file that cannot be copied (a folder stands in its place) stops the deployment
		File blocked = new File("target/ketl-blocked-" + System.currentTimeMillis()).getAbsoluteFile();
		// mkdirs creates lib/KETLRaxa.jar as a directory, so the bundled file cannot be copied to
		// that path.
		new File(blocked, "lib/KETLRaxa.jar").mkdirs();
		setField(deployed, "KETLDir", blocked.getPath());
		assertFalse(deployed.doInitialize());
		// from the shipped bundle into an empty KETLDIR two levels below the build, whose classes its script starts
		File ketlDir = new File("target/ketl-" + System.currentTimeMillis()).getAbsoluteFile();
		setField(deployed, "KETLDir", ketlDir.getPath());
		// The empty directory reports the engine as unavailable until doInitialize copies the
		// bundle in.
		assertFalse(deployed.isAvailable());
		assertTrue(deployed.doInitialize());
		assertTrue(deployed.isAvailable());
		boolean deployedEvent = false;
		// |= keeps the flag true once any event has the subject "KETL deployed".
		for (Event e : eventDao.getAll())
			deployedEvent |= "KETL deployed".equals(e.getSubject());
		assertTrue(deployedEvent);

		// started from there as startCommunicationService starts it, it answers a ping and is kept alive
		CommunicationServer server = new CommunicationServer();
		assertTrue(server.openConnection(deployed.getEngineStartCmd(), deployed.getEngineDir()) > 0);
		// The XML declaration is stripped before the reply is compared, so only the empty STATUSES
		// element remains.
		assertEquals("<STATUSES/>", server.submitRequest("<REQUEST ACTION='" + CommunicationServer.ACTION_KEEP_ALIVE + "'/>").replaceAll("<\\?xml[^>]*>", "").trim());
		setField(service(), "obfusService", server);
		Thread pinger = keepAlive(server);
		Thread.sleep(500);
		assertTrue(pinger.isAlive());
		// Stopping must end the keep-alive thread within the 5 second join and clear obfusService.
		obfuscationService.stopCommunicationService();
		pinger.join(5000);
		assertFalse(pinger.isAlive());
		assertNull(field(service(), "obfusService"));
	}

	@Test
	public void ruleDefinitionsListValidateAndBuildKeys() throws Exception {
		// The definitions map is keyed by type name, and the options list starts with a
		// placeholder entry.
		assertTrue(obfuscationRuleService.getObfuscationDefinitions().keySet().contains("STEALTH_SSN"));
		assertEquals("<please select>", obfuscationRuleService.getObfuscationOptions().get(0));
		Rule encrypt = rule("enc", "ENCRYPT", Rule.CipherType.TWO_WAY, null, "secret");
		// validateOptions returns the first error message, or an empty string when the rule is
		// valid.
		assertEquals("A Cipher is required.", obfuscationRuleService.validateOptions(encrypt));
		encrypt.setCipher("AES");
		assertEquals("", obfuscationRuleService.validateOptions(encrypt));
		assertEquals("An Obfuscation Type is required.", obfuscationRuleService.validateOptions(new Rule()));

		Document doc = com.lorlelin.raxa.common.util.XMLHelper.newDOM();
		Element parent = doc.createElement("OBFUSCATE");
		doc.appendChild(parent);
		// The KEY element carries the technique and cipher as attributes and the key value as its
		// text.
		Element key = obfuscationRuleService.buildRule(parent, encrypt, true, false, this);
		assertEquals("ENCRYPT", key.getAttribute("TECHNIQUE"));
		assertEquals("AES", key.getAttribute("CIPHER"));
		assertEquals("secret", key.getTextContent());
		assertEquals("true", key.getAttribute("RESETVALUES"));
		// STEALTH_SSN has no cipher but requires a repository.
		Rule ssn = rule("ssn", "STEALTH_SSN", Rule.CipherType.ONE_WAY, null, null);
		assertEquals("A Repository is required.", obfuscationRuleService.validateOptions(ssn));
		Element stealth = obfuscationRuleService.buildRule(parent, ssn, false, false, this);
		// A stealth type builds a HASH key naming its stealth class.
		assertEquals("HASH", stealth.getAttribute("TECHNIQUE"));
		assertEquals("com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedSSN", stealth.getAttribute("STEALTHCLASS"));
	}
}
