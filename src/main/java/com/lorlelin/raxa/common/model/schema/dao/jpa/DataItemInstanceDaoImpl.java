/*
 * Spring repository for DataItemInstance entities built on GenericDaoImpl: the basic CRUD calls
 * pass straight to the base class, and two lookups run named queries whose parameters are supplied
 * in a map.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.model.schema.dao.DataItemInstanceDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("dataItemInstanceDao")
public class DataItemInstanceDaoImpl extends GenericDaoImpl implements DataItemInstanceDao {

	public DataItemInstanceDaoImpl() {
	}

	@Override
	public void delete(DataItemInstance entity) {
		super.delete(entity);
	}

	@Override
	public DataItemInstance findById(Integer id) {
		return super.findById(DataItemInstance.class, id);
	}

	@Override
	public void save(DataItemInstance entity) {
		super.save(entity);
	}

	@Override
	public DataItemInstance update(DataItemInstance entity) {
		return super.update(entity);
	}
	
	/**
	 * Returns the first result of getDataItemByParentAndName for the given parent id and name, or
	 * null when the query returns nothing; any further matches are dropped.
	 */
	public DataItemInstance getByNameAndParent(int parentId, String name) {
		
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", parentId);
		map.put("name", name);
		
		List<DataItemInstance> ls =  findByNamedQueryAndNamedParams("getDataItemByParentAndName",map);
		return ls.size() == 0 ? null : ls.get(0);
	}

	/**
	 * The data source id is bound under the parameter name id, and the list is returned as the
	 * named query produces it.
	 */
	@Override
	public List<DataObject> getDataObjectWithAccessRightByDataSource(Integer id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		return findByNamedQueryAndNamedParams("getDataObjectWithAccessRightByDataSource", map);
	}

	@Override
	public void refresh(DataItemInstance entity) {
		super.refresh(entity);
		
	}

}
