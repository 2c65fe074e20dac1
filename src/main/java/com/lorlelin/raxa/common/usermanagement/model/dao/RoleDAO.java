package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRoleImpl;

/**
 * DAO to access Role objects.
 */
public interface RoleDAO {

    /**
     * Adds a new role
     * 
     * @param role
     *            role to add
     */
    void addRole(RaxaRole role);

    /**
     * Removes role
     * 
     * @param role
     *            Role to remove
     */
    void removeRole(RaxaRole role);

    /**
     * Retrieves role by id.
     * 
     * @param id
     *            Id of the role to retrieve.
     * @return role with the specified id. <code>null</code> if no matching role
     *         found.
     */
    RaxaRole getRole(Integer id);

    /**
     * 
     * @param roleName
     * 
     * @return The role
     */
    public RaxaRoleImpl getRole(String roleName);

    /**
     * Updates an existing role
     * 
     * @param role
     *            role to update
     */
    void updateRole(RaxaRole role);

    /**
     * Returns all the roles. The return array is empty if there are no roles.
     * 
     * @return all the roles.
     */
    RaxaRole[] getAllRoles();

}
