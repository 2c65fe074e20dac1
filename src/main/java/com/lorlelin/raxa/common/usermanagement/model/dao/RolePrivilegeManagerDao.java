/*
 * Declares role management in terms of role names and privilege maps. createRole and updateRole
 * take, for each application object, the set of privileges granted on it.
 * getPrivilegeEntitiesForPrivileges turns application objects into their stored
 * ApplicationResource entities.
 */
package com.lorlelin.raxa.common.usermanagement.model.dao;

import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.usermanagement.model.ApplicationResource;
import com.lorlelin.raxa.common.usermanagement.model.RaxaRole;

import java.util.HashMap;
import java.util.Set;

public interface RolePrivilegeManagerDao {

    public RaxaRole[] getAllRoles();

    public Set<ApplicationResource> getPrivilegeEntitiesForPrivileges(Privileges.AppObject[] privileges);

    public RaxaRole getRole(String roleName);

    public boolean isRoleNameAvailable(String roleName);

    public void createRole(String roleName, HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privilegeMap);

    public void updateRole(String name, HashMap<Privileges.AppObject, Set<Privileges.Privilege>> privilegeMap);

    public void removeRole(String string);

}
