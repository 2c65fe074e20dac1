package com.lorlelin.raxa.common.agent;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for agents that run on their own thread. Subclasses put their work in execute() and should
 * poll alive() to end it after stopAgent().
 */
public abstract class Agent extends Thread {

	private final Logger logger = LoggingService.getLogger(Agent.class);
	
	private volatile boolean alive = false;
	
	/**
	 * alive is set before start() so execute() sees true on its first check.
	 */
	public void startAgent(){
		//Set this agent to be in alive state
		alive = true;
		//Start this thread executing the code in the derived class
		start();
	}
	
	
	public synchronized void stopAgent(){
		//Set this agent to be in the stopped state
		//You will have to provide the derived class a way of gracefully terminating 
		//the loop by checking 'alive' status in its execute method
		this.alive = false;
	}
	
	public boolean alive(){
		return this.alive;
	}
	
	protected abstract void execute();
	
	
	@Override
	public void run()
	{
		// Naming the thread after the concrete class makes thread dumps show which agent it is.
		setName(getClass().getName());

		if( logger.isLoggable( Level.INFO ))
		{
			logger.info("Starting agent "+getClass().getName());
		}
		
		//Run the derived classes execute method 
		execute();
		
		//Log the stop message
		if( logger.isLoggable( Level.INFO ))
		{
			logger.info("Stopping agent "+getClass().getName());
		}
		//Mark the status as not 'alive'
		alive = false;
	}
}
