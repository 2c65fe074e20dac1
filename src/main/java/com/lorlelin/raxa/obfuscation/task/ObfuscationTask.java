package com.lorlelin.raxa.obfuscation.task;

import com.lorlelin.raxa.common.model.task.Task;
import com.lorlelin.raxa.common.services.ObfuscationService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz job for one obfuscation run. Its service comes from the merged job data map at execution
 * time, as DiscoveryTask's do.
 */
public class ObfuscationTask extends Task {

	private ObfuscationService obfuscationService;

	@Override
	protected void internalExecute(JobExecutionContext context) throws JobExecutionException {
		obfuscationService = (ObfuscationService) context.getMergedJobDataMap().get("obfuscationService");
		obfuscationService.runObfuscation(this, this);
		// a run that was cancelled (refused, or the engine not started) ends as a cancelled job
		incrementProgress(0);
	}

	@Override
	public boolean updateStatus(long pEpoch) throws Exception {
		if (getPaused()) {
			return false;
		} else if (getProgress() == getScale()) {
			return false;
		} else {
			return changed(pEpoch);
		}
	}
}
