package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.dao.ScheduleDao;
import com.lorlelin.raxa.common.exception.SchedulerManagerException;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.xml.sax.SAXException;

/**
 * The Interface SchedulerManager.
 */
public interface SchedulerManagerService {

	/**
	 * Adds the one time task.
	 * 
	 * @param jobName
	 *            the job name
	 * @param jobDetail
	 *            the job detail
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	void addOneTimeTask(String jobName, JobDetail jobDetail)
			throws SchedulerManagerException;

	/**
	 * Adds the task to schedule.
	 * 
	 * @param schedule
	 *            the schedule
	 * @param taskDefinition
	 *            the task definition
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	void addTaskToSchedule(Schedule schedule, TaskDefinition taskDefinition)
			throws SchedulerManagerException;

	/**
	 * Creates the default schedules.
	 * 
	 * @return the schedule
	 * 
	 * @throws ParserConfigurationException
	 */

	Schedule createDefaultSchedules() throws ParserConfigurationException,
			SAXException, IOException, ParseException;

	/**
	 * Creates the schedule.
	 * 
	 * @param name
	 *            the name
	 * @param startTime
	 *            the start time
	 * @param interval
	 *            the interval
	 * 
	 * @return the schedule
	 */
	Schedule createSchedule(String name, Date startTime, int interval);

	/**
	 * Delete schedule.
	 * 
	 * @param schedule
	 *            the schedule
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	void deleteSchedule(Schedule schedule) throws SchedulerManagerException;

	/**
	 * Delete task definition.
	 * 
	 * @param taskDef
	 *            the task def
	 */
	void deleteTaskDefinition(TaskDefinition taskDef);

	/**
	 * Delete tasks associated with data source mapping.
	 * 
	 * @param mapping
	 *            the mapping
	 */
	void deleteTasksAssociatedWithDataSourceMapping(
			DataSourceAccountMapping mapping);

	/**
	 * Gets the currently executing jobs.
	 * 
	 * @return the currently executing jobs
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	List getCurrentlyExecutingJobs() throws SchedulerManagerException;

	/**
	 * Gets the default schedule.
	 * 
	 * @return the default schedule
	 */
	Schedule getDefaultSchedule();

	/**
	 * Gets the schedule dao.
	 * 
	 * @return the schedule dao
	 */
	ScheduleDao getScheduleDao();

	/**
	 * Gets the schedules.
	 * 
	 * @return the schedules
	 */
	Iterable<Schedule> getSchedules();

	/**
	 * Gets the schedules.
	 * 
	 * @param accountObjId
	 *            id of {@link SecurityAccount} who owned these schedules
	 * @return the schedules
	 */
	Iterable<Schedule> getSchedules(long accountObjId);

	/**
	 * Gets the task definition dao.
	 * 
	 * @return the task definition dao
	 */
	TaskDefinitionDao getTaskDefinitionDao();

	/**
	 * Gets the tasks.
	 * 
	 * @param schedule
	 *            the schedule
	 * 
	 * @return the tasks
	 */
	Iterable<TaskDefinition> getTasks(Schedule schedule);

	/**
	 * Gets the tasks associated with data source mapping.
	 * 
	 * @param mapping
	 *            the mapping
	 * 
	 * @return the tasks associated with data source mapping
	 */
	DiscoveryTaskDefinition getTasksAssociatedWithDataSourceMapping(
			DataSourceAccountMapping mapping);

	/**
	 * Initialize job execution context.
	 * 
	 * @param jobExecutionContext
	 *            the job execution context
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	public void initializeJobExecutionContext(
			JobExecutionContext jobExecutionContext)
			throws SchedulerManagerException;

	/**
	 * Checks if is running.
	 * 
	 * @param taskDef
	 *            the task def
	 * 
	 * @return true, if is running
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	boolean isRunning(TaskDefinition taskDef) throws SchedulerManagerException;

	/**
	 * Checks if is scheduler disabled.
	 * 
	 * @return true, if is scheduler disabled
	 */
	boolean isSchedulerDisabled();

	/**
	 * Removes the task from schedule.
	 * 
	 * @param schedule
	 *            the schedule
	 * @param taskDefinition
	 *            the task definition
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	void removeTaskFromSchedule(Schedule schedule,
			TaskDefinition taskDefinition) throws SchedulerManagerException;

	/**
	 * Sets the schedule dao.
	 * 
	 * @param ScheduleDao
	 *            the new schedule dao
	 */
	void setScheduleDao(ScheduleDao ScheduleDao);

	/**
	 * Adjusts the <code>Schedule</code> in response to
	 * <code>createSchedule</code>, and also fires that schedule
	 * 
	 * @param schedule
	 * @param date
	 */
	Schedule setScheduleNextRunDate(Schedule schedule, Date date);

	/**
	 * @param pSchedulerDisabled
	 *            the schedulerDisabled to set
	 */
	public void setSchedulerDisabled(boolean pSchedulerDisabled);

	/**
	 * Sets the task definition dao.
	 * 
	 * @param TaskDefinitionDao
	 *            the new task definition dao
	 */
	void setTaskDefinitionDao(TaskDefinitionDao TaskDefinitionDao);

	/**
	 * Trigger task.
	 * 
	 * @param taskDef
	 *            the task def
	 * 
	 * @throws SchedulerManagerException
	 *             the scheduler manager exception
	 */
	void triggerTask(TaskDefinition taskDef) throws SchedulerManagerException;

	/**
	 * adjusts the <code>Schedule</code> in response to
	 * <code>createSchedule</code>.
	 * 
	 * @param schedule
	 */
	void updateSchedule(Schedule schedule) throws SchedulerManagerException;

	/**
	 * Update task schedules.
	 * 
	 * @param schedule
	 *            the schedule
	 * @param taskDefinition
	 *            the task definition
	 */
	void updateTaskSchedules(Schedule schedule, TaskDefinition taskDefinition);
}
