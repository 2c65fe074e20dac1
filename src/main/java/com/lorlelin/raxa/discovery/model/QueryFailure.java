/*
 * Records a failed query against a DataObject, keeping the query type's identifiers and the
 * failure message. The constructor fills every field from its arguments and then calls
 * JPAUtil.assignID. The version field provides JPA optimistic locking.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataObject;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

@Entity(name = "QUERY_FAILURE")
public class QueryFailure implements Storable {
	@Version
	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	String description;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "QRY_FAIL_PK")
	private Integer id;

	/**
	 * Stored as a large object, so long messages fit.
	 */
	@Lob
	String message;

	/**
	 * Required link to the DataObject the query ran against; merge cascades to it.
	 */
	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "DATA_ITEM_PK", nullable = false)
	private DataObject parent;

	String type;

	public QueryFailure() {
		super();
	}

	public QueryFailure(DataObject dataObject, QueryType queryType, String message) {
		super();
		// type receives the query type's textId, while description receives its id.
		this.type = queryType.textId();
		this.description = queryType.id();
		this.message = message;
		this.parent = dataObject;
		JPAUtil.assignID(this);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
