/*
 * Declares storage operations for DataSourceAccountMapping on top of GenericDao. It covers save,
 * update, delete and lookup by id, listings of all, scanned and unscanned mappings, and lookup by
 * name, plus fastDelete and a merge that returns a mapping.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.dao.GenericDao;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;

import java.util.List;

public interface DataSourceAccountMappingDao extends GenericDao {


    void save(DataSourceAccountMapping dataSourceAccountMapping);

    DataSourceAccountMapping update(DataSourceAccountMapping dataSourceAccountMapping);

    void delete(DataSourceAccountMapping dataSourceAccountMapping);

    DataSourceAccountMapping findById(Integer id);

    /**
     * Unlike the refresh in DataItemInstanceDao, this refresh returns a mapping to the caller.
     */
    DataSourceAccountMapping refresh(DataSourceAccountMapping dataSourceAccountMapping);

    /**
     * Retrieve all mappings
     */
    List<DataSourceAccountMapping> getAll();

    /**
     * Retrieve all scanned mappings
     */
    List<DataSourceAccountMapping> getScanned();
    
    /**
     * Retrieve the unscanned mappings
     */
    List<DataSourceAccountMapping> getUnscanned();

    
    /**
     * Find by name.
     */
    DataSourceAccountMapping findByName(String name);
    
    void fastDelete(DataSourceAccountMapping dataSourceAccountMapping);
    
    DataSourceAccountMapping merge( DataSourceAccountMapping dsm );

}
