package com.lorlelin.raxa.common.dao;

import com.lorlelin.raxa.common.model.Schedule;

import java.util.List;

/**
 * Repository for Schedule entities. getDefaultSchedule returns null rather than failing when no
 * schedule is flagged as default.
 */
public interface ScheduleDao {

	/**
	 * Save a new schedule to the repository.
	 * 
	 * @param schedule
	 *            the schedule to save
	 */
	void save(Schedule schedule);

	/**
	 * Update a schedule in the repository.
	 * 
	 * @param schedule
	 *            the schedule to update
	 * @return the persistent schedule
	 */
	Schedule update(Schedule schedule);

	/**
	 * Delete a schedule from the repository.
	 * 
	 * @param schedule
	 *            the schedule to delete
	 */
	void delete(Schedule schedule);

	/**
	 * Find a schedule by its unique identifier.
	 * 
	 * @return the retrieved schedule or <code>null</code>
	 */
	Schedule findById(Integer id);

	/**
	 * Get all schedules.
	 * 
	 * @return the list of retrieved schedules
	 */
	List<Schedule> getAll();

	/**
	 * Get the default schedule.
	 * 
	 * @return the retrieved schedule or null
	 */
	Schedule getDefaultSchedule();
}
