/*
 * Declares save, update and delete for SecurityRole, with lookups by id or of all roles, plus
 * retrieval of the default role.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.SecurityRole;

import java.util.List;

public interface SecurityRoleDao {
    void save(SecurityRole role);

    SecurityRole update(SecurityRole role);

    void delete(SecurityRole role);

    SecurityRole findById(Integer id);

    /**
     * Get role details from data store.
     */
    List<SecurityRole> getAll();

    SecurityRole getDefaultSecurityRole();

}
