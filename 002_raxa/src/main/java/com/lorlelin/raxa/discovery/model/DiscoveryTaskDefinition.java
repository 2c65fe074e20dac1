package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.TaskDefinition;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * mappedBy leaves the foreign key on DataSourceAccountMapping, so setting only this side does not
 * write the link.
 */
@Entity(name = "DSCVRY_TASK_DEF")
public class DiscoveryTaskDefinition extends TaskDefinition {
	static final String DS = "_DS";

	public static enum Type {
		SECURITY, CLASSIFICATION, COMPLETE, Structure, None, SIZE, MONITORING
	}

	@OneToOne(cascade = { CascadeType.MERGE }, mappedBy = "discoveryTask")
	DataSourceAccountMapping dataSourceAccountMapping;

	/**
	 * Not persisted, so a loaded task reports COMPLETE until setScanType is called.
	 */
	private transient Type scanType = DiscoveryTaskDefinition.Type.COMPLETE;

	public DiscoveryTaskDefinition() {
		super();
	}

	public DiscoveryTaskDefinition(DataSourceAccountMapping ds, String name) {
		super(name);
		dataSourceAccountMapping = ds;
	}

	/**
	 * Leaves the name unset, because only the no-arg superclass constructor runs.
	 */
	public DiscoveryTaskDefinition(DataSourceAccountMapping ds, Type scanType) {
		dataSourceAccountMapping = ds;
		this.scanType = scanType;
	}

	public DataSourceAccountMapping getDataSourceAccountMapping() {
		return dataSourceAccountMapping;
	}

	@Override
	public String getTaskName() {
		return "discoveryTask";
	}

	public void setDataSourceAccountMapping(DataSourceAccountMapping dataSourceAccountMapping) {
		this.dataSourceAccountMapping = dataSourceAccountMapping;
	}

	public Type getScanType() {
		return scanType;
	}

	public void setScanType(Type type) {
		this.scanType = type;
	}
}
