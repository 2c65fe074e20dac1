/*
 * Persists a named security role with a flag that marks it as the default, a JPA-generated id and
 * a version for optimistic locking. setDefault changes the flag on this role only and does not
 * clear it on other roles, so the default query can match none, one or several rows.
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

/**
 * A named security role; one role may be flagged as the default role.
 */
@Entity(name = "SECURITY_ROLE")
@NamedQueries({
  // The queries are looked up by name: getSecurityRoles selects every role, and
  // getDefaultSecurityRole selects only those whose defaultRole is true.
  @NamedQuery(name = "getSecurityRoles", query = "SELECT r FROM SECURITY_ROLE r"),
  @NamedQuery(name = "getDefaultSecurityRole", query = "SELECT r FROM SECURITY_ROLE r WHERE r.defaultRole=true")
})
public class SecurityRole implements Storable{

	/**
	 * Optimistic locking
	 */
	@Version
	private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    
    // New roles are not the default until setDefault(true) is called.
    private boolean defaultRole=false;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "SEC_ROLE_PK")
	private Integer id;

	// The no-arg constructor leaves the name as "Default", while the String constructor replaces
	// it.
	private String name = "Default";

	public SecurityRole() {
	}

	// The name is set before the role is passed to JPAUtil.assignID.
	public SecurityRole(String roleName) {
		this.name = roleName;
		JPAUtil.assignID(this);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDefault(boolean isDefault) {
	    this.defaultRole = isDefault;
    }
	
	/**
	 * @param id
	 *            - a unique role ID (primary key).
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
