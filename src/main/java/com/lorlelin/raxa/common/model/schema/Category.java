/*
 * JPA entity for a category: a generated integer key, an optimistic-lock version, a name, and the
 * set of data objects filed under it.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Storable;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Version;

/**
 * A category that data objects are filed under (the inverse side of DataObject.categories).
 */
@Entity(name = "DATA_OBJ_CAT")
public class Category implements Storable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "DATA_OBJ_CAT_PK")
	private Integer id;

	/**
	 * The persistence provider raises this on each update and rejects an update made from a stale
	 * copy of the row.
	 */
	@Version
	private int version;

	private String name;

	/**
	 * Because DataObject owns the link, changes made only to this set are not written to the join
	 * table.
	 */
	@ManyToMany(mappedBy = "categories")
	private Set<DataObject> dataObjects = new HashSet<DataObject>();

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

	public Set<DataObject> getDataObjects() {
		return dataObjects;
	}
}
