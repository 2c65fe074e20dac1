/*
 * Stores a discovery task as a JPA entity that is linked one-to-one to a DataSourceAccountMapping,
 * with the foreign key held on the mapping side. The name-based constructor sets the mapping's
 * back-reference, and the pre-remove hook clears it so the mapping does not point at a deleted
 * task. The scan type is not persisted. It starts as COMPLETE on every construction, including
 * when JPA loads the entity through the no-arg constructor.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.task.TaskDefinition;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.PreRemove;

/**
 * mappedBy leaves the foreign key on DataSourceAccountMapping, so the mapping is linked back to its
 * task here, and unlinked when the task is removed.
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
	 * Java transient, so JPA does not persist it, and a loaded task reports COMPLETE until
	 * setScanType is called.
	 */
	private transient Type scanType = DiscoveryTaskDefinition.Type.COMPLETE;

	public DiscoveryTaskDefinition() {
		super();
	}

	public DiscoveryTaskDefinition(DataSourceAccountMapping ds, String name) {
		super(name);
		dataSourceAccountMapping = ds;
		// The mapping owns the foreign key, so without this back-reference the link would not be
		// written to the database.
		ds.setDiscoveryTask(this);
	}

	@PreRemove
	void unlinkDataSourceAccountMapping() {
		// Clears the link only if the mapping still points at this task, so a mapping already
		// reassigned to another task keeps that link.
		if (dataSourceAccountMapping != null && dataSourceAccountMapping.getDiscoveryTask() == this) {
			dataSourceAccountMapping.setDiscoveryTask(null);
		}
	}

	/**
	 * Unlike the name constructor, this neither passes a name to the superclass nor sets the
	 * mapping's back-reference.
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
		// Returns the same fixed name for every instance, whatever name was given to the
		// constructor.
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
