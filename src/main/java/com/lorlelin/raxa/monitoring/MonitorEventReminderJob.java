/*
 * Quartz job that takes a reminder notifier from the merged job data map and calls its remind
 * method, logging any failure instead of rethrowing it.
 */
package com.lorlelin.raxa.monitoring;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MonitorEventReminderJob extends QuartzJobBean implements StatefulJob {
	private static final Logger logger = LoggingService.getLogger(MonitorEventReminderJob.class);

	@Transactional(propagation = Propagation.REQUIRED)
	@Override
	protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
		try {
			// The notifier must be in the job or trigger data under this key; if it is absent, the
			// resulting NullPointerException is caught below.
			MonitorEventReminderNotifier monitorEventReminderNotifier = (MonitorEventReminderNotifier) context.getMergedJobDataMap().get("monitorEventReminderNotifier");
			monitorEventReminderNotifier.remind();
		} catch (Exception e) {
			// Every exception stops here, so Quartz never receives a JobExecutionException from
			// this job.
			LoggingService.logStackTrace(logger, e);
		}
	}
}
