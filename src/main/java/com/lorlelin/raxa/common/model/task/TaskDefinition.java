/*
 * Persistent JPA entity for a named task: a unique name, a map of keyed properties, and the
 * schedule it belongs to. Subclasses are stored in joined tables and must supply getTaskName. The
 * two named queries either list every definition or select the one whose name matches, which is
 * how a job detail finds its definition when it runs.
 */
package com.lorlelin.raxa.common.model.task;

import com.lorlelin.raxa.common.model.Schedule;
import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.Property;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

@Entity(name = "TASK_DEFINITION")
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries({
		@NamedQuery(name = "getTaskDefinitions", query = "SELECT r FROM TASK_DEFINITION r"),
		@NamedQuery(name = "findByName", query = "SELECT r FROM TASK_DEFINITION r WHERE r.name = :name") })
public abstract class TaskDefinition implements Storable {

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	// JPA optimistic-locking counter: writing back a stale copy fails instead of overwriting a
	// newer row.
	@Version
	private int version;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "TASK_DEF_PK")
	private Integer id;

	// Declared unique, so a lookup by name matches at most one row and a second definition with
	// the same name cannot be stored.
	@Column(unique = true)
	protected String name;

	// Keyed by each Property's type field; the Property rows hold the link through their parent
	// field and, with every cascade type, are saved, merged and removed along with this
	// definition.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parent")
	@MapKey(name = "type")
	private Map<String, Property> properties = new HashMap<String, Property>();

	// Each definition must belong to a schedule; only merge cascades to it.
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "SCHED_PK", nullable = false)
	private Schedule parentSchedule;

	public TaskDefinition() {
	}

	public TaskDefinition(String name) {
		this.name = name;
		JPAUtil.assignID(this);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Returns null when no property is stored under this key.
	public Object getProperty(String name) {
		Property p = properties.get(name);
		if (p == null)
			return null;
		return p.getValue();
	}

	public abstract String getTaskName();

	public void setId(Integer id) {
		this.id = id;
	}

	// A second call with the same key replaces the earlier Property in the map with a new one
	// owned by this definition.
	public void setProperty(String name, Serializable value) {
		properties.put(name, new Property(this, name, value));
	}

	public Schedule getParentSchedule() {
		return parentSchedule;
	}

	public void setParentSchedule(Schedule parentSchedule) {
		this.parentSchedule = parentSchedule;
	}

}
