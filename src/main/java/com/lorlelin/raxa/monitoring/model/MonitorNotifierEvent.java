/*
 * JPA entity with a generated key and one event time. The key has a getter but no setter, so only
 * the persistence provider assigns it when a new row is stored; eventTime is whatever the caller
 * set before saving.
 */
package com.lorlelin.raxa.monitoring.model;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Records that a reminder was mailed for a monitor's unacknowledged events (RaxaMonitor's notifier
 * events).
 */
@Entity(name = "MON_NOTIFIER_EVENT")
public class MonitorNotifierEvent {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "MON_NOTIFIER_EVENT_PK")
	private Integer id;

	private Timestamp eventTime;

	public Integer getId() {
		return id;
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public void setEventTime(Timestamp eventTime) {
		this.eventTime = eventTime;
	}
}
