/*
 * Persisted record of a privilege given by one member, the grantor, to another, the grantee, with
 * a grant date, a flag stored with it and an optional revocation date. JOINED inheritance keeps
 * the shared columns in this entity's table and each subclass's own columns in a separate table
 * joined by key. The grantee link is required and the grantor may be null, and only merges cascade
 * to either. Member declares the inverse sides of both links as grantsReceived and grantsGiven.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.Storable;

import java.util.Date;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

@Entity(name = "PRIV_GRANT")
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class Grant implements Storable {

	/**
	 * Holds the grantDateAcc constructor argument and is read through isGranteDateAcc; no setter
	 * exists.
	 */
	private boolean granteDateAcc;

	private Date grantedDate;

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "GRANTEE_PK", nullable = false)
	private Member grantee;

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "GRANTOR_PK", nullable = true)
	private Member grantor;

	@SuppressWarnings("unused")
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "SYS_GRANT_PK")
	private Integer id;

	/**
	 * Null while the grant is active; isRevoked tests exactly this.
	 */
	private Date revokedDate;

	@SuppressWarnings("unused")
	@Version
	private int version;

	public Grant() {
	}

	public boolean isRevoked() {
		return this.revokedDate != null;
	}

	public Grant(Member grantor, Member grantee, Date grantedDate,
			boolean grantDateAcc) {
		this.grantee = grantee;
		this.grantor = grantor;
		this.grantedDate = grantedDate;
		this.granteDateAcc = grantDateAcc;
	}

	/**
	 * Only grantor and grantee are compared. Grants between the same pair are equal across
	 * subclasses, dates and targets. A null grantor or grantee equals only a null one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Grant)) {
			return false;
		}
		Grant priv = (Grant) obj;
		return Objects.equals(grantor, priv.grantor) && Objects.equals(grantee, priv.grantee);
	}

	public Integer getId() {
		return this.id;
	}

	public int getVersion() {
		return this.version;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRevokedDate(Date revokedDate) {
		this.revokedDate = revokedDate;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Member getGrantee() {
		return grantee;
	}

	public boolean isGranteDateAcc() {
		return granteDateAcc;
	}

	public Date getGrantedDate() {
		return grantedDate;
	}

	public Member getGrantor() {
		return grantor;
	}

	public Date getRevokedDate() {
		return revokedDate;
	}

}
