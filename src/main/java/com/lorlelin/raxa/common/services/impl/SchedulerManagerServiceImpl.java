/*
 * Keeps stored schedules and task definitions in step with jobs registered in a Quartz scheduler,
 * which is reached through a saved JobExecutionContext. At startup, init creates the default
 * schedules from an XML resource when no default schedule is stored. initializeJobExecutionContext
 * must run before any method that touches the scheduler, because every such call goes through that
 * saved context. It then registers a job for each task definition of each schedule unless the
 * scheduler is disabled. Jobs are keyed by definition name in the "Default" group, so registering
 * a definition first deletes any job with the same name.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.dao.ScheduleDao;
import com.lorlelin.raxa.common.exception.SchedulerManagerException;
import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.Task;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.model.task.TaskJobDetailBean;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.services.SchedulerManagerService;
import com.lorlelin.raxa.common.services.SecuredMethod;
import com.lorlelin.raxa.common.task.TaskTrigger;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.xml.parsers.ParserConfigurationException;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@Service("schedulerManagerService")
public class SchedulerManagerServiceImpl implements SchedulerManagerService,ApplicationContextAware {

    static final String DEFAULT_SCHEDULE = "Default Schedule";
    private static final String TASK_ID = "_TASK_ID";

    private static Logger logger = LoggingService.getLogger(SchedulerManagerService.class);
    /**
     * Set by Spring through setApplicationContext; each job registration looks up its trigger and
     * job detail beans here.
     */
    public ApplicationContext applicationContext;

    @Resource(name = "scheduleDao")
    private ScheduleDao scheduleDao;

    @Resource(name = "taskDefinitionDao")
    private TaskDefinitionDao taskDefinitionDao;

    /**
     * Created once in the constructor; createSchedule, getDefaultSchedule and getSchedules check
     * their permission through it before reaching the DAOs.
     */
    private final Authorizer authorizer;
    /**
     * Null until initializeJobExecutionContext runs; every scheduler call dereferences it.
     */
    private JobExecutionContext jobExecutionContext;
    /**
     * When true, initializeJobExecutionContext still saves the context but registers no jobs;
     * other scheduler calls are unaffected.
     */
    private boolean schedulerDisabled = false;


    @Resource(name = "txManager")
    private PlatformTransactionManager txManager;

    public SchedulerManagerServiceImpl() {
        authorizer = new Authorizer();
    }

    /**
     * The job detail bean is looked up by task name plus "Detail", so a definition with task name
     * "scan" needs a bean named "scanDetail". The job takes the definition's name in group
     * "Default", the same key that removeJobFromScheduler and triggerTask use.
     */
    private void addJobToScheduler(Schedule schedule,TaskDefinition td) throws SchedulerManagerException {
        // Clears any earlier registration under this name, so re-adding a definition replaces its
        // job and trigger rather than clashing with them.
        removeJobFromScheduler(td);
        TaskTrigger trigger = (TaskTrigger)applicationContext.getBean("taskTrigger");
        trigger.setName(td.getName());
        trigger.setSchedule(schedule);
        TaskJobDetailBean jb = (TaskJobDetailBean)applicationContext.getBean(td.getTaskName()+ "Detail");
        jb.setName(td.getName());
        jb.setGroup("Default");
        
        try {
            // A scheduling failure here is passed to the caller, as is a failure in the removal
            // above.
            getJobExecutionContext().getScheduler().scheduleJob(jb, trigger);
        } catch (SchedulerException e) {
        	throw new SchedulerManagerException(e);
        }
    }
    
    /**
     * Unlike addJobToScheduler, nothing is removed first, so a name already registered makes
     * Quartz reject scheduleJob, and that error is wrapped as a SchedulerManagerException.
     */
    public void addOneTimeTask(String name, JobDetail job) throws SchedulerManagerException {
        TaskTrigger trigger = (TaskTrigger)applicationContext.getBean("taskTrigger");
        trigger.setName(name);
        trigger.setSchedule(null);
        job.setName(name);
        job.setGroup("Default");
        try {
            getJobExecutionContext().getScheduler().scheduleJob(job, trigger);
        } catch (SchedulerException e) {
           	throw new SchedulerManagerException(e);
        }
    }

    /**
     * Registers the job only; the link between schedule and definition is not persisted here.
     */
    public void addTaskToSchedule(final Schedule schedule,final TaskDefinition td) throws SchedulerManagerException{
    	addJobToScheduler(schedule,td);
    }

    
    public void checkAuthorized(SecuredMethod method) {
        authorizer.checkAuthorized(method);
    }

    /**
     * Reads /defaultSchedules.xml and saves one Schedule per schedule element, returning the one
     * marked default="true". If several are marked, the last one wins; if none is marked, the
     * result is null. Start times use the timeFormat attribute on the document's first child, or
     * the locale's short time format when that attribute is absent.
     */
    @Transactional(readOnly = false,propagation = Propagation.REQUIRES_NEW)
    public Schedule createDefaultSchedules() throws ParserConfigurationException, SAXException, IOException, ParseException {
        logger.info("Initializing default schedule");
        Document doc;

        doc = XMLHelper.readXMLFromStream(this.getClass().getResourceAsStream("/defaultSchedules.xml"));
        NodeList nList = doc.getElementsByTagName("schedule");
        String timeFormat = XMLHelper.getAttributeAsString(doc.getFirstChild().getAttributes(), "timeFormat",null);

        DateFormat timeParser;
        if (timeFormat == null) {
            timeParser = DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            timeParser = new SimpleDateFormat(timeFormat);
        }
        Schedule defaultSch = null;

        for (int i = 0; i < nList.getLength(); i++) {
            Node node = nList.item(i);
            NamedNodeMap nmAttrs = node.getAttributes();

            int repeatEvery = XMLHelper.getAttributeAsInt(nmAttrs, "repeatEvery", 0);
            String name = XMLHelper.getAttributeAsString(nmAttrs, "name",null);
            String stTime = XMLHelper.getAttributeAsString(nmAttrs, "startTime", "now");

            boolean defaultSchedule = XMLHelper.getAttributeAsBoolean(nmAttrs, "default", false);
            Date start;
            // A configured startTime counts only for repeating schedules; "now", a repeatEvery of
            // 0 or less, or an unparseable time all start the schedule at the current moment.
            if (!stTime.equals("now") && repeatEvery > 0) {
                try {
                    Calendar cal = Calendar.getInstance();
                    start = timeParser.parse(stTime);

                    // place the configured time on today's date, then step forward by the interval until it is not in the past
                    Calendar calTime = Calendar.getInstance();
                    calTime.setTime(start);
                    calTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));
                    calTime.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                    calTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
                    
                    // The repeatEvery value is added in minutes. With the time now 10:07,
                    // startTime 09:00 and repeatEvery 30, the start moves 09:00, 09:30, 10:00,
                    // 10:30 and stops at 10:30. A time later today is kept as it is. The loop ends
                    // because repeatEvery is positive on this branch.
                    while (calTime.before(cal)) {
                        calTime.add(Calendar.MINUTE, repeatEvery);
                    }
                    start = calTime.getTime();
                } catch (ParseException e) {
                    start = new Date();
                }
            }else{
            	start=new Date();
            }
            Schedule s = new Schedule(name, start, repeatEvery);
            if (defaultSchedule) {
                s.setDefault(true);
                defaultSch = s;
            }
            // Each schedule is saved as soon as it is built, inside the new transaction, so a
            // later failure in the loop rolls back all of them.
            scheduleDao.save(s);
        }
        return defaultSch;
    }

    /**
     * The new schedule has no tasks, so no job is registered.
     */
    public Schedule createSchedule(String name, Date scheduleDt, int repSec) {
        checkAuthorized(SecuredMethod.createSchedule);
        Schedule schedule = new Schedule(name, scheduleDt, repSec);
        scheduleDao.save(schedule);
        return schedule;

    }

    /**
     * Jobs go before the stored record; if removing a job fails, the exception leaves the schedule
     * in storage.
     */
    public void deleteSchedule(Schedule schedule) throws SchedulerManagerException {
    	for(TaskDefinition td:schedule.getTaskDefinitions()){
    		removeJobFromScheduler(td);
    	}
        scheduleDao.delete(schedule);
    }

    /**
     * Removing the job comes first, so a scheduler failure leaves the definition stored.
     */
    public void deleteTaskDefinition(TaskDefinition td){
    	 removeJobFromScheduler(td);
    	 taskDefinitionDao.delete(td);
    }
    
