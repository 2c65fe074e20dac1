/*
 * JUnit 3 tests of the scheduler manager supplied by MetadataFactory. They check that a default
 * schedule exists, that the schedule list is non-empty, and that a task added to the default
 * schedule appears in that schedule's task list. setUp fetches the scheduler before each test.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.exception.SchedulerManagerException;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.schema.DummyTaskDefinition;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.services.MetadataFactory;
import com.lorlelin.raxa.common.services.SchedulerManagerService;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.TestCase;

public class DummySchedulerCtrlTest extends TestCase {

	private SchedulerManagerService schedulerCtrl;

	public DummySchedulerCtrlTest(String name) {
		super(name);

	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		this.schedulerCtrl = MetadataFactory.getSchedulerCtrl();
	}

	public void testAssignTaskDefinitionToSchedule() throws SchedulerManagerException {

		Schedule sch = schedulerCtrl.getDefaultSchedule();
		TaskDefinition td = new DummyTaskDefinition("test task");
		td.setProperty("test", "value");
		// The add and the lookup call MetadataFactory.getSchedulerCtrl() again instead of using
		// the field, so both must reach the scheduler state that holds sch.
		MetadataFactory.getSchedulerCtrl().addTaskToSchedule(sch, td);

		Collection<TaskDefinition> tdColl = (Collection<TaskDefinition>) MetadataFactory.getSchedulerCtrl().getTasks(sch);
		Iterator it = tdColl.iterator();
		// Passes when at least one task is listed; the element read is not compared with td.
		if (it.hasNext()) {
			TaskDefinition s = (TaskDefinition) it.next();
		} else {
			fail("No default schedule");
		}

	}

	public void testDefineDiscoveryTaskDefinition() {

	}

	public void testGetDefaultSchedule() {

		Schedule sch = this.schedulerCtrl.getDefaultSchedule();
		if (sch == null) {

			fail("No default schedule");
		}

	}

	public void testGetSchedules() {
		Collection<Schedule> schedules = (Collection<Schedule>) this.schedulerCtrl.getSchedules();
		Iterator it = schedules.iterator();
		// Passes as soon as one schedule is returned.
		if (it.hasNext()) {
			Schedule s = (Schedule) it.next();
		}else{
			fail("Schedule error");
		}

	}

}
