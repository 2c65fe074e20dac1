/*
 * Spring repository for DataSourceAccountMapping entities. Each public method carries a @Secure
 * tag naming CMN_DATASOURCE_ACCOUNT with one operation: VIEW for reads, ADD for save, EDIT for
 * update and merge, and DELETE for both delete and fastDelete. Most calls pass straight to
 * GenericDaoImpl. fastDelete first clears metric and column rows under the mapping's data source
 * with bulk statements, then removes the mapping itself.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.DataSourceAccountMapping;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceAccountMappingDao;
import com.lorlelin.raxa.common.security.Privileges;
import com.lorlelin.raxa.common.security.annotation.Secure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("dataSourceAccountMappingDao")
public class DataSourceAccountMappingDaoImpl extends GenericDaoImpl implements DataSourceAccountMappingDao {

	public DataSourceAccountMappingDaoImpl() {
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.DELETE})
	public void delete(DataSourceAccountMapping entity) {
		super.delete(entity);

	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public DataSourceAccountMapping findById(Integer id) {
		
		return super.findById(DataSourceAccountMapping.class, id);
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public List<DataSourceAccountMapping> getAll() {
		return findByNamedQuery("getDataSourceAccountMappings");
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.ADD})
	public void save(DataSourceAccountMapping entity) {
		super.save(entity);

	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.EDIT})
	public DataSourceAccountMapping update(DataSourceAccountMapping entity) {
		
		return super.update(entity);
	}

	/**
	 * Returns the first result of getDataSourceAccountMappingByName, or null when none matches;
	 * any later rows with the same name are ignored.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public DataSourceAccountMapping findByName(String string) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", string);
		List<DataSourceAccountMapping> ls;
		ls =  findByNamedQueryAndNamedParams("getDataSourceAccountMappingByName", map);
		return ls.size() == 0 ? null : ls.get(0);

	}

	/**
	 * Every bulk statement below is keyed on the id of the mapping's data source, so
	 * entity.getDataSource() must be non-null here.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.DELETE})
	public void fastDelete(DataSourceAccountMapping entity) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("id", entity.getDataSource().getId());
		
		String s;
		int cnt = 0;
		// A score metric is removed when its parent item is the data source item itself or sits
		// one, two or three levels beneath it; with id 5, parents with id 5, with parent 5, with
		// grandparent 5 or with great-grandparent 5 all qualify.
		s = "delete from SCORE_METRIC m where ( "
				+ "m.parent.id in (select d1.id from DATA_ITEM d1 WHERE  d1.id = :id) "
				+ "or m.parent.id in (select d2.id from DATA_ITEM d2 WHERE  d2.parent.id = :id ) "
				+ "or m.parent.id in (select d3.id from DATA_ITEM d3 WHERE  d3.parent.parent.id = :id ) "
				+ "or m.parent.id in (select d4.id from DATA_ITEM d4 WHERE  d4.parent.parent.parent.id = :id )"
				+ ")";
		cnt = executeUpdate(s, params);
		
		// Uses the same four-level scope as the SCORE_METRIC statement, applied to LONG_METRIC
		// rows.
		s = "delete from LONG_METRIC m where ( "
				+ "m.parent.id in (select d1.id from DATA_ITEM d1 WHERE  d1.id = :id) "
				+ "or m.parent.id in (select d2.id from DATA_ITEM d2 WHERE  d2.parent.id = :id ) "
				+ "or m.parent.id in (select d3.id from DATA_ITEM d3 WHERE  d3.parent.parent.id = :id ) "
				+ "or m.parent.id in (select d4.id from DATA_ITEM d4 WHERE  d4.parent.parent.parent.id = :id )"
				+ ")";
		cnt += executeUpdate(s, params);
		
		// Columns use a narrower scope: only those whose parent item is exactly two levels below
		// the data source, so with id 5 the parent's grandparent must be 5.
		s = "delete from DATA_COLUMN m where  "
				+ "m.parent.id in (select d1.id from DATA_ITEM d1 WHERE  d1.parent.parent.id = :id)";
				
		cnt += executeUpdate(s, params);
		
		// The mapping itself is removed last, through this class's own delete, after all three
		// bulk statements have run.
		delete(entity);
		
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.EDIT})
	public DataSourceAccountMapping merge(DataSourceAccountMapping ds) {
		return super.merge(ds);
	}
	
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public DataSourceAccountMapping refresh(DataSourceAccountMapping entity)
	{
		return super.refresh(entity);
	}

	/**
	 * Scanned and unscanned mappings come from two separate named queries, and those queries
	 * define the split between them.
	 */
	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public List<DataSourceAccountMapping> getScanned() {
		
		return findByNamedQuery("getScannedDataSourceAccountMappings");
	}

	@Override
	@Secure(appObject=Privileges.AppObject.CMN_DATASOURCE_ACCOUNT, operations={Privileges.Privilege.VIEW})
	public List<DataSourceAccountMapping> getUnscanned() {
		
		return findByNamedQuery("getUnscannedDataSourceAccountMappings");
	}

}
