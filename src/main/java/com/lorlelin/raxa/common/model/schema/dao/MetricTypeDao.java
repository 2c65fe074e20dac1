/*
 * Declares storage operations for MetricType, plus lookups keyed by data item type: either every
 * metric type for that type or the one matching both type and sub-type.
 */
package com.lorlelin.raxa.common.model.schema.dao;

import com.lorlelin.raxa.common.model.schema.MetricType;

import java.util.List;

public interface MetricTypeDao {
    void save(MetricType metricType);

    MetricType update(MetricType metricType);

    void delete(MetricType metricType);

    MetricType findById(Integer id);

    List<MetricType> getMetricTypesByType(String dataItemType);
    
    MetricType getMetricTypeByTypeAndSubType(String dataItemType, String subType);

    List<MetricType> getAll();
}
