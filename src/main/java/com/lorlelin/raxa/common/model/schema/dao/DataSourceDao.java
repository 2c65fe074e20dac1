/*
 * Declares storage operations for DataSource, a child lookup for any DataItemInstance, and expiry
 * of score metrics for a data source and sub-type, which sets valid_to to the given timestamp.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataSource;

import java.sql.Timestamp;
import java.util.List;

public interface DataSourceDao {

    void save(DataSource dataSource );

    DataSource update(DataSource dataSource);
    
    void delete(DataSource dataSource );

    DataSource findById(Integer dsid);

    
    List<DataSource> getAll();

	List<DataItemInstance> getChildren(DataItemInstance parent);
	
	/**
	 * @param newValidTo - set valid_to on these records for matching datasource/subtype
	 */
	void expireScoreMetricByType( DataSource ds, String subType, Timestamp newValidTo);

}
