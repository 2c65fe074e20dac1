/*
 * Contract for application roles: an acegi granted authority that is comparable, serializable and
 * tied to resource/operation records, plus the built-in role names.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import java.io.Serializable;
import java.util.Set;

import org.acegisecurity.GrantedAuthority;

public interface RaxaRole extends GrantedAuthority, Comparable, Serializable {

	public String getRoleName();
	public void setRoleName(String roleName);
	public RaxaUser[] getUsers();

	public int compareTo(Object other); 
	
	public boolean equals(Object obj); 

	public Set<ApplicationResourceCRUDRecord> getPrivilegeMaps();
	public void setPrivilegeMaps(Set<ApplicationResourceCRUDRecord> privilegeMaps);
	public void removePrivilegeCrudRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord);
	
	
	/**
	 * LDAPRoleImpl takes USER from here as its default authority.
	 */
	enum DefaultRoles {
		ROOT_ADMINISTRATOR, ADMINISTRATOR, USER , SCAN_EXECUTOR
	} 
}
