package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResource;

import java.util.List;

/**
 * DAO to access Privilege objects.
 */
public interface PrivilegeDAO {

    /**
     * Adds a new privilege
     * 
     * @param privilege Privilege to add
     */
    void addPrivilege(ApplicationResource privilege);

    /**
     * Removes privilege
     * 
     * @param privilege Privilege to remove
     */
    void removePrivilege(ApplicationResource privilege);

    /**
     * Updates an existing privilege
     * 
     * @param privilege Privilege to update
     */
    void updatePrivilege(ApplicationResource privilege);

    /**
     * Retrieves privilege by id.
     * 
     * @param id Id of the privilege to retrieve.
     * @return Privilege with the specified id. <code>null</code> if no matching privilege
     *         found.
     */
    ApplicationResource getPrivilege(Integer id);

    /**
     * Retrieves privilege by name.
     * 
     * @param name Name of the privilege to retrieve.
     * @return Privilege with the specified name. <code>null</code> if no matching privilege
     *         found.
     */
    ApplicationResource getPrivilege(String name);

    /**
     * Synchronizes the application resources stored in the database with the defined
     * application objects.
     * 
     * @param privileges
     * @return true if any privileges were added or removed.
     */
    boolean synchronizePrivileges(Privileges.AppObject[] privileges);

    /**
     * Returns all the privileges. The returned list is empty if there are no privileges.
     * 
     * @return all the privileges.
     */
    List<ApplicationResource> getAllPrivileges();

}
