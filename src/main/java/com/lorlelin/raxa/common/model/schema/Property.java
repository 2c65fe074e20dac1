/*
 * Persisted typed setting that belongs to a task definition. It holds a type string and a
 * Serializable value, and its required parent is joined through the task definition key with merge
 * cascading. The full constructor sets every field and then assigns an ID through JPAUtil. The
 * value is accepted only as Serializable but handed back as a plain Object, so callers cast it to
 * the type they expect.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.task.TaskDefinition;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

@Entity(name = "TASK_DEF_PROP")
public class Property implements Storable {
	@Version
	private int version;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "TASK_DEF_PROP_PK")
	private Integer id;
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "TASK_DEF_PK", nullable = false)
	private TaskDefinition parent;
	private String type;
	/**
	 * JPA stores a Serializable attribute like this one in serialized form, so the value's class
	 * must be available when it is read back.
	 */
	private Serializable value;

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	public Property() {
	}

	public Property(TaskDefinition parent, String type, Serializable value) {
		this.setValue(value);
		this.parent = parent;
		this.type = type;
		// Runs after value, parent and type are set, so the ID is assigned to a fully built
		// property.
		JPAUtil.assignID(this);
	}

	public Integer getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * An int argument picks this overload and is autoboxed into the same Integer field that the
	 * other setter writes.
	 */
	public void setId(int uniqueId) {
		this.id = uniqueId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Serializable value) {
		this.value = value;
	}
}
