package com.lorlelin.raxa.common.agent;

import com.lorlelin.raxa.common.services.SchedulerManagerService;

/**
 * Implementations only hold the service. All scheduling work is delegated to it.
 */
public interface SchedulerAgent {

	/* This is a non-application launching agent. This agent does not perform any
	 * 'process like' tasks. The reason to have an agent like this is that it can
	 * be used as a queue which can enforce serial processing using Spring's 
	 * Quartz Scheduler Library
	 */
	
	//The agent itself does not do anything, it is just a wrapper to the 
	//the scheduler manager service
	public SchedulerManagerService getSchedulerManagerService();

	public void setSchedulerManagerService(
			SchedulerManagerService schedulerManagerService);

}
