/*
 * Persisted pair of a type and a subtype string that classifies metrics; named queries look it up
 * by type alone or by both strings. The full constructor sets both and then assigns an ID through
 * JPAUtil. equals, hashCode and matches all compare the two strings, so each must be non-null for
 * those methods to work.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

@Entity(name = "METRIC_TYPE")
@NamedQueries({
	@NamedQuery(name = "getMetricTypesByType", query = "SELECT r FROM METRIC_TYPE r WHERE r.type=:type"),
	@NamedQuery(name = "getMetricTypes", query = "SELECT r FROM METRIC_TYPE r"),
	@NamedQuery(name = "getMetricTypeByTypeAndSubType", query = "SELECT r FROM METRIC_TYPE r WHERE r.type=:type and r.subType=:subType") })
public class MetricType implements Storable {
	@Version
	private int version;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "METRIC_TYPE_PK")
	private Integer id;
	private String subType;

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	// For example, type size and subtype rows print as "size - rows".
	public String toString() {
		return type + " - " + subType;
	}

	String type;

	public MetricType() {
	}

	public MetricType(String type, String subType) {
		this.type = type;
		setSubType(subType);
		JPAUtil.assignID(this);
	}

	// Two types are equal when both type and subtype strings are equal; the id and version are
	// ignored.
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!(obj instanceof MetricType)) {
			return false;
		} else
			return type.equals(((MetricType) obj).type) && getSubType().equals(((MetricType) obj).getSubType());
	}

	public Integer getId() {
		return id;
	}

	public String getSubType() {
		return subType;
	}

	public int hashCode() {
		// XOR of the two hashes, consistent with equals; a pair with type and subtype swapped gets
		// the same hash but is still unequal.
		return getSubType().hashCode() ^ type.hashCode();

	}

	// A null argument yields false, because String.equals(null) is false.
	public boolean matches(String type, String subType) {
		return this.type.equals(type) && getSubType().equals(subType);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getType() {
		return type;
	}

	// Private, so outside this class only the constructor and JPA field access set the type.
	private void setType(String type) {
		this.type = type;
	}
}
