/*
 * Persists one role assignment under a DataSourceAccountMapping. It links the parent mapping and a
 * SecurityRole, both through merge cascades, and keeps only the external id of the security
 * object, not the object itself. The image and name lookups resolve that id through
 * SecurityConstants on every call. The role name is read and written directly on the shared
 * SecurityRole, and the version field drives JPA optimistic locking.
 */
package com.lorlelin.raxa.common.model.schema;

import com.lorlelin.raxa.common.model.ChildObject;
import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.security.SecurityObject;
import com.lorlelin.raxa.common.security.constants.SecurityConstants;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

/**
 * Stores security role assignments.
 */
@Entity(name = "SECURITY_OBJ_ROLE_MAP")
public class SecurityObjectToRoleMapping implements Storable, ChildObject<DataSourceAccountMapping> {

	/**
	 * Optimistic locking
	 */
	@Version
	private int version;


	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "SEC_OBJ_ROLE_MAP_PK")
	private Integer id;

	/**
	 * The join column is not nullable, so a mapping can't be stored without a parent. The same
	 * applies to the role below.
	 */
	@ManyToOne( cascade = CascadeType.MERGE)
	@JoinColumn(name = "DATA_SRC_ACCT_MAP_PK" , nullable=false)
	private DataSourceAccountMapping parent;
	
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "SEC_ROLE_PK" , nullable=false)
	private SecurityRole role;

	/**
	 * Only this external id is persisted, and getSecurityObject rebuilds the object from it.
	 */
	private String secObjectExtId;

	public SecurityObjectToRoleMapping() {
	}

	public SecurityObjectToRoleMapping(
			DataSourceAccountMapping parent,
			SecurityObject secAccount,
			SecurityRole role ) {
		 this.parent = parent;
		this.role = role;
		// secAccount must be non-null, since its external id is read here.
		this.secObjectExtId = secAccount.getObjectExtID();
		JPAUtil.assignID(this);
		
	}

	public Integer getId() {
		return id;
	}

	/**
	 * The image is taken from the security object resolved by getSecurityObject. Being final, this
	 * method can't be overridden.
	 */
	public final String getImage() {
		return getSecurityObject().getImage();
	}

	public String getObjectname() {
		return getSecurityObject().getName();
	}

	public String getRolename() {
		return role.getName();
	}
   
	public SecurityObject getSecurityObject() { 
		// The object is resolved again on each call from the stored id, and getImage and
		// getObjectname both go through here.
		return SecurityConstants.getSecurityObject (secObjectExtId);
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Renames the referenced SecurityRole itself, so every mapping that shares that role sees the
	 * new name. The role must be non-null.
	 */
	public void setRolename(String name) {
		this.role.setName(name);
	}

	public DataSourceAccountMapping getParent() {
		return parent;
	}

	public void setParent(DataSourceAccountMapping parent) {
		this.parent = parent;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
