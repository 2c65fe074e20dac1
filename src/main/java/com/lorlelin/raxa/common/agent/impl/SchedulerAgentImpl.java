package com.lorlelin.raxa.common.agent.impl;

import com.lorlelin.raxa.common.agent.SchedulerAgent;
import com.lorlelin.raxa.common.exception.SchedulerManagerException;
import com.lorlelin.raxa.common.services.SchedulerManagerService;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Service;

/**
 * Because this is a StatefulJob, Quartz never runs two executions of this job at once, which is
 * what gives serial processing.
 */
@Service("schedulerAgent")
public class SchedulerAgentImpl extends QuartzJobBean implements StatefulJob, SchedulerAgent{
	
	
	//The scheduler has no knowledge of what this agent does. The agent 
	//itself does not contain any intelligence. All the scheduling intelligence
	//resides in this SchedulerService which is a wrapper to the scheduler service
	//provided by Spring.
	@Resource(name="schedulerManagerService")
	private SchedulerManagerService schedulerManagerService;
	
	
	private static final Logger logger = LoggingService.getLogger(SchedulerAgentImpl.class);
	
	@Override
	protected void executeInternal(JobExecutionContext jec) throws JobExecutionException {
		//for the simplicity of implementation, the jobExecutionContext object has been
		//directly sent as an argument
		try {
			// The whole context is handed over, so the service alone decides what each run does.
			schedulerManagerService.initializeJobExecutionContext(jec);
		} catch (SchedulerManagerException e) {
			// Failures are only logged, not rethrown as JobExecutionException, so Quartz treats
			// the run as finished normally.
			LoggingService.logStackTrace(logger, e);
		}
	}

	public SchedulerManagerService getSchedulerManagerService() {
		return schedulerManagerService;
	}


	public void setSchedulerManagerService(
			SchedulerManagerService schedulerManagerService) {
		this.schedulerManagerService = schedulerManagerService;
	}

	
	
}
