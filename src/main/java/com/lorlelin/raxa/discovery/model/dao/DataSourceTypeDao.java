/*
 * Declares save, update, delete, lookup by id and listing of all data source types.
 */
package com.lorlelin.raxa.discovery.model.dao;

import com.lorlelin.raxa.discovery.model.DataSourceType;

import java.util.List;

public interface DataSourceTypeDao{
	public void save(DataSourceType dataSourceType);
	
	public DataSourceType update(DataSourceType dataSourceType);
	
	public void delete(DataSourceType dataSourceType);
	
	public DataSourceType findById(Integer id);
	
	public List<DataSourceType> getAll();
	
}