/**
 * Scans every schedule and deletes each discovery task whose mapping is equal to dsm, not just the
 * first one found.
 */
public void deleteTasksAssociatedWithDataSourceMapping(DataSourceAccountMapping dsm){
	for (Schedule sch : getSchedules()) {
        for (TaskDefinition t : getTasks(sch)) {
        	if( t instanceof DiscoveryTaskDefinition)
        	if( ((DiscoveryTaskDefinition)t).getDataSourceAccountMapping().equals(dsm)){
        		deleteTaskDefinition(t);
        		
        	}
        }
	}
}

    public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * These are the jobs executing at this moment in the scheduler behind the saved context.
	 */
	public List<JobExecutionContext> getCurrentlyExecutingJobs() throws SchedulerManagerException{
        try {
            return getJobExecutionContext().getScheduler().getCurrentlyExecutingJobs();
        } catch (SchedulerException e) {
        	throw new SchedulerManagerException(e);
        }
    }

    public Schedule getDefaultSchedule() {
        checkAuthorized(SecuredMethod.getDefaultSchedule);
        return scheduleDao.getDefaultSchedule();
    }

    public JobExecutionContext getJobExecutionContext() {
        return jobExecutionContext;
    }

    public ScheduleDao getScheduleDao() {
        return scheduleDao;
    }

    public Iterable<Schedule> getSchedules() {
        return getSchedules(0);
    }

    /**
     * Permission is checked on every call, including the overload without arguments.
     */
    public Iterable<Schedule> getSchedules(long lastPollTime) {
        checkAuthorized(SecuredMethod.getSchedules);
        return scheduleDao.getAll();
    }

    public TaskDefinitionDao getTaskDefinitionDao() {
        return taskDefinitionDao;
    }

    public Iterable<TaskDefinition> getTasks(Schedule schedule) {
        return schedule.getTaskCollection();
    }
    
    /**
     * Matches on mapping id rather than object equality and returns the first match in
     * schedule-then-task order, or null when nothing matches.
     */
    public DiscoveryTaskDefinition getTasksAssociatedWithDataSourceMapping(DataSourceAccountMapping dsm){
    	for (Schedule sch : getSchedules()) {
            for (TaskDefinition td : getTasks(sch)) {
            	if( td instanceof DiscoveryTaskDefinition)
            	if( ((DiscoveryTaskDefinition)td).getDataSourceAccountMapping().getId().equals(dsm.getId())){
            		return (DiscoveryTaskDefinition)td;
            		
            	}
        	}
    	}
    	return null;
    }

    public PlatformTransactionManager getTxManager() {
        return txManager;
    }

    @PostConstruct
    public void init() {
            TransactionTemplate transactionTemplate = new TransactionTemplate(txManager);
            transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
            transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                public void doInTransactionWithoutResult(TransactionStatus status) {
                    try {

                        Schedule sch = getDefaultSchedule();
                        if (sch == null) {
                            logger.info("Creating default schedule");
                            createDefaultSchedules();
                        }
                    } catch (Exception e) {
                        LoggingService.log(logger,Level.SEVERE, e.getMessage(), e);
                        throw new RuntimeException(e);
                    }
                }
            });
    }

    /**
     * The context is saved before the disabled check, so triggerTask, isRunning and the other
     * scheduler calls still work when registration is skipped. The first definition that fails to
     * register aborts the loop, and the remaining definitions are left unscheduled.
     */
    @SuppressWarnings("unchecked")
	@Transactional
    public void initializeJobExecutionContext(JobExecutionContext context) throws SchedulerManagerException {
        setJobExecutionContext(context);
        if (!isSchedulerDisabled()) {
        	Iterable s = getSchedules();
        	
            for (Schedule sch : (Iterable<Schedule>)s) {
                Iterator itTaskDef = sch.getTaskDefinitions().iterator();
                while (itTaskDef.hasNext()) {
                	TaskDefinition td = (TaskDefinition) itTaskDef.next();
                	addJobToScheduler(sch, td);
                }
                
            }
        }
    }

    /**
     * Gives the answer as a boolean, whereas checkAuthorized is the form used to guard this
     * service's own methods.
     */
    public boolean isAuthorized(SecuredMethod method) {
        return authorizer.authorize(method);
    }


    public boolean isSchedulerDisabled() {
        return schedulerDisabled;
    }

    /**
     * In Quartz, deleting a job that is not registered returns false instead of throwing, so this
     * is safe to call before the first registration of a name.
     */
    private void removeJobFromScheduler(TaskDefinition td) throws SchedulerManagerException {
        try {
            getJobExecutionContext().getScheduler().deleteJob(td.getName(), "Default");
        } catch (SchedulerException e) {
        	throw new SchedulerManagerException(e);
        }
    }
    
    /**
     * The task is dropped from the schedule and deleted, since a definition cannot stand without
     * its schedule, before its job is removed. A failure removing the job therefore leaves the
     * stored change in place.
     */
    public void removeTaskFromSchedule(final Schedule schedule,final TaskDefinition td) throws SchedulerManagerException {
    	schedule.getTaskCollection().remove(td);
    	scheduleDao.update(schedule);
    	taskDefinitionDao.delete(td);
    	removeJobFromScheduler(td);
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    private void setJobExecutionContext(JobExecutionContext context) {
        this.jobExecutionContext = context;
    }

    public void setScheduleDao(ScheduleDao scheduleDao) {
        this.scheduleDao = scheduleDao;
    }

    public void setSchedulerDisabled(boolean schedulerDisabled) {
        this.schedulerDisabled = schedulerDisabled;
    }

    public void setTaskDefinitionDao(TaskDefinitionDao taskDefinitionDao) {
        this.taskDefinitionDao = taskDefinitionDao;
    }

    public void setTxManager(PlatformTransactionManager txManager) {
        this.txManager = txManager;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

    /**
     * Fires the registered job at once by name in group "Default", without changing its trigger;
     * any SchedulerException is wrapped.
     */
    public void triggerTask(TaskDefinition task) throws SchedulerManagerException {
        try {
            getJobExecutionContext().getScheduler().triggerJob(task.getName(), "Default");
        } catch (SchedulerException e) {
        	throw new SchedulerManagerException(e);
        }
    }

    /**
     * The schedule is saved first, then each task's job is registered again so its trigger picks
     * up the new schedule. A failure partway through leaves the schedule saved, with some jobs
     * updated and the rest not.
     */
    public void updateSchedule(Schedule schedule) throws SchedulerManagerException {
        scheduleDao.update(schedule);
        for (TaskDefinition td : schedule.getTaskDefinitions()) {
            removeJobFromScheduler(td);
            addJobToScheduler(schedule, td);
        }
    }

    /**
     * Reloads the schedule by id, so unsaved changes on the argument are ignored and the stored
     * instance is returned. The dates move only on the first run or when the given date is later
     * than the stored next date. For example, with next at 10:00 and date 10:30, last becomes
     * 10:00 and next becomes 10:30; a date of 09:45 changes nothing.
     */
    @Transactional
    public Schedule setScheduleNextRunDate(Schedule schedule,Date date) {
    	schedule = scheduleDao.findById(schedule.getId());
        if (schedule.getLastRunDate() == null || schedule.getNextRunDate().before(date)) {
            schedule.setLastRunDate(schedule.getNextRunDate());
            schedule.setNextRunDate(date);
            scheduleDao.update(schedule);
           
        }
        return schedule;
    }

    /**
     * Unlike addTaskToSchedule, a registration failure here is only logged, and the caller is not
     * told.
     */
    public void updateTaskSchedules(Schedule schedule,TaskDefinition td) {
    	
    		
        try {
        	addJobToScheduler(schedule,td);
        } catch (SchedulerManagerException e) {
            LoggingService.logStackTrace(logger, e);
        }
    
    }

	/**
	 * Only running jobs whose instance is a Task are checked, and they are matched by task
	 * definition id; any other running job is ignored.
	 */
	public boolean isRunning(TaskDefinition td) throws SchedulerManagerException {
		 List<JobExecutionContext> jobs = getCurrentlyExecutingJobs();

			for (JobExecutionContext job : jobs) {
				if (job.getJobInstance() instanceof Task) {
			        Task task = (Task) job.getJobInstance();
					if (task.getTaskDefinition() != null && task.getTaskDefinition().getId().equals(td.getId())) {
						return true;
					}
				}
			}
			
	return false;
		
	
	}

}
