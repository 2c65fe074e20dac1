/*
 * Checks what the server's start leaves in the shared context: the seeded roles and users, the
 * standard schedules and the default schedule, the known data source types, and the scheduler
 * bootstrap. The seed checks count users by name to show the start adds each seeded user only
 * once. The last part polls until the bootstrap job has handed the scheduler to the scheduler
 * service.
 */
package com.lorlelin.raxa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.services.DataSourceTypeManagerService;
import com.lorlelin.raxa.common.services.SchedulerManagerService;
import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;
import com.lorlelin.raxa.common.usermanagement.model.UserManager;
import com.lorlelin.raxa.common.usermanagement.model.dao.jpa.RolePrivilegeManagerDaoImpl;
import com.lorlelin.raxa.discovery.model.DataSourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The server's own context: what the start seeds, and the scheduler bootstrap. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class ServerStartTest {

	@Resource
	private SchedulerManagerService schedulerManagerService;
	@Resource
	private UserManager userManager;
	@Resource
	private RolePrivilegeManagerDaoImpl rolePrivilegeManagerDao;
	@Resource
	private DataSourceTypeManagerService dataSourceTypeManagerService;

	@Test
	public void startSeedsOnceAndBootsTheScheduler() throws Exception {
		// Four roles, which holds only while tests that create roles remove them again.
		assertEquals(4, rolePrivilegeManagerDao.getAllRoles().length);
		RaxaUser raxa = userManager.getUserByUserName("raxa");
		// The seeded admin user carries four authorities, and the executor user carries one.
		assertEquals(4, raxa.getAuthorities().length);
		assertEquals(1, userManager.getUserByUserName("executor").getAuthorities().length);

		List<String> schedules = new ArrayList<String>();
		for (Schedule s : schedulerManagerService.getSchedules())
			schedules.add(s.getName());
		// containsAll is used rather than equality, because other tests in the same context create
		// further schedules.
		assertTrue(schedules.toString(), schedules.containsAll(Arrays.asList("Nightly", "Hourly", "Weekly")));
		// Nightly is the schedule the service reports as its default.
		assertEquals("Nightly", schedulerManagerService.getDefaultSchedule().getName());

		List<String> types = new ArrayList<String>();
		for (DataSourceType t : dataSourceTypeManagerService.getDataSourceTypes())
			types.add(t.getName());
		assertTrue(types.toString(), types.contains("H2") && types.contains("Oracle"));

		// Each seeded name is counted over all users, so a second seeding would raise the count
		// above 2.
		int seeded = 0;
		for (RaxaUser u : userManager.getAllUsers())
			if (u.getUsername().equals("raxa") || u.getUsername().equals("executor"))
				seeded++;
		assertEquals(2, seeded);

		// the bootstrap job hands Quartz's context to the scheduler service once at start
		long until = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				assertNotNull(schedulerManagerService.getCurrentlyExecutingJobs());
				break;
			} catch (NullPointerException e) {
				assertTrue("bootstrap job never ran", System.currentTimeMillis() < until);
				Thread.sleep(200);
			}
		}
	}
}
