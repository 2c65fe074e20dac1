/*
 * Shared mapped superclass for time-stamped measurements. Each metric belongs to one data item and
 * one metric type, both through required join columns, and it carries a creation timestamp. A
 * metric counts as expired once setExpiredStatement stores a non-null expiry timestamp, and
 * passing null makes it unexpired again.
 */
package com.lorlelin.raxa.common.model.schema;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class Metric {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "METRIC_PK")
	private Integer id;
	/**
	 * The empty cascade means persisting a metric does not persist or merge its parent, so the
	 * parent has to be saved separately.
	 */
	@ManyToOne(cascade = {})
	@JoinColumn(name = "DATA_ITEM_PK", nullable = false)
	DataItemInstance parent;
	/**
	 * The type is also not cascaded, so metric types are looked up or saved on their own, not
	 * through the metric.
	 */
	@ManyToOne(cascade = {})
	@JoinColumn(name = "METRIC_TYPE_PK", nullable = false)
	private MetricType type;
	private Timestamp expiredTimestamp;
	
	/**
	 * Any non-null expiry timestamp counts as expired, whether it lies in the past or the future.
	 */
	public boolean isExpired() {
		return expiredTimestamp!=null;
	}

	private Timestamp creationTimestamp;

	public Metric() {
	}

	public Metric(DataItemInstance parent, MetricType mt, Timestamp creationTimestamp) {
		this.type = mt;
		this.parent = parent;
		this.creationTimestamp = creationTimestamp;
	}

	public Integer getId() {
		return id;
	}

	public MetricType getType() {
		return type;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setExpiredStatement(Timestamp expiredTimestamp) {
		this.expiredTimestamp = expiredTimestamp;
	}
}
