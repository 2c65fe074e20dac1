/*
 * Simulates a long-running job: each prototype-scoped instance sleeps a random delay once per unit
 * of its scale, adding one to progress after each sleep, then calls complete(). updateStatus is a
 * polling hook that returns false in every branch, whether the task is paused, finished or still
 * running.
 */
package com.lorlelin.raxa.common.dummy;

import com.lorlelin.raxa.common.model.task.Task;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.Date;
import java.util.Random;
import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

// Note the scope is prototype
@Service("dummyTask")
@Scope("prototype")
public class DummyTask extends Task {

	private static final Logger logger = LoggingService.getLogger(DummyTask.class);

	public DummyTask()
	{
		// Progress starts at zero before any execution.
		setProgress(0);
	}

	static String[] dummyValues = { "NEW_OVERLAP_SEARCH_TRACKING", "TEST", "TAB1", "X1", "STG_REFERRAL", "STG_REFERRAL_APPLICATION", "STG_REQUISITION", "STG_REQUISITION_NOTES", "STG_REQ_POSITION", "STG_REQ_RECRUITER", "STG_REQ_REVIEWER", "STG_ROLE", "STG_SHARED_REASON_LU", "STG_SOURCE", "STG_STATUS_CODE_D", "TEMP", "TEST2", "TIMEX", "TIME_D_WILMA", "TIME_D_WILMA2", "TIME_D_WILMA_TEMP", "X", "XAPPL", "XAPPL2", "XAPPLFIX", "ORGANIZATIONALUNITS_D", "ORGANIZATIONALUNITS_D_KEY", "OWF_COMPENSATIONCOMPONENT", "OWF_CURRENTCOMPINCENTIVEINFO", "OWF_METAHISTORY", "OWF_OFFER", "OWF_PROPOSEDCOMPINCENTIVEINFO", "OWF_ROUTEDUSER", "RECRUITER_ROLE_W", "REQUISITION_EMPLOYEE_I", "REQUISITION_F", "STATUS_CODE_D", "OWF_VP", "PLAN_TABLE", "REFERRAL_KEY", "REQUISITION_KEY", "STG_APPLICATION", "STG_APPLICATION_STATUS_LOG", "STG_APPLICATION_STATUS_LU" };
	static Random rnd = new Random();
	int inc = rnd.nextInt(4) + 1;
	


	

	public boolean updateStatus(long poll) throws Exception
	{
		if (getPaused())
		{
			return false;
		}

		// Progress equal to scale means every step of internalExecute has run.
		if (getProgress() == getScale())
		{
			// increment to finish, do not attempt to alter status
			return false;
		}

		
		return false;
	}

	@Override
	protected void internalExecute(JobExecutionContext jec) throws JobExecutionException {
		
		//print the time when the execution started
		logger.fine("running as "+ new Date() );
		
		for (int i = 0; i < getScale(); i++)
		{
			try
			{
				// nextInt(1000) yields 0 to 999 ms, so a scale of 10 takes roughly 0 to 10 seconds
				// in total.
				Thread.sleep(rnd.nextInt(1000));
				incrementProgress(1);
			}
			catch (InterruptedException e)
			{
				// An interrupt during a sleep ends the loop early, so complete() is never reached
				// and progress stays partial.
				throw new JobExecutionException(e);
			}
		}
		
		complete();
		
	}

}
