/*
 * Role object for the acegi GrantedAuthority contract, whose authority string is fixed at
 * construction and defaults to USER. The role name is a separate field set only through
 * setRoleName, and ordering and equality use that name. The privilege-related members return null
 * or do nothing.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.Set;
import java.util.logging.Logger;

import org.acegisecurity.GrantedAuthorityImpl;

public class LDAPRoleImpl extends GrantedAuthorityImpl implements RaxaRole {

	private static final long serialVersionUID = 1L;

	private Logger logger = LoggingService.getLogger(LDAPRoleImpl.class);
	
	private String roleName;
	
	public LDAPRoleImpl() {
		this(DefaultRoles.USER.toString());
	}

	public LDAPRoleImpl(String role) {
		super(role);
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int compareTo(Object other) {
		// Compares role names as strings, so roleName must be set first, since neither constructor
		// assigns it.
		return this.roleName.compareTo(((RaxaRole) other).getRoleName());
	}

	public Set<ApplicationResource> getPrivileges() {
		return null;
	}

	public RaxaUser[] getUsers() {
		return null;
	}

	public void setPrivileges(Set<ApplicationResource> privileges) {
	}
	
	public boolean equals(Object obj) {
		final RaxaRole role2 = (RaxaRole) obj;
		// Two roles with no name count as equal; otherwise the names must match exactly, whatever
		// their authority strings are.
		return this.roleName == null ? role2.getRoleName() == null : this.roleName.equals(role2.getRoleName());
	}

	public Set<ApplicationResourceCRUDRecord> getPrivilegeMaps() {
		return null;
	}

	public void setPrivilegeMaps(Set<ApplicationResourceCRUDRecord> privilegeMaps) {
	}

	public void removePrivilegeCrudRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
		
	}

}
