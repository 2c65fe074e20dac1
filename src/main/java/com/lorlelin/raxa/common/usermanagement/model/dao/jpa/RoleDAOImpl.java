/*
 * Reads and writes RaxaRoleImpl entities through the security-aware generic DAO. Each public
 * method is tagged by @Secure against the CMN_ROLE application object: VIEW for the three reads,
 * and ADD, EDIT and DELETE for the writes. Lookup by name uses the findByRoleName named query
 * declared on RaxaRoleImpl, and listing uses findAllRoles.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericSecurityDaoImpl;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRoleImpl;
import com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.stereotype.Repository;

/**
 * Implementation of RoleDAO.
 */
@Repository("raxaRoleDao")
public class RoleDAOImpl extends GenericSecurityDaoImpl implements RoleDAO {

    private static final Logger logger = LoggingService.getLogger(RoleDAOImpl.class);

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#getRole(java.lang.Integer)
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.VIEW)
    public RaxaRole getRole(Integer id) {
        // Looks up the RaxaRoleImpl entity class, the mapped type behind RaxaRole.
        return findById(RaxaRoleImpl.class, id);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#getRole(java.lang.String)
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.VIEW)
    public RaxaRoleImpl getRole(String roleName) {
        Map<String, String> map = new HashMap<String, String>();
        // The key is "id" because the query's parameter is named :id, even though it binds
        // roleName.
        map.put("id", roleName);
        List<RaxaRoleImpl> list = super.findByNamedQueryAndNamedParams("findByRoleName", map);
        // roleName is a unique column, so more than one row is not expected; zero rows logs a
        // warning and gives null.
        if (list.size() == 1) {
            return list.get(0);
        } else {
            logger.warning("Returned " + list.size() + " rows in table for name:" + roleName);
            return null;
        }
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#removeRole(com.lorlelin.raxa.common.usermanagement.model.RaxaRole)
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.DELETE)
    public void removeRole(RaxaRole role) {
        super.delete(role);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#addRole(com.lorlelin.raxa.common.usermanagement.model.RaxaRole)
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.ADD)
    public void addRole(RaxaRole role) {
        super.save(role);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#updateRole(com.lorlelin.raxa.common.usermanagement.model.RaxaRole)
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.EDIT)
    public void updateRole(RaxaRole role) {
        super.update(role);
    }

    /**
     * @see com.lorlelin.raxa.common.usermanagement.model.dao.RoleDAO#getAllRoles()
     */
    @Secure(appObject = Privileges.AppObject.CMN_ROLE, operations = Privileges.Privilege.VIEW)
    public RaxaRole[] getAllRoles() {
        // findAllRoles has no WHERE or ORDER BY, so every role comes back in no defined order.
        List<RaxaRoleImpl> rolesList = super.findByNamedQuery("findAllRoles");
        // The array is sized to the list, so toArray fills it in place. It is typed RaxaRoleImpl[]
        // but returned as RaxaRole[], and an empty list gives an empty array.
        RaxaRoleImpl[] roleArray = new RaxaRoleImpl[rolesList.size()];
        return rolesList.toArray(roleArray);
    }

}
