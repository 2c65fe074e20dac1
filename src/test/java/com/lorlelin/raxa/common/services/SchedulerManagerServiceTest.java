/*
 * Drives the scheduler service end to end with stored DummyTaskDefinitions and checks the results
 * through the running jobs and the events that tasks write. Callers wrap each service call in a
 * transaction and save the definition before scheduling it. waitForTask finds the live Task
 * instance among the executing jobs, so the test can shorten or cancel it. waitForEvent polls the
 * event table for a task's Started, Completed or Failed subject. Each waiting helper gives up
 * after 15 seconds.
 */
package com.lorlelin.raxa.common.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.common.exception.SchedulerManagerException;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.model.schema.DummyTaskDefinition;
import com.lorlelin.raxa.common.model.task.Task;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.discovery.DiscoveryScanTest;

import java.util.Date;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/** A stored DummyTaskDefinition runs on its schedule through taskTrigger and dummyTaskDetail. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class SchedulerManagerServiceTest {

	@Resource
	private SchedulerManagerService schedulerManagerService;
	@Resource
	private TaskDefinitionDao taskDefinitionDao;
	@Resource
	private EventDao eventDao;
	@Resource
	private PlatformTransactionManager txManager;
	@Resource
	private ApplicationContext applicationContext;

	@Test
	public void scheduledTaskRunsCompletesAndStops() throws Exception {
		// Scheduling calls need the scheduler that the bootstrap job hands to the service, so the
		// test waits for it first.
		DiscoveryScanTest.waitForBootstrap(schedulerManagerService);
		// the service's callers run it in a transaction, and store the definition they schedule
		final TaskDefinition td = new DummyTaskDefinition("dummy-1");
		inTransaction(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// The schedule starts now with an interval of 1. The hourly one below takes 60,
				// and a nightly one in the discovery tests takes 1440.
				Schedule schedule = schedulerManagerService.createSchedule("Every minute", new Date(), 1);
				schedule.addTaskDefinitions(td);
				taskDefinitionDao.save(td);
				// This definition is attached to the schedule and stored but not added as a job,
				// so it never fires on the schedule; it is run later once, by name.
				TaskDefinition onDemand = new DummyTaskDefinition("dummy-once");
				schedule.addTaskDefinitions(onDemand);
				taskDefinitionDao.save(onDemand);
				// Only this call turns the stored definition into a scheduled job.
				schedulerManagerService.addTaskToSchedule(schedule, td);
			}
		});

		// it fires at the schedule's next run (now); shorten it so that it completes
		Task task = waitForTask("dummy-1");
		assertTrue(schedulerManagerService.isRunning(td));
		// Setting the scale two steps beyond the current progress lets the dummy task finish soon.
		// It then writes its Completed event.
		task.setScale(task.getProgress() + 2);
		waitForEvent("Task dummy-1 Completed");
		assertNotNull(findEvent("Task dummy-1 Started"));

		// triggerTask runs it now; a cancel reaches it at its next step
		schedulerManagerService.triggerTask(td);
		// Cancelling ends the run as Failed rather than Completed.
		waitForTask("dummy-1").cancel();
		waitForEvent("Task dummy-1 Failed");

		// taken off the schedule, the job is gone and so is the definition
		inTransaction(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				TaskDefinition stored = taskDefinitionDao.findByName("dummy-1");
				// The definition is loaded in the same transaction that removes it, and its own
				// parent schedule is passed along with it.
				schedulerManagerService.removeTaskFromSchedule(stored.getParentSchedule(), stored);
			}
		});
		assertFalse(schedulerManagerService.isRunning(td));
		// triggerTask now throws, which shows that no job is left for the definition.
		assertNotTriggered(td);
		inTransaction(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Removing the task from its schedule also deletes the stored definition, so a
				// lookup by name returns null.
				assertNull(taskDefinitionDao.findByName("dummy-1"));
			}
		});

		// a deleted definition leaves no job behind
		final TaskDefinition deleted = new DummyTaskDefinition("dummy-2");
		inTransaction(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// The start is an hour ahead, so this job cannot fire while the test runs.
				Schedule schedule = schedulerManagerService.createSchedule("Every hour", new Date(System.currentTimeMillis() + 3600000), 60);
				schedule.addTaskDefinitions(deleted);
				taskDefinitionDao.save(deleted);
				schedulerManagerService.addTaskToSchedule(schedule, deleted);
			}
		});
		inTransaction(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// Deletion goes through the service with the definition loaded in the same
				// transaction, so its job is removed along with it.
				schedulerManagerService.deleteTaskDefinition(taskDefinitionDao.findByName("dummy-2"));
			}
		});
		assertNotTriggered(deleted);

		// a one-time run of a stored definition
		schedulerManagerService.addOneTimeTask("dummy-once", (JobDetail) applicationContext.getBean("dummyTaskDetail"));
		Task once = waitForTask("dummy-once");
		once.setScale(once.getProgress() + 2);
		waitForEvent("Task dummy-once Completed");
	}

	/**
	 * A missing job makes triggerTask throw SchedulerManagerException; if it returns normally, the
	 * test fails.
	 */
	private void assertNotTriggered(TaskDefinition td) {
		try {
			schedulerManagerService.triggerTask(td);
			fail("a removed task was triggered");
		} catch (SchedulerManagerException expected) {
		}
	}

	private void inTransaction(TransactionCallbackWithoutResult work) {
		new TransactionTemplate(txManager).execute(work);
	}

	/**
	 * Polls the executing jobs every 100 ms for up to 15 seconds and matches by job name. A match
	 * whose task has no definition yet is skipped and polled again, so the caller gets a task that
	 * is ready to be shortened or cancelled.
	 */
	private Task waitForTask(String name) throws Exception {
		long until = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < until) {
			for (Object o : schedulerManagerService.getCurrentlyExecutingJobs()) {
				JobExecutionContext jec = (JobExecutionContext) o;
				if (jec.getJobDetail().getName().equals(name) && ((Task) jec.getJobInstance()).getTaskDefinition() != null)
					return (Task) jec.getJobInstance();
			}
			Thread.sleep(100);
		}
		throw new AssertionError(name + " never ran");
	}

	/**
	 * Scans every stored event and returns the first whose subject matches exactly, or null if
	 * none does.
	 */
	private Event findEvent(String subject) {
		for (Event e : eventDao.getAll())
			if (subject.equals(e.getSubject()))
				return e;
		return null;
	}

	/**
	 * Polls every 200 ms and fails with the subject in the message once 15 seconds have passed.
	 */
	private void waitForEvent(String subject) throws InterruptedException {
		long until = System.currentTimeMillis() + 15000;
		while (findEvent(subject) == null) {
			assertTrue(subject + " never came", System.currentTimeMillis() < until);
			Thread.sleep(200);
		}
	}
}
