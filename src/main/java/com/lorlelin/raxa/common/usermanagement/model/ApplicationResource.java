/*
 * JPA entity for a named application resource, unique by name, linked to its resource/operation
 * records. Ordering, equality and hash all use the name alone. Deleting a resource cascades
 * removal to its records, and the records own the foreign key, since this set is mapped by their
 * appResourceInRecord field.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Set;

import javax.persistence.CascadeType;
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

@Entity(name = "APPLICATION_RESOURCE")
@NamedQueries( { 
	@NamedQuery(name = "findByApplicationResourceName", query = "SELECT r FROM APPLICATION_RESOURCE r WHERE r.name = :id"),
	@NamedQuery(name = "findAllApplicationResources", query = "SELECT r FROM APPLICATION_RESOURCE r")	
})
public class ApplicationResource implements Storable, Comparable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "APP_RESOURCE_PK")
	Integer id ;
	
	// The JPA provider bumps this counter on each update, so saving a stale copy fails with an
	// optimistic lock error.
	@Version
	private int version;
	
	@Column(unique=true)
	private String name;
	
	// This is the inverse side of the link: a change reaches the database only through each
	// record's appResourceInRecord.
	@IndexColumn(name="index_RP", base=0,  nullable=true)
	@OneToMany(cascade = CascadeType.REMOVE, mappedBy="appResourceInRecord")
	private Set<ApplicationResourceCRUDRecord> privilegeCRUDRecords;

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
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	// Plain string order by name; for example, "CMN_USER" sorts before "DSC_TASK".
	public int compareTo(Object other) {
		final ApplicationResource privilege = (ApplicationResource) other;
		return name.compareTo(privilege.getName());
	}
	
	public boolean equals(Object obj) {
		final ApplicationResource privilege = (ApplicationResource) obj;
		return name.equals(privilege.getName());
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	// This changes only the loaded set, matching the record by its resource and operation. The
	// record's row and join column are left as they are.
	public void removePrivilegeCrudRecord(ApplicationResourceCRUDRecord privilegeCRUDRecord) {
		privilegeCRUDRecords.remove(privilegeCRUDRecord);
		
	}

	/**
	 * @return the privilegeCRUDRecords
	 */
	public Set<ApplicationResourceCRUDRecord> getPrivilegeCRUDRecords() {
		return privilegeCRUDRecords;
	}

	/**
	 * @param privilegeCRUDRecords the privilegeCRUDRecords to set
	 */
	public void setPrivilegeCRUDRecords(
			Set<ApplicationResourceCRUDRecord> privilegeCRUDRecords) {
		this.privilegeCRUDRecords = privilegeCRUDRecords;
	}
	
}
