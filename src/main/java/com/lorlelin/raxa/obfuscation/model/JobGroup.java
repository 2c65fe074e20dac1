/*
 * Versioned JPA entity for a named job group, with a generated key and two named queries: one
 * lists every group, the other lists the jobs whose jobGroup has a given id. Callers run these
 * queries by name through the persistence layer, binding :id for the second.
 */
package com.lorlelin.raxa.obfuscation.model;

import com.lorlelin.raxa.common.model.Storable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

/**
 * A named group of obfuscation jobs (Job.jobGroup).
 */
@Entity(name = "OBF_JOB_GROUP")
@NamedQueries({
	// The second query is declared here but selects OBF_JOB rows. It matches on the id of each
	// job's jobGroup, so the caller binds the group's key as :id.
	@NamedQuery(name = "getJobGroups", query = "SELECT r FROM OBF_JOB_GROUP r"),
	@NamedQuery(name = "getJobsFromJobGroup", query = "SELECT r FROM OBF_JOB r WHERE r.jobGroup.id = :id")
})
public class JobGroup implements Storable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "GROUP_PK")
	private Integer id;

	// Optimistic locking: the provider raises this on each update. An update from a copy with a
	// stale version is refused rather than overwriting a newer row.
	@Version
	private int version;

	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
