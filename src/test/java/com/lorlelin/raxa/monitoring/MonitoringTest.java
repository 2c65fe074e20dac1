/*
 * Runs the monitor services against a freshly created and scanned warehouse and checks what they
 * report through mail received by an in-process SMTP server. scannedWithMonitors and usersFromRank
 * build and save monitors. run executes one monitor through its service bean in a transaction of
 * its own. mailTo and events read back the outcome. The GreenMail server is created before each
 * test and stopped after it, so each test only sees its own messages. Each test names its data
 * source differently, so monitors, alert addresses and rows from different tests do not collide.
 */
package com.lorlelin.raxa.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.mail.MailService;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.model.schema.security.UserAccount;
import com.lorlelin.raxa.discovery.DiscoveryScanTest;
import com.lorlelin.raxa.discovery.model.Classification;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;
import com.lorlelin.raxa.monitoring.dao.RaxaMonitorDao;
import com.lorlelin.raxa.monitoring.model.DataMonitor;
import com.lorlelin.raxa.monitoring.model.FilterType;
import com.lorlelin.raxa.monitoring.model.MonitorType;
import com.lorlelin.raxa.monitoring.model.MonitoringEvent;
import com.lorlelin.raxa.monitoring.model.RaxaMonitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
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

/**
 * The five monitors over what a scan of the Teradata stand-in wrote, their report and reminder mail
 * (GreenMail on the port of mail.properties), and the licence that keeps them off.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class MonitoringTest {

	@Resource
	private ApplicationContext applicationContext;
	@Resource
	private PlatformTransactionManager txManager;
	@Resource
	private DataSourceAccountMappingDao dataSourceAccountMappingDao;
	@Resource
	private DataSourceTypeDao dataSourceTypeDao;
	@Resource
	private RaxaMonitorDao raxaMonitorDao;
	@Resource
	private MonitorFacade monitorFacade;
	@Resource
	private GenericDao genericDao;

	private GreenMail greenMail;

	@Before
	public void startMailServer() {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
	}

	@After
	public void stopMailServer() {
		greenMail.stop();
	}

	/**
	 * Each call opens and commits its own transaction. Work saved in one call is visible to the
	 * next call, and to the monitor services that run later.
	 */
	private <T> T inTransaction(TransactionCallback<T> work) {
		return new TransactionTemplate(txManager).execute(work);
	}

	/** A scanned data source with one monitor of each type, mailing to its own address. */
	private Map<MonitorType, Integer> scannedWithMonitors(final String name) throws Exception {
		// The four scanners run in this order: structure, size, data, then security. That order
		// means the tables, users and classifications the monitors report on exist before any
		// monitor runs.
		DiscoveryScanTest.createWarehouse(name);
		final Integer id = DiscoveryScanTest.addDataSource(txManager, dataSourceTypeDao, dataSourceAccountMappingDao, name, name);
		DiscoveryScanTest.scan(applicationContext, id, "dataSourceStructureScanner", "dataSourceSizeScanner", "dataSourceAnalyzer", "securityAnalyzer");
		return inTransaction(new TransactionCallback<Map<MonitorType, Integer>>() {
			public Map<MonitorType, Integer> doInTransaction(TransactionStatus status) {
				DataSourceAccountMapping dsm = dataSourceAccountMappingDao.findById(id);
				// Each row is monitor type, filter type and filter value. For example,
				// TableVisibility is filtered to the table EMPLOYEE, and PrivilegeGrant is
				// filtered to the user "All".
				Object[][] monitors = { { MonitorType.TableVisibility, FilterType.Table, "EMPLOYEE" },
						{ MonitorType.ObjectCreation, FilterType.DataSource, "" }, { MonitorType.UserCreation, FilterType.DataSource, "" },
						{ MonitorType.UserPassword, FilterType.User, "ALICE" }, { MonitorType.PrivilegeGrant, FilterType.User, "All" } };
				Map<MonitorType, Integer> ids = new HashMap<MonitorType, Integer>();
				for (Object[] m : monitors) {
					DataMonitor monitor = new DataMonitor();
					monitor.setName(name + " " + ((MonitorType) m[0]).name());
					monitor.setMonitorType((MonitorType) m[0]);
					monitor.setFilterType((FilterType) m[1]);
					monitor.setFilterValue((String) m[2]);
					monitor.setAlertEmail(((MonitorType) m[0]).name() + "@" + name + ".example");
					monitor.setDataSourceAccountMapping(dsm);
					raxaMonitorDao.save(monitor);
					// The id is read after save, so the map relies on save assigning the monitor's
					// id within this transaction.
					ids.put((MonitorType) m[0], monitor.getId());
				}
				return ids;
			}
		});
	}

	/** A monitor of no data source: new users from the rank given on. */
	private Integer usersFromRank(final String name, final String rank) {
		return inTransaction(new TransactionCallback<Integer>() {
			public Integer doInTransaction(TransactionStatus status) {
				// A plain RaxaMonitor with no data source mapping set is the kind that
				// findNonDataSourceMonitors is expected to return in the second test.
				RaxaMonitor monitor = new RaxaMonitor();
				monitor.setName(name);
				monitor.setMonitorType(MonitorType.UserCreation);
				monitor.setFilterType(FilterType.Classification);
				// The rank is passed as text in the filter value, under the Classification filter
				// type.
				monitor.setFilterValue(rank);
				monitor.setAlertEmail("rank@" + name + ".example");
				raxaMonitorDao.save(monitor);
				return monitor.getId();
			}
		});
	}

	/**
	 * The monitor is reloaded by id inside the new transaction before the bean named by service
	 * runs it. Any exception from runMonitor is wrapped so it fails the test.
	 */
	private void run(final String service, final Integer monitorId) {
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				try {
					((MonitorService) applicationContext.getBean(service)).runMonitor(raxaMonitorDao.findById(RaxaMonitor.class, monitorId));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
	}

	/**
	 * Returns the body of the first received message whose first recipient equals address, or null
	 * if none matches. A missing mail therefore surfaces as a NullPointerException at the caller's
	 * contains.
	 */
	private String mailTo(String address) throws Exception {
		for (MimeMessage m : greenMail.getReceivedMessages())
			if (m.getAllRecipients()[0].toString().equals(address))
				return GreenMailUtil.getBody(m);
		return null;
	}

	/**
	 * Counts the stored events in a fresh transaction, so events from runs that have already
	 * committed are included.
	 */
	private int events(final Integer monitorId) {
		return inTransaction(new TransactionCallback<Integer>() {
			public Integer doInTransaction(TransactionStatus status) {
				return raxaMonitorDao.findById(RaxaMonitor.class, monitorId).getAssociatedMonitoringEvents().size();
			}
		});
	}

	@Test
	public void eachMonitorReportsWhatTheScanWrote() throws Exception {
		Map<MonitorType, Integer> monitors = scannedWithMonitors("watched");
		run("objectVisibilityMonitorService", monitors.get(MonitorType.TableVisibility));
		run("objectCreationMonitorService", monitors.get(MonitorType.ObjectCreation));
		run("userCreationMonitorService", monitors.get(MonitorType.UserCreation));
		run("userPasswordMonitorService", monitors.get(MonitorType.UserPassword));
		run("grantPrivilegeMonitorService", monitors.get(MonitorType.PrivilegeGrant));
		// Waits up to 10000 ms for at least five messages, one per monitor run above.
		assertTrue(greenMail.waitForIncomingEmail(10000, 5));

		String visibility = mailTo("TableVisibility@watched.example");
		// Cells are matched in row order: schema, table, classification, user. The message body is
		// passed as the assertion text, so a failure shows the whole mail.
		assertTrue(visibility, visibility.contains("<td>HR</td><td>EMPLOYEE</td><td>Restricted</td><td>ALICE</td>"));
		String creation = mailTo("ObjectCreation@watched.example");
		assertTrue(creation, creation.contains("<td>EMPLOYEE</td><td>DBC</td><td>HR</td>"));
		assertTrue(creation, creation.contains("<td>ORDERS</td><td>DBC</td><td>SALES</td>")); // not classified
		assertTrue(mailTo("UserCreation@watched.example").contains("<td>ALICE</td>"));
		assertTrue(mailTo("UserPassword@watched.example").contains("<td>ALICE</td><td>Not classified</td><td>INVALID</td>"));
		String grants = mailTo("PrivilegeGrant@watched.example");
		assertTrue(grants, grants.contains("<td>DBC</td>") && grants.contains("<td>CLERK</td>"));
		// One run of the ObjectCreation monitor stores exactly one event.
		assertEquals(1, events(monitors.get(MonitorType.ObjectCreation)));

		// nothing new since its last run: the event is stored, no mail is sent
		run("objectCreationMonitorService", monitors.get(MonitorType.ObjectCreation));
		assertEquals(2, events(monitors.get(MonitorType.ObjectCreation)));
		// The pause gives any unexpected sixth message time to arrive before the total is checked.
		Thread.sleep(500);
		assertEquals(5, greenMail.getReceivedMessages().length);
	}

	@Test
	public void aScanRunsEachMonitorOnceAndUsersMatchFromTheFilterRank() throws Exception {
		Map<MonitorType, Integer> monitors = scannedWithMonitors("ranked");
		// The rank is "3", the rank of Restricted, as the comment inside the transaction states.
		final Integer fromRestricted = usersFromRank("ranked", "3");
		// behind the licence check a scan runs its data source's monitors, then these: no DataMonitor
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				List<Integer> ids = new ArrayList<Integer>();
				// Every monitor this query returns must be a non-DataMonitor. The rank monitor
				// saved just above must be among them.
				for (RaxaMonitor m : raxaMonitorDao.findNonDataSourceMonitors()) {
					assertTrue(m.getName(), !(m instanceof DataMonitor));
					ids.add(m.getId());
				}
				assertTrue(ids.contains(fromRestricted));
				// ALICE becomes Restricted, rank 3
				Object restricted = genericDao.executeQuery("select c from CLASSIFICATION c where c.name = 'Restricted'", null).get(0);
				for (Object alice : genericDao.executeQuery("select u from USER_ACCOUNT u where u.name = 'ALICE'", null))
					((UserAccount) alice).addClassification((Classification) restricted);
				return null;
			}
		});
		// The monitor runs after the classification change has committed, so it sees ALICE with
		// rank 3.
		run("userCreationMonitorService", fromRestricted);
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertTrue(mailTo("rank@ranked.example").contains("<td>ALICE</td>"));
	}

	@Test
	public void unacknowledgedEventsAreReminded() throws Exception {
		final Map<MonitorType, Integer> monitors = scannedWithMonitors("reminded");
		// Two runs of the same monitor leave two stored events, which sendReminder later receives
		// as the monitor's events.
		run("userPasswordMonitorService", monitors.get(MonitorType.UserPassword));
		run("userPasswordMonitorService", monitors.get(MonitorType.UserPassword));
		assertTrue(greenMail.waitForIncomingEmail(10000, 2));
		// the notifier's mail, as remind() sends it behind its licence check
		final Object notifier = ((Advised) applicationContext.getBean("monitorEventReminderNotifier")).getTargetSource().getTarget();
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				RaxaMonitor monitor = raxaMonitorDao.findById(RaxaMonitor.class, monitors.get(MonitorType.UserPassword));
				try {
					// Looked up with its exact parameter types, so a change to sendReminder's
					// signature fails here with NoSuchMethodException.
					Method sendReminder = MonitorEventReminderNotifier.class.getDeclaredMethod("sendReminder", RaxaMonitor.class, List.class);
					sendReminder.setAccessible(true);
					// The monitor's events are copied into an ArrayList because sendReminder takes
					// a List.
					sendReminder.invoke(notifier, monitor, new ArrayList<MonitoringEvent>(monitor.getAssociatedMonitoringEvents()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				return null;
			}
		});
		assertTrue(greenMail.waitForIncomingEmail(10000, 3));
		// Index 2 is the third message; the two run mails arrived before it.
		MimeMessage reminder = greenMail.getReceivedMessages()[2];
		assertEquals("UserPassword@reminded.example", reminder.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(reminder);
		// The reminder must name the monitor "reminded UserPassword" and contain " 1 ".
		assertTrue(body, body.contains("reminded UserPassword") && body.contains(" 1 "));
	}

	@Test
	public void withTheShippedLicenceMonitorsAndRemindersStayOff() throws Exception {
		final Map<MonitorType, Integer> monitors = scannedWithMonitors("unlicensed-monitors");
		// Replaces the data source's UserCreation entry with a rank-filtered monitor, so the
		// zero-event loop below covers that monitor instead of the original one.
		monitors.put(MonitorType.UserCreation, usersFromRank("unlicensed-monitors", "0"));
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				try {
					// Both facade paths and remind() are called. Under the shipped licence none of
					// them may store an event or send a mail.
					monitorFacade.runNonDataSourceRelatedMonitors();
					// The data source id is reached through the TableVisibility monitor's mapping,
					// reloaded in this transaction.
					monitorFacade.runDataSourceRelatedMonitors(dataSourceAccountMappingDao.findById(raxaMonitorDao.findById(DataMonitor.class,
							monitors.get(MonitorType.TableVisibility)).getDataSourceAccountMapping().getId()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				((MonitorEventReminderNotifier) applicationContext.getBean("monitorEventReminderNotifier")).remind();
				return null;
			}
		});
		for (Integer id : monitors.values())
			assertEquals(0, events(id));
		// The pause lets any mail that was sent anyway arrive before the count of zero is checked.
		Thread.sleep(500);
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void mailServiceSendsToTheConfiguredHost() throws Exception {
		// MailService.main sends a message with the subject "test mail". Its arrival shows the
		// configured host and port reach the GreenMail server.
		MailService.main(new String[0]);
		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		assertEquals("test mail", greenMail.getReceivedMessages()[0].getSubject());
	}
}
