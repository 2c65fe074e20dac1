/*
 * Gives data access for security roles on top of GenericDaoImpl: lookup by id, all roles through
 * the named query getSecurityRoles, the default role through getDefaultSecurityRole, and save,
 * update and delete. Each of these six methods carries a @Secure annotation naming
 * CMN_SECURITY_ROLE and the privilege it needs: VIEW for the reads and ADD, EDIT or DELETE for the
 * writes. Only the three writing methods are @Transactional with REQUIRED propagation, so each
 * joins the caller's transaction or opens its own.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.SecurityRole;
import com.lorlelin.raxa.common.model.schema.dao.SecurityRoleDao;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("securityRoleDao")
public class SecurityRoleDaoImpl extends GenericDaoImpl implements SecurityRoleDao {

	public SecurityRoleDaoImpl() {
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.DELETE})
	public void delete(SecurityRole entity) {
		super.delete(entity);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.VIEW})
	public SecurityRole findById(Integer id) {
		return super.findById(SecurityRole.class, id);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.VIEW})
	public List<SecurityRole> getAll() {
		return findByNamedQuery("getSecurityRoles");
	}

	/**
	 * Returns the first row of the query, or null when it finds none. If several roles qualify,
	 * the query's ordering decides which one is returned.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.VIEW})
	public SecurityRole getDefaultSecurityRole() {
		List<SecurityRole> ls = findByNamedQuery("getDefaultSecurityRole");
		return ls.size() == 0 ? null : ls.get(0);
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.ADD})
	public void save(SecurityRole entity) {
		super.save(entity);
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@Secure(appObject=Privileges.AppObject.CMN_SECURITY_ROLE,operations={Privileges.Privilege.EDIT})
	public SecurityRole update(SecurityRole entity) {
		// This calls the inherited update, not merge as the access privilege DAO does, so the
		// instance to keep using is whatever GenericDaoImpl.update returns.
		return super.update(entity);
	}

}
