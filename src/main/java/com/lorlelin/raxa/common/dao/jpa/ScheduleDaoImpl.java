/*
 * Schedule repository built on GenericDaoImpl. Each method narrows a generic operation to Schedule
 * and carries a Secure tag naming the CMN_SCHEDULE object and one privilege: VIEW for reads, and
 * ADD, EDIT or DELETE for writes.
 */
package com.lorlelin.raxa.common.dao.jpa;

import com.lorlelin.raxa.common.dao.ScheduleDao;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class uses the JPA EntityManager to save/delete and retrieve
 * Schedule objects.
 */
@Repository("scheduleDao")

public class ScheduleDaoImpl extends GenericDaoImpl implements ScheduleDao {
	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.DELETE)
	public void delete(final Schedule schedule) {
		super.delete(schedule);
	}

	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.VIEW)
	public Schedule findById(Integer id) {
		return super.findById(Schedule.class, id);
	}

	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.VIEW)
	public List<Schedule> getAll() {
		// Runs the named query declared on Schedule, which selects every row.
		return findByNamedQuery("getSchedules");
	}

	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.VIEW)
	public Schedule getDefaultSchedule() {
		// The query matches rows whose defaultSchedule is true. An empty result gives null, and
		// when several rows match, the first one returned is used.
		List<Schedule> ls = findByNamedQuery("getDefaultSchedule");
		return ls.size() == 0 ? null : ls.get(0);
	}

	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.ADD)
	public void save(final Schedule schedule) {
		super.save(schedule);
	}

	@Secure(appObject = Privileges.AppObject.CMN_SCHEDULE, operations = Privileges.Privilege.EDIT)
	public Schedule update(final Schedule schedule) {
		return super.update(schedule);
	}

}
