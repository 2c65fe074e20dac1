/*
 * Persistent entity holding a classification's name and rank, with a generated key and a version
 * counter; getClassifications returns all of them sorted by ascending rank.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

/**
 * A sensitivity level of data and of the accounts that may read it; a higher rank is more sensitive.
 */
@NamedQueries( { @NamedQuery(name = "getClassifications", query = "SELECT r FROM CLASSIFICATION r ORDER BY r.rank") })
@Entity(name = "CLASSIFICATION")
public class Classification implements Storable {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "CLSFCTN_PK")
	private Integer id;

	// Counter that JPA raises on each update and compares to detect concurrent changes.
	@Version
	private int version;

	private String name;

	// Stored in column CLSFCTN_RANK; rank is not declared unique, so ties keep whatever order the
	// query returns.
	@Column(name = "CLSFCTN_RANK")
	private int rank;

	public Classification() {
	}

	public Classification(String name, int rank) {
		this.name = name;
		this.rank = rank;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
}
