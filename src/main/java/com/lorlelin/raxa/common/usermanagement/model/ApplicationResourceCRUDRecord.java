/*
 * JPA entity pairing one ApplicationResource with one CRUDOperation, that is, one operation
 * granted on one resource. The table allows each pair only once, and a named query finds a record
 * by resource name and operation type. Ordering goes by resource name and then operation type,
 * while equality and hash use the two linked objects themselves.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.persistence.Version;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Entity(name = "APP_RESOURCE_CRUD_RECORD")
@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "R_CRUD_OP_REF",
		"APP_RESOURCE_REF" }) )
@NamedQueries({
		@NamedQuery(name = "findAllRecords", query = "SELECT r FROM APP_RESOURCE_CRUD_RECORD r"),
		@NamedQuery(name = "findByObjectNameAndPrivilege", query = "SELECT r FROM APP_RESOURCE_CRUD_RECORD r WHERE  r.appResourceInRecord.name = :objectName AND r.crudOperationInRecord.type= :privilegeType ")
})
public class ApplicationResourceCRUDRecord implements
		Storable, Comparable {
	
	@Transient
	private final Logger logger = LoggingService.getLogger(ApplicationResourceCRUDRecord.class);
	
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name="APP_RESOURCE_CRUD_PK")
	private Integer id;
	
	@Version
	private int version;
	
	// This side owns both links: the database stores these join columns, and the inverse sets on
	// ApplicationResource and CRUDOperation follow from them.
	@ManyToOne
	@JoinColumn(name="APP_RESOURCE_REF", referencedColumnName="APP_RESOURCE_PK")
	private ApplicationResource appResourceInRecord;
	
	@ManyToOne
	@JoinColumn(name="R_CRUD_OP_REF", referencedColumnName="R_CRUD_OP_PK")
	private CRUDOperation crudOperationInRecord;

	public ApplicationResourceCRUDRecord() {
	}

	public Integer getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public CRUDOperation getTheCrudOperationChoice() {
		return crudOperationInRecord;
	}

	public void setTheCrudOperationChoice(CRUDOperation theCrudOperationChoice) {
		this.crudOperationInRecord = theCrudOperationChoice;
	}

	// Result is the resource comparison when it is non-zero.
	// With equal resources, only the operation decides.
	public int compareTo(Object other) {
		final ApplicationResourceCRUDRecord obj =(ApplicationResourceCRUDRecord)  other;
		final int byResource = appResourceInRecord.compareTo(obj.getAppResourceInRecord());
		// Example: (DSC_TASK, VIEW) against (DSC_TASK, ADD) ties on resource, then "VIEW" compared
		// with "ADD" is positive, so the ADD record sorts first.
		return (byResource != 0 ? byResource : crudOperationInRecord.compareTo(obj.getTheCrudOperationChoice()));
	}
	
	public boolean equals( Object obj) {
		if (this == obj) return true;
		// Resources compare by name. CRUDOperation declares no equals, so the operation part
		// matches only the same instance.
		final ApplicationResourceCRUDRecord record = (ApplicationResourceCRUDRecord)obj;
		return new EqualsBuilder()
			.append(this.appResourceInRecord, record.getAppResourceInRecord())
			.append(this.crudOperationInRecord, record.getTheCrudOperationChoice())
			.isEquals();
	}

	@Override
	public int hashCode() {
		// Built from the same two parts as equals, the resource's name-based hash and the
		// operation's own hash, so records that are equal hash alike.
		return new HashCodeBuilder().
			append(appResourceInRecord.hashCode()).
			append(crudOperationInRecord).
			toHashCode();
	}

	/**
	 * @return the appResourceInRecord
	 */
	public ApplicationResource getAppResourceInRecord() {
		return appResourceInRecord;
	}

	/**
	 * @param appResourceInRecord the appResourceInRecord to set
	 */
	public void setAppResourceInRecord(ApplicationResource appResourceInRecord) {
		this.appResourceInRecord = appResourceInRecord;
	}

}
