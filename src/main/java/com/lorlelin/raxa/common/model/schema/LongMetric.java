/*
 * Metric subtype, persisted as its own entity, that holds one long value read through longValue;
 * the value is null when the no-argument constructor is used.
 */
package com.lorlelin.raxa.common.model.schema;

import java.sql.Timestamp;

import javax.persistence.Entity;

@Entity(name = "LONG_METRIC")
public class LongMetric extends Metric {
	Long value;

	public LongMetric() {
	}

	public LongMetric(DataItemInstance parent, MetricType mt, long value, Timestamp creationTimestamp) {
		super(parent, mt, creationTimestamp);
		this.value = value;
	}

	public Long longValue() {
		return value;
	}
}
