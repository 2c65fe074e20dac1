/*
 * JPA entity MON_ACK_EVENT that records who acknowledged a monitoring event and when, as a user
 * name and a timestamp linked many-to-one to a MonitoringEvent through its MON_EVENT_REF column.
 * Plain getters and setters expose the fields, and instances order by id.
 */
package com.lorlelin.raxa.monitoring.model;

import com.lorlelin.raxa.common.util.LoggingService;

import java.sql.Timestamp;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * This class models an entity that is associated with a MonitoringEvent
 */
@Entity(name = "MON_ACK_EVENT")
public class MonitorAcknowledgementEvent {
	@Transient
	private Logger logger = LoggingService
			.getLogger(MonitorAcknowledgementEvent.class);

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "MON_ACK_EVENT_PK")
	private Integer id;

	private int version;

	/**
	 * This side owns the foreign key: MON_EVENT_REF points at MON_EVENT_PK, and many
	 * acknowledgements may share one event.
	 */
	@ManyToOne
	@JoinColumn(name = "MON_EVENT_REF", referencedColumnName = "MON_EVENT_PK")
	private MonitoringEvent monitoringEvent;

	private Timestamp eventTime;

	private String userName;

	/**
	 * Compares ids only, with a null id ranking before any assigned one; an argument of another
	 * class fails the cast with a ClassCastException.
	 */
	public int compareTo(Object obj) {
		MonitorAcknowledgementEvent monitoringEvent = (MonitorAcknowledgementEvent) obj;
		return new CompareToBuilder().append(id, monitoringEvent.id)
				.toComparison();
	}

	public Timestamp getEventTime() {
		return eventTime;
	}

	public Integer getId() {
		return id;
	}

	// TODO mapped by
	public MonitoringEvent getMonitoringEvent() {
		return monitoringEvent;
	}

	public String getUserName() {
		return userName;
	}

	public int getVersion() {
		return version;
	}

	public void setEventTime(Timestamp eventTime) {
		this.eventTime = eventTime;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setMonitoringEvent(MonitoringEvent monitoringEvent) {
		this.monitoringEvent = monitoringEvent;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
