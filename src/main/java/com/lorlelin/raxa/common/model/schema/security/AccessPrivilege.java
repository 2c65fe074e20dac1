/*
 * Records one user account's access to one data object as a persisted entity: which account holds
 * it, on which object, whether it covers all columns, when it was granted and whether it has been
 * revoked. Subclasses GrantedPrivilege and InferredPrivilege are mapped from this root and told
 * apart by the DTYPE discriminator column. Only merge operations cascade to the account and data
 * object links. Revocation is a non-null revokedDate rather than removal of the row.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.model.schema.DataObject;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.persistence.Version;

@Entity(name = "ACCESS_PRIV")
@DiscriminatorColumn(name = "DTYPE")
public abstract class AccessPrivilege implements Storable {

	private boolean allColumns;

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "PARENT_DATA_ITEM_PK", nullable = true)
	private DataObject dataObject;
	/**
	 * Working flag kept only in memory: it is neither persisted nor reloaded, so it reads false on
	 * every freshly loaded instance until setFound is called.
	 */
	@Transient
	private transient boolean found = false;
	private boolean grantDateIsAccurate;
	private Date grantedDate;
	@SuppressWarnings("unused")
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	@Column(name = "USR_SEC_RES_PK")
	private Integer id;
	private Date revokedDate;
	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "PARENT_USER_ACCT_PK", nullable = true)
	private UserAccount userAccount;

	/**
	 * Optimistic-locking counter maintained by the persistence provider on each update.
	 */
	@SuppressWarnings("unused")
	@Version
	private int version;

	public AccessPrivilege() {
	};

	public AccessPrivilege(UserAccount userAccount, DataObject dataObject,
			Date startDate, boolean grantDateIsAccurate, boolean allColumns) {
		this.userAccount = userAccount;
		this.dataObject = dataObject;
		this.grantedDate = startDate;
		this.grantDateIsAccurate = grantDateIsAccurate;
		this.allColumns = allColumns;
	}

	public DataObject getDataObject() {
		return this.dataObject;
	}

	public Date getGrantedDate() {
		return grantedDate;
	}

	public Integer getId() {
		return id;
	}

	public Date getRevokedDate() {
		return revokedDate;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	/**
	 * Requires a user account to be set; with a null userAccount this throws NullPointerException.
	 */
	public String getUserName() {
		return userAccount.getName();
	}

	public int getVersion() {
		return this.version;
	}

	public boolean isRevoked() {
		return this.revokedDate != null;
	}

	public boolean isAllColumns() {
		return this.allColumns;
	}

	public boolean isFound() {
		return this.found;
	}

	/**
	 * True until an id exists, which normally means the privilege has not yet been persisted.
	 */
	public boolean isNew() {
		return this.id == null;
	}

	public void setAllColumns(boolean allColumns) {
		this.allColumns = allColumns;
	}

	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public void setFound(boolean found) {
		this.found = found;
	}

	public void setGrantedDate(Date startDate) {
		this.grantedDate = startDate;
	}

	public void setGrantIsAccurate(boolean accurate) {
		this.grantDateIsAccurate = accurate;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setRevokedDate(Date endDate) {
		this.revokedDate = endDate;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
