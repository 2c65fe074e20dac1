/*
 * Declares save, update and delete for security Role objects, with lookups by id, by name or of
 * all roles.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.security.Role;

import java.util.List;

public interface RoleDao {
    void save(Role role);

    Role update(Role role);

    void delete(Role role);

    Role findById(Integer id);

    /**
     * Get role details from data store.
     */
    List<Role> getAll();

    Role getRoleByName(String name);

}
