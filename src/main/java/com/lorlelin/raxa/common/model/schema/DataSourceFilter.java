/*
 * Persisted include or exclude rule on a database object of a given type and name, owned by an
 * account mapping through a required join column. Equality and hashing use name and type only, so
 * filters that differ only in the include flag or parent are equal and collapse in a set. getCode
 * renders the rule as a placeholder comparison. The selected flag is runtime state that is not
 * persisted.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.ChildObject;
import com.lorlelin.raxa.common.model.Storable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.persistence.Version;

@Entity(name = "DATA_SRC_FILTER")
public class DataSourceFilter implements Storable, ChildObject<DataSourceAccountMapping> {
	@Version
	private int version;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "DATA_SRC_FLTR_PK")
	private Integer id;
	boolean include;
	String name;
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "DATA_SRC_ACCT_MAP_PK", nullable = false)
	private DataSourceAccountMapping parent;

	DatabaseObjectType type;

	public DataSourceFilter() {
	}

	public DataSourceFilter(DataSourceAccountMapping parent, DatabaseObjectType type, String name, boolean include) {
		this.parent = parent;
		this.type = type;
		this.name = name;
		this.include = include;
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DataSourceFilter)) {
			return false;
		} else if (obj == this) {
			return true;
		} else {
			DataSourceFilter obj2 = (DataSourceFilter) obj;
			// Reads name and type directly, so both must be non-null on the compared filters.
			return obj2.name.equals(this.name) && obj2.type.equals(this.type);
		}
	}

	/**
	 * For type TABLE and name ORDERS this returns ${TABLE}='ORDERS'.
	 */
	public String getCode() {
		return "${" + type + "}='" + this.name + "'";
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DatabaseObjectType getType() {
		return type;
	}

	public int hashCode() {
		// XOR of the name and type hashes, consistent with equals since it uses the same two
		// fields.
		return name.hashCode() ^ type.hashCode();
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(DatabaseObjectType type) {
		this.type = type;
	}

	public String toString() {
		return type.name() + ": " + name;
	}

	public void setParent(DataSourceAccountMapping dsm) {
		this.parent = dsm;
	}

	@Override
	public DataSourceAccountMapping getParent() {
		return parent;
	}
	public boolean isInclude() {
		return include;
	}

	public void setInclude(boolean include) {
		this.include = include;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}
	@Transient
	transient private boolean selected = true;

	public void setSelected(boolean b) {
		this.selected = b;
	}

	public boolean getSelected() {
		return selected;
	}

}
