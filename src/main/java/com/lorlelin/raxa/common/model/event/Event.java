/*
 * A JPA entity for one logged event with a type, subject, long message, creation time and read
 * flag. Its named queries list all events, only unread ones, or all sorted newest first by
 * creation date, and the version field gives JPA optimistic locking.
 */
package com.lorlelin.raxa.common.model.event;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

@Entity(name = "EVENT")
@NamedQueries({ @NamedQuery(name = "getEvents", query = "SELECT r FROM EVENT r"),
		@NamedQuery(name = "getUnreadEvents", query = "SELECT r FROM EVENT r WHERE r.read = false"),
		@NamedQuery(name = "getRecentEvents", query = "SELECT r FROM EVENT r ORDER BY r.creationDate DESC")
})
public class Event implements Storable, Comparable {
	public static enum EventType {
		Error, Information, Warning;
		/**
		 * Builds the icon path from the constant name, e.g. Warning gives
		 * "/img/icons/16/Warning.gif".
		 */
		public String image12(){
            return "/img/icons/16/" + name() + ".gif";
        }
	}
	private EventType type;

	@Version
	private int version;

	// New events start unread, which is what the getUnreadEvents query selects on.
	private boolean read = false;

	private String subject;

	@Lob
	private String message;

	private Date creationDate;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "EVT_PK")
	private Integer id;

	public Event() {

	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		// A subject over 255 characters is cut to its first 254, so a 300-character subject is
		// stored as 254; one of 255 or fewer is kept whole.
		if (subject != null && subject.length() > 255)
			subject = subject.substring(0, 254);

		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public Event(String subject, String message, Date creationDate, EventType eventType) {
		super();
		// Goes through setSubject so the length cut applies here too, while the other fields are
		// set directly.
		setSubject(subject);
		this.message = message;
		this.type = eventType;
		this.creationDate = creationDate;
	}

	@Override
	public int compareTo(Object o) {
		if (this == o) {
			return 0;
		}
		// A non-Event argument throws ClassCastException; ordering is by id, so both ids must be
		// set.
		Event right = (Event) o;
		return id.compareTo(right.getId());
	}

	public EventType getType() {
		// An unset type reads as Information, but the field itself stays null.
		if (type == null) {
			return EventType.Information;
		}
		return type;
	}
	public void setType(EventType type) {
		this.type = type;
	}

}
