/*
 * Persisted principal that can give and receive grants, with Role and UserAccount as subclasses.
 * equals and hashCode use the name rather than the generated id, so two instances with the same
 * name compare equal even before either is persisted. grantsReceived and grantsGiven are the
 * inverse sides of Grant's grantee and grantor links. Every operation on a member cascades to the
 * grants in both sets.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Version;

@Entity(name = "PRIV_MEMBER")
public abstract class Member implements Storable {

	private Date createdDate;
	private Date deletedDate;

	/**
	 * Cascade ALL means persisting, merging or removing the member does the same to each grant
	 * held here.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "grantee")
	private Set<Grant> grantsReceived = new HashSet<>();
	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "grantor")
	private Set<Grant> grantsGiven = new HashSet<>();
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "MEMBER_PK")
	private Integer id;

	private String name;
	@Version
	private int version;

	public Member() {
	}

	public Member(String name, Date createdDate) {
		this.name = name;
		this.createdDate = createdDate;

	}

	public Member(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public boolean equals(Object pObj) {
		if (pObj == null) {
			return false;
		}
		if (!(pObj instanceof Member)) {
			return false;
		}
		// Requires this member's name to be non-null; a null name here throws
		// NullPointerException.
		return this.getName().equals(((Member) pObj).getName());
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getDeletedDate() {
		return deletedDate;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return this.version;
	}

	/**
	 * The name is used when it is set, otherwise identity, so the hash matches equals and does
	 * not change when the id is assigned.
	 */
	@Override
	public int hashCode() {
		return this.getName() == null ? super.hashCode() : this.getName().hashCode();
	}

	public void setDeletedDate(Date deletedDate) {
		this.deletedDate = deletedDate;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Returns the raw name, so this is null for a member built without one.
		return this.getName();
	}
}
