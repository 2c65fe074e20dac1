/*
 * Declares persistence operations for AccessPrivilege: save, update returning the resulting
 * object, delete, lookup by id, and removal by data source with an Integer result.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.security.AccessPrivilege;

public interface AccessPrivilegeDao {

    void save(AccessPrivilege privilege);

    AccessPrivilege update( AccessPrivilege privilege );

    void delete( AccessPrivilege privilege );

    AccessPrivilege findById( Integer id );

    Integer deleteByDataSource( DataSource ds );
}
