/*
 * Spring prototype bean registered as the on-demand Quartz job detail for discovery. After
 * injection it sets DiscoveryTask as the job class and places the discovery service and monitor
 * facade in the job data map under the keys the task reads. Callers then fill the bean's
 * DiscoveryTaskDefinition through setScanType and setDataSourceAccountMapping. Prototype scope
 * gives each request its own definition.
 */
package com.lorlelin.raxa.discovery.task;

import com.lorlelin.raxa.common.model.event.dao.EventDao;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.RaxaTask;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.discovery.DiscoveryService;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition;
import com.lorlelin.raxa.discovery.model.DiscoveryTaskDefinition.Type;
import com.lorlelin.raxa.monitoring.MonitorFacade;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.quartz.JobDetailBean;
import org.springframework.stereotype.Service;

@Service("discoveryTask")
@Scope("prototype")
public class DiscoveryTaskJobDetailBean extends JobDetailBean implements RaxaTask {

	private static final long serialVersionUID = 1L;

	@Resource(name = "discoveryService")
	private DiscoveryService discoveryService;

	@Resource(name = "monitorFacade")
	private MonitorFacade monitorFacade;

	/**
	 * The mapping must be set first, since its name is read here; the definition's name is rebuilt
	 * on each call.
	 */
	public TaskDefinition getTaskDefinition() {
		discoveryTask.setName("On-demand " + discoveryTask.getScanType() + " of "
				+ discoveryTask.getDataSourceAccountMapping().getName());
		return discoveryTask;
	}

	/**
	 * Runs after injection. The keys must match the ones DiscoveryTask reads. The
	 * definition starts with Type.None and no mapping until the setters fill them.
	 */
	@PostConstruct
	void init() {
		setJobClass(DiscoveryTask.class);
		getJobDataMap().put("discoveryService", discoveryService);
		getJobDataMap().put("monitorFacade", monitorFacade);
		discoveryTask = new DiscoveryTaskDefinition(null, Type.None);
	}

	/**
	 * Created in init rather than at declaration, so the setters depend on init having run.
	 */
	private DiscoveryTaskDefinition discoveryTask;

	@Resource(name = "eventDao")
	private EventDao eventDao;

	public EventDao getEventDao() {
		return eventDao;
	}

	public void setEventDao(EventDao eventDao) {
		this.eventDao = eventDao;
	}

	public DataSourceAccountMapping getDataSourceAccountMapping() {
		return discoveryTask.getDataSourceAccountMapping();
	}

	public void setDataSourceAccountMapping(DataSourceAccountMapping dataSourceAccountMapping) {
		discoveryTask.setDataSourceAccountMapping(dataSourceAccountMapping);
	}

	public void setScanType(Type type) {
		discoveryTask.setScanType(type);
	}

}
