/*
 * Exercises the core services of the server's Spring context: role and user management, the JDBC
 * type map for a driver, the licence check, event paging, and the password-strength program. The
 * tests share that one context and its database, so counts such as the number of users depend on
 * what the start seeds and on other tests removing what they add. Where a caller must work inside
 * a transaction, the test opens one with a TransactionTemplate.
 */
package com.lorlelin.raxa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlelin.raxa.common.license.LicenseManager;
import com.lorlelin.raxa.common.model.event.Event;
import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.services.DataSourceTypeManagerService;
import com.lorlelin.raxa.common.services.JDBCTypeMap;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaUser;
import com.lorlelin.raxa.common.usermanagement.model.UserManager;
import com.lorlelin.raxa.common.usermanagement.model.dao.jpa.RolePrivilegeManagerDaoImpl;
import com.lorlelin.raxa.common.util.PasswordStrengthEvaluator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/** Users and roles, data source types, licence, events and the password program, from the server's context. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class CoreJobsTest {

	@Resource
	private UserManager userManager;
	@Resource
	private RolePrivilegeManagerDaoImpl rolePrivilegeManagerDao;
	@Resource
	private DataSourceTypeManagerService dataSourceTypeManagerService;
	@Resource
	private LicenseManager licenseManager;
	@Resource
	private EventDao eventDao;
	@Resource
	private PlatformTransactionManager txManager;

	@Test
	public void usersAndRoles() {
		// One entry per application object, with the set of privileges granted on it. The map is
		// reused and changed below for the update and for the second role.
		HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privileges = new HashMap<Privileges.AppObject, Set<Privileges.Privilege>>();
		privileges.put(Privileges.AppObject.CMN_USER, EnumSet.of(Privileges.Privilege.VIEW, Privileges.Privilege.EDIT));
		rolePrivilegeManagerDao.createRole("AUDITOR", privileges);
		assertFalse(rolePrivilegeManagerDao.isRoleNameAvailable("AUDITOR"));
		// CMN_USER with VIEW and EDIT yields two privilege maps, one per object-privilege pair.
		// Adding CMN_EVENT_MONITOR with VIEW on the update brings the total to 3.
		assertEquals(2, rolePrivilegeManagerDao.getRole("AUDITOR").getPrivilegeMaps().size());
		privileges.put(Privileges.AppObject.CMN_EVENT_MONITOR, EnumSet.of(Privileges.Privilege.VIEW));
		rolePrivilegeManagerDao.updateRole("AUDITOR", privileges);
		assertEquals(3, rolePrivilegeManagerDao.getRole("AUDITOR").getPrivilegeMaps().size());

		assertTrue(userManager.isUserNameAvailable("alice"));
		RaxaUser alice = new RaxaUser();
		alice.setUsername("alice");
		alice.setPassword("secret");
		alice.setEnabled(true);
		// Roles are given as a mutable set that holds the stored AUDITOR role, so the user links
		// to the existing role rather than to a new one.
		alice.setRoles(new HashSet(Collections.singleton(rolePrivilegeManagerDao.getRole("AUDITOR"))));
		userManager.addUser(alice);
		assertFalse(userManager.isUserNameAvailable("alice"));
		// The login path reports the user's role by name as its first granted authority.
		assertEquals("AUDITOR", userManager.loadUserByUsername("alice").getAuthorities()[0].getAuthority());
		assertEquals(1, userManager.getUsersWithRole("AUDITOR").length);

		RaxaUser stored = userManager.getUserByUserName("alice");
		assertEquals(stored.getUsername(), userManager.getUser(stored.getId().toString()).getUsername());
		stored.setPassword("changed");
		userManager.updateUser(stored);
		assertEquals("changed", userManager.getUserByUserName("alice").getPassword());
		// Three users: the two the start seeds plus this one. The count holds only while other
		// tests remove the users they add.
		assertEquals(3, userManager.getAllUsers().length);

		// a caller removes the user it has loaded in the same transaction
		new TransactionTemplate(txManager).execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				userManager.removeUser(userManager.getUserByUserName("alice"));
			}
		});
		// After the transaction commits, a lookup by name finds nothing.
		assertNull(userManager.getUserByUserName("alice"));
		try {
			// The login lookup signals a missing user with UsernameNotFoundException instead of
			// returning null; the empty catch is the expected outcome.
			userManager.loadUserByUsername("alice");
			fail("a removed user was loaded for a login");
		} catch (UsernameNotFoundException e) {
		}
		rolePrivilegeManagerDao.removeRole("AUDITOR");
		assertTrue(rolePrivilegeManagerDao.isRoleNameAvailable("AUDITOR"));

		// a role sharing a privilege record with the seeded SCAN_EXECUTOR goes, the record stays
		int executorPrivileges = rolePrivilegeManagerDao.getRole("SCAN_EXECUTOR").getPrivilegeMaps().size();
		// The same map is cleared and reused, so the second role carries only the DSC_SCAN entry.
		privileges.clear();
		privileges.put(Privileges.AppObject.DSC_SCAN, EnumSet.of(Privileges.Privilege.EDIT, Privileges.Privilege.VIEW));
		rolePrivilegeManagerDao.createRole("SCANNER", privileges);
		rolePrivilegeManagerDao.removeRole("SCANNER");
		assertTrue(rolePrivilegeManagerDao.isRoleNameAvailable("SCANNER"));
		// The seeded role keeps the same number of privilege maps it had before the new role was
		// created and removed.
		assertEquals(executorPrivileges, rolePrivilegeManagerDao.getRole("SCAN_EXECUTOR").getPrivilegeMaps().size());
	}

	@Test
	public void dataSourceTypeMapComesFromTheDriversFile() {
		// The map is keyed by java.sql.Types constants and is looked up by driver class, here the
		// H2 driver.
		Map<Integer, JDBCTypeMap> map = dataSourceTypeManagerService.getDataSourceTypeMap(org.h2.Driver.class);
		assertEquals(String.class, map.get(Types.VARCHAR).getBestClass());
		// These expected scanner types are the values configured for the driver; they are compared
		// as numbers only.
		assertEquals(4L, map.get(Types.VARCHAR).getScannerType());
		assertEquals(8L, map.get(Types.TIMESTAMP).getScannerType());
	}

	@Test
	public void shippedLicenceRefusesEveryModule() {
		// Reloading first makes the check read the licence again instead of relying on state
		// already held by the shared context.
		licenseManager.reloadLicense();
		for (LicenseManager.RaxaModule module : LicenseManager.RaxaModule.values())
			assertFalse(module.name(), licenseManager.isModuleLicensed(module));
	}

	@Test
	public void recentEventsArePagedAndUnreadOnesUpdated() {
		// Twenty-five new events are saved, more than the recent list returns.
		for (int i = 0; i < 25; i++)
			eventDao.saveCommit(new Event("Event " + i, null, new Date(), Event.EventType.Information));
		// The recent list is capped at 20 however many events are stored.
		assertEquals(20, eventDao.getRecent().size());
		// The count is taken first because other tests in the shared context also leave unread
		// events; marking one as read must lower it by exactly one.
		int unread = eventDao.getUnread().size();
		Event e = eventDao.getUnread().get(0);
		e.setRead(true);
		eventDao.update(e);
		assertEquals(unread - 1, eventDao.getUnread().size());
		// a subject longer than its column is cut
		StringBuilder subject = new StringBuilder();
		// Each append adds 22 characters, so 14 appends give 308 characters, more than the stored
		// subject can hold.
		while (subject.length() < 300)
			subject.append("Task with a long name ");
		eventDao.saveCommit(new Event(subject.toString(), null, new Date(), Event.EventType.Information));
		// The newest event comes first in the recent list, and its subject is stored cut to 254
		// characters.
		assertEquals(254, eventDao.getRecent().get(0).getSubject().length());
	}

	@Test
	public void passwordStrengthProgramPrintsEachStrength() {
		// Output goes to a buffer while main runs, and the original stream is restored in finally
		// so later tests print normally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			PasswordStrengthEvaluator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The printed text is the failure message. The expected line uses the evaluator's own
		// verdict for the same password, so it does not depend on which strength that is.
		assertTrue(printed.toString(), printed.toString().contains("The strength of G0dFath3r$ is "
				+ PasswordStrengthEvaluator.getPasswordStrength("G0dFath3r$").name()));
		// The program prints exactly three lines.
		assertEquals(3, printed.toString().split("\n").length);
	}
}
