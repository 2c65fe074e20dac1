/*
 * Named member that can act as grantor or grantee, optionally tied to a parent data source, and
 * owning a set of role grants. The two named queries list every role and find roles whose name
 * matches exactly.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataSource;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

@Entity(name = "DS_ROLE")
@NamedQueries({
		@NamedQuery(name = "getRoles", query = "SELECT r FROM DS_ROLE r"),
		@NamedQuery(name = "findRoleByName", query = "SELECT r FROM DS_ROLE r WHERE r.name = :name") })
public class Role extends Member implements Storable {

	// Nullable join column, so a role may have no parent data source; only merges cascade to it.
	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "DATA_ITEM_PK", nullable = true)
	private DataSource parentDataSource;

	// Never initialised here, so getGrantedRoles returns null on a newly constructed Role. Cascade
	// ALL carries persist and remove through to each RoleGrant in the set.
	@OneToMany(cascade = { CascadeType.ALL })
	private Set<RoleGrant> grantedRoles;

	public Role() {
	}

	public Role(String name, Date createdDate) {

		super(name, createdDate);
	}

	public Set<RoleGrant> getGrantedRoles() {
		return this.grantedRoles;
	}

	public void setParentDataSource(DataSource parentDataSource) {
		this.parentDataSource = parentDataSource;
	}

}
