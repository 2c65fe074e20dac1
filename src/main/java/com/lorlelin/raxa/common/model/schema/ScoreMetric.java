package com.lorlelin.raxa.common.model.schema;

import java.sql.Timestamp;

import javax.persistence.Entity;

/**
 * Score metrics are used for metrics channeling measures that provide a score without units.
 */
@Entity(name="SCORE_METRIC")
public class ScoreMetric extends Metric {

	private Integer value;

	public ScoreMetric() { }
	
	@Override
	public String toString() {
		return parent.getClass().getName() + " scored " + value + " for " + getType().toString(); 
	}
	
	public ScoreMetric(DataItemInstance parent, MetricType type, Integer score, Timestamp creationTimestamp)
	{
		super(parent, type, creationTimestamp);
		this.value = score;
	}
	
    	public Integer intValue() {
    		return this.value;
    	}
}
