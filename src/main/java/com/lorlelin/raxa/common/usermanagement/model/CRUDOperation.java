/*
 * JPA entity for one operation type, unique by type, holding the inverse set of resource/operation
 * records that reference it. Ordering compares type strings, while equality and hash come from
 * Object because no override is declared.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

import org.hibernate.annotations.IndexColumn;

@Entity(name="CRUD_OPERATION")
@NamedQueries({
		@NamedQuery(name = "findAllCRUDOperations", query = "SELECT r FROM CRUD_OPERATION r"),
		@NamedQuery(name = "findCRUDRecordByType", query = "SELECT r FROM CRUD_OPERATION r WHERE r.type = :type")
})

public class CRUDOperation implements Storable, Comparable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name="R_CRUD_OP_PK")
	private Integer id;
	
	@Version
	private int version;
	
	@Column(unique=true)
	private String type;
	
	// Mapped by the record's crudOperationInRecord, so the R_CRUD_OP_REF column on the record side
	// holds the link.
	@IndexColumn(name="index_CO", base=0,  nullable=true)
	@OneToMany(mappedBy="crudOperationInRecord")
	private Set<ApplicationResourceCRUDRecord> thePrivilegeCRUDRecords;
	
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

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@SuppressWarnings({ "unchecked" })
	public int compareTo(Object o) {
		return type.compareTo(((CRUDOperation)o).getType());
	}

	// This edits only the loaded set; the record's row and its join column are untouched.
	public void removePrivilegeCrudRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
		thePrivilegeCRUDRecords.remove(privilegeCRUDRecord);
	}

}
