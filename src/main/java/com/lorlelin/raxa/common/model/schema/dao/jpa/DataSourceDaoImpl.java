/*
 * Spring repository for DataSource entities. It offers pass-through CRUD, a child lookup that
 * works only for schema items, and a bulk update that expires open score metrics of one type
 * beneath a data source.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.DataItemInstance;
import com.lorlelin.raxa.common.model.schema.DataSource;
import com.lorlelin.raxa.common.model.schema.Schema;
import com.lorlelin.raxa.common.model.schema.dao.DataSourceDao;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("dataSourceDao")
public class DataSourceDaoImpl extends GenericDaoImpl implements DataSourceDao {

	public DataSourceDaoImpl() {
	}

	@Override
	public void delete(DataSource entity) {
		super.delete(entity);
		
	}

	@Override
	public DataSource findById(Integer id) {
		return super.findById(DataSource.class, id);
	}

	@Override
	public List<DataSource> getAll() {
		return findByNamedQuery("getDataSources");
	}

	@Override
	public void save(DataSource entity) {
		super.save(entity);
	}

	@Override
	public DataSource update(DataSource entity) {
		return super.update(entity);
	}

	/**
	 * Only a Schema gets its children, via getDataObjByParent bound to the schema's id; any other
	 * item type yields null rather than an empty list, so callers must check for null.
	 */
	@Override
	public List<DataItemInstance> getChildren(DataItemInstance di) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", di.getId());
		if(di instanceof Schema) {
			return findByNamedQueryAndNamedParams("getDataObjByParent", map);
			
		}
		
		return null;
	}
	

	/**
	 * Joins the caller's transaction or starts a new one, since a bulk JPQL update needs an active
	 * transaction.
	 */
	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public void expireScoreMetricByType(DataSource ds, String type,
			Timestamp startDate) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", ds.getId());
		map.put("tms", startDate);
		map.put("type", type);
		
		

		String s;
		// Sets startDate as the expiry of score metrics that are still open (expiredTimestamp
		// null), whose parent item is the data source item or up to three levels below it, and
		// whose metric type has the given type. Metrics already expired keep their earlier stamp,
		// so a repeated call leaves them untouched.
		s = "update SCORE_METRIC m set m.expiredTimestamp = :tms where m.expiredTimestamp is null"
				+ " and ( "
				+ "m.parent.id in (select d1.id from DATA_ITEM d1 WHERE  d1.id = :id) "
				+ "or m.parent.id in (select d2.id from DATA_ITEM d2 WHERE  d2.parent.id = :id ) "
				+ "or m.parent.id in (select d3.id from DATA_ITEM d3 WHERE  d3.parent.parent.id = :id ) "
				+ "or m.parent.id in (select d4.id from DATA_ITEM d4 WHERE  d4.parent.parent.parent.id = :id )"
				+ ")"
				+ " AND m.type.id in (SELECT mt.id FROM METRIC_TYPE mt WHERE mt.type = :type)";
		
		executeUpdate(s, map);
	}

	

}
