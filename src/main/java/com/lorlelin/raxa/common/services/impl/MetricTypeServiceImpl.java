/*
 * Returns the stored MetricType for a type and category, creating and saving one when the lookup
 * finds none.
 */
package com.lorlelin.raxa.common.services.impl;

import com.lorlelin.raxa.common.model.schema.MetricType;
import com.lorlelin.raxa.common.model.schema.dao.MetricTypeDao;
import com.lorlelin.raxa.common.services.MetricTypeService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds the MetricType of a type and category, creating it on first use.
 */
@Service("metricTypeService")
public class MetricTypeServiceImpl implements MetricTypeService {

	@Resource(name = "metricTypeDao")
	private MetricTypeDao metricTypeDao;

	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MetricType getMetricType(String type, String category) {
		MetricType mt = metricTypeDao.getMetricTypeByTypeAndSubType(type, category);
		if (mt == null) {
			mt = new MetricType(type, category);
			metricTypeDao.save(mt);
		}
		return mt;
	}
}
