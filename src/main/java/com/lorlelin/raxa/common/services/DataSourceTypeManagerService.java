package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.discovery.model.DataSourceType;
import com.lorlelin.raxa.discovery.model.dao.DataSourceTypeDao;

import java.util.List;
import java.util.Map;

/**
 * The Interface DataSourceTypeManagerService.
 */
public interface DataSourceTypeManagerService {

	/**
	 * Sets the data source type dao.
	 * 
	 * @param dataSourceTypeDao
	 *            the new data source type dao
	 */
	public void setDataSourceTypeDao(DataSourceTypeDao dataSourceTypeDao);

	/**
	 * Gets the data source type dao.
	 * 
	 * @return the data source type dao
	 */
	public DataSourceTypeDao getDataSourceTypeDao();

	/** Returns a list of available DB types. */
	public List<DataSourceType> getDataSourceTypes();

	/** Returns a map of JDBC SQL types (column type ID) to JDBCTypeMap */
	public Map<Integer, JDBCTypeMap> getDataSourceTypeMap(
			Class dataSourceTypeClass);

}
