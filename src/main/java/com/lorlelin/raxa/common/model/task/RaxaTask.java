/*
 * Gives a running job its task definition and event store.
 */
package com.lorlelin.raxa.common.model.task;

import com.lorlelin.raxa.common.model.event.dao.EventDao;

public interface RaxaTask {
	TaskDefinition getTaskDefinition();

	public EventDao getEventDao();
}
