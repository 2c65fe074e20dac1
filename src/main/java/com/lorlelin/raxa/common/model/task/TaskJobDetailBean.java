/*
 * Spring-configured Quartz job detail that finds a job's TaskDefinition by the job detail's own
 * name and hands out the injected event store. Task.execute casts its job detail to RaxaTask and
 * polls getTaskDefinition until it gets a non-null result.
 */
package com.lorlelin.raxa.common.model.task;

import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.model.task.dao.TaskDefinitionDao;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.scheduling.quartz.JobDetailBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class TaskJobDetailBean extends JobDetailBean implements RaxaTask {

	private static final long serialVersionUID = 1L;
	@Resource(name = "taskDefinitionDao")
	private TaskDefinitionDao taskDefinitionDao;

	@Resource(name = "eventDao")
	private EventDao eventDao;

	@Resource(name = "txManager")
	private PlatformTransactionManager txManager;
	
	/**
	 * Each call runs its own read-only transaction and looks up the definition by this job
	 * detail's name, so the two names must match; whatever the DAO returns, including null, is
	 * passed back.
	 */
	public TaskDefinition getTaskDefinition() {
		TransactionTemplate transactionTemplate = new TransactionTemplate(
				txManager);
		transactionTemplate.setReadOnly(true);
		return (TaskDefinition) transactionTemplate
				.execute(new TransactionCallback() {
					public Object doInTransaction(TransactionStatus status) {
						return taskDefinitionDao
								.findByName(getName());
					}
				});
	}

	public EventDao getEventDao() {
		return eventDao;
	}

	private static Logger logger = LoggingService
			.getLogger(TaskJobDetailBean.class);
}
