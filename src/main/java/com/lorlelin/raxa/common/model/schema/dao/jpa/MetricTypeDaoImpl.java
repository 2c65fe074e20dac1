/*
 * Spring repository for MetricType entities. save, update and delete run in a transaction, joining
 * the caller's if one exists. Lookups by type and subtype are kept in an in-memory map that lives
 * as long as the repository instance.
 */
package com.lorlelin.raxa.common.model.schema.dao.jpa;

import com.lorlelin.raxa.common.dao.jpa.GenericDaoImpl;
import com.lorlelin.raxa.common.model.schema.MetricType;
import com.lorlelin.raxa.common.model.schema.dao.MetricTypeDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("metricTypeDao")
public class MetricTypeDaoImpl extends GenericDaoImpl implements
		MetricTypeDao {

	public MetricTypeDaoImpl() {
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public void delete(MetricType entity) {
		super.delete(entity);
		
	}

	@Override
	public MetricType findById(Integer id) {
		return super.findById(MetricType.class, id);
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public void save(MetricType entity) {
		super.save(entity);
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public MetricType update(MetricType entity) {
		return super.update(entity);
	}
	
	// Cache of metric types keyed by type and subtype
	private Map<String, MetricType> metricTypes = new HashMap<String, MetricType>();
	
	@Override
	public MetricType getMetricTypeByTypeAndSubType(String type, String subtype) {
		
		
		// The whole check, query and store sequence runs under the map's lock, so concurrent
		// callers run one at a time and the HashMap is never touched by two threads at once.
		synchronized(metricTypes) {
			
			// The key joins type and subtype with a NUL character, so the pairs ("ab","c") and
			// ("a","bc") give different keys.
			MetricType mt = metricTypes.get(type + '\0' + subtype);
			if(mt != null)
				return mt;
			
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("subType", subtype);
			List<MetricType> ls;
			ls =  findByNamedQueryAndNamedParams("getMetricTypeByTypeAndSubType", map);
			mt = ls.size() == 0 ? null : ls.get(0);
			
			// Only found types are cached, so a lookup that finds nothing runs the query again on
			// every call.
			if(mt != null) {
				metricTypes.put(type + '\0' + subtype, mt);
			}
			return mt;
		}

		
	}
	public List<MetricType> getMetricTypesByType(String type) {
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("type", type);
		return findByNamedQueryAndNamedParams("getMetricTypesByType",map);
	}

	@Override
	public List<MetricType> getAll() {
		return findByNamedQuery("getMetricTypes");
	}

}
