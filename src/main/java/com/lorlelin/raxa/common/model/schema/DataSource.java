/*
 * Top node of a data item tree for one connection. It is linked one-to-one to the
 * DataSourceAccountMapping that owns it; this side is mappedBy, so the mapping side holds the
 * join. It owns its roles, with every operation cascaded to them. getSchema looks up children by
 * name and treats them as schemas. Sensitivity and volume for a subtype id are rolled up from the
 * children, as a maximum and a sum respectively.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.schema.security.Role;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

@Entity(name = "DATA_SOURCE")
@NamedQueries({
	@NamedQuery(name = "getDataSources", query = "SELECT r FROM DATA_SOURCE r"),
	@NamedQuery(name = "getDataObjByParent", query = "select p from DATA_SCHEMA s, IN(s.objects) p WHERE s.id = :id")
})
public class DataSource extends DataItemInstance {
	@OneToOne(mappedBy = "dataSource")
	private DataSourceAccountMapping accountMapping;
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "parentDataSource")
	private List<Role> roles;
	// Both thresholds are transient, so JPA does not persist them and every instance starts with
	// 32768 rows (512 * 64) and 1048576 bytes (1024 * 1024).
	transient Long rowCountThreshold = 512 * 64L;
	transient Long byteSizeThreshold = 1024 * 1024L;

	public DataSource() {
	}

	public DataSource(DataSourceAccountMapping dataSourceAccountMapping, String name) {
		super(null, name);
		accountMapping = dataSourceAccountMapping;
	}

	public String getLongName() {
		return getName();
	}

	// Linear scan that returns the first child whose name equals the argument, cast to Schema, or
	// null when no child matches.
	public Schema getSchema(String name) {
		for (DataItemInstance di : getChildren()) {
			if (di.getName().equals(name))
				return (Schema) di;
		}
		return null;
	}

	@Override
	public Integer getSensitivityBySubType(String id) {
		// Starting at 0 means the result is never null. It is 0 when there are no children or
		// every child reports null, and otherwise the largest child value truncated to int; for
		// example, children 2, null, 5 give 5.
		Integer t = new Integer(0);
		for (DataItemInstance ddi : getChildren()) {
			Number d = ddi.getSensitivityBySubType(id);
			if (d == null)
				continue;
			if (t == null)
				t = d.intValue();
			if (t.doubleValue() < d.doubleValue()) {
				t = d.intValue();
			}
		}
		return t;
	}

	@Override
	public Long getVolumeBySubType(String id) {
		// Adds up the children's non-null values as long, starting at 0, so no children gives 0;
		// for example, children 3, null, 4 give 7.
		Long t = new Long(0);
		for (DataItemInstance ddi : getChildren()) {
			Number d = ddi.getVolumeBySubType(id);
			if (d == null)
				continue;
			t = t == null ? d.longValue() : t.longValue() + d.longValue();
		}
		return t;
	}

	public Long getRowCountThreshold() {
		return rowCountThreshold;
	}

	public Long getByteSizeThreshold() {
		return byteSizeThreshold;
	}

	@Override
	public int getVisability() {
		return 1;
	}

	public DataSourceAccountMapping getAccountMapping() {
		return accountMapping;
	}

	// Created lazily so callers can add roles without a null check; the same list instance is
	// returned on later calls.
	public List<Role> getRoles() {
		if (roles == null)
			roles = new ArrayList<Role>();
		return roles;
	}
}
