package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.model.schema.MetricType;

/**
 * The lookup is keyed by the pair of type and category.
 */
public interface MetricTypeService {

    /**
     * For a type and category of metric, returns the proper MetricType.
     * 
     * @param type
     * @param category
     * @return MetricType
     */
    MetricType getMetricType(String type, String category);
}
