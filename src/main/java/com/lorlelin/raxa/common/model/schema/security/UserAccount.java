/*
 * User principal that carries security classifications, account links and the access privileges
 * recorded for it. Classifications are many-to-many, and getHighestClassification scans them for
 * the largest rank. Links and privileges are the inverse sides of the userAccount field on their
 * owning entities, and every operation cascades to them. Their sets may be null, and the add
 * helpers create them on first use. The named queries find accounts by exact name, by creation
 * date strictly after one date, or strictly between two.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.schema.UserAccountLink;
import com.lorlelin.raxa.common.util.ArraySetList;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;
import com.lorlelin.raxa.discovery.model.Classification;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

@Entity(name = "USER_ACCOUNT")
@NamedQueries({
		@NamedQuery(name = "getUserAccounts", query = "SELECT r FROM USER_ACCOUNT r"),
		@NamedQuery(name = "findUserAccountByName", query = "SELECT r FROM USER_ACCOUNT r WHERE r.name=:name"),
		@NamedQuery(name = "findUsersCreatedSince", query = "SELECT r FROM USER_ACCOUNT r WHERE r.createdDate > :since"),
		@NamedQuery(name = "findUsersCreatedBetween", query = "SELECT r FROM USER_ACCOUNT r WHERE r.createdDate > :fromDate AND r.createdDate < :toDate") })
public class UserAccount extends Member {

	@ManyToMany()
	@JoinTable(name = "USER_CLSFCTN_REL", 
	joinColumns = @JoinColumn(name = "MEMBER_PK", referencedColumnName = "MEMBER_PK"), 
	inverseJoinColumns = @JoinColumn(name = "CLSFCTN_PK", referencedColumnName = "CLSFCTN_PK") )
	private Set<Classification> classification = new ArraySetList<>();

	// Boxed so the column can be null; isExcluded reads null as false.
	private Boolean exclude;

	@OneToMany(cascade = { CascadeType.ALL }, mappedBy = "userAccount")
	private Set<UserAccountLink> userAccountLinks;

	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY, mappedBy = "userAccount")
	private Set<AccessPrivilege> userSecurityResults;

	// Only this constructor creates userSecurityResults. On accounts built with the others it
	// stays null until setUserSecurityResults or addUserSecurityResults is called.
	public UserAccount() {
		userSecurityResults = new HashSet<>();
	}

	public UserAccount(Date createdDate) {
		super(createdDate);
	}

	public UserAccount(String name, Date createdDate) {
		super(name, createdDate);
	}

	public UserAccount(UserAccountLink pUserAccountLink,
			String pUserPK,
			String pPassword, Date createdDate) {
		// Delegates name and date to the two-argument constructor, so the name is pUserPK and
		// userSecurityResults stays null. The link is added before JPAUtil.assignID runs.
		this(pUserPK, createdDate);
		this.addUserAccountLink(pUserAccountLink);
		JPAUtil.assignID(this);
	}

	public void addClassification(Classification cls) {
		this.classification.add(cls);
	}

	private void addUserAccountLink(UserAccountLink pUserAccountLink) {
		this.getUserAccountLink().add(pUserAccountLink);
	}

	// The null check is needed because three of the constructors leave the set null.
	public void addUserSecurityResults(AccessPrivilege userSecurityResult) {
		if (this.userSecurityResults == null)
			this.userSecurityResults = new HashSet<>();
		this.userSecurityResults.add(userSecurityResult);
	}

	// The UserAccount check runs before the name comparison. A UserAccount therefore never equals
	// a Role with the same name when called on the account, though Role's inherited equals can
	// still return true the other way round.
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof UserAccount)) {
			return false;
		} else {
			return super.equals(obj);
		}
	}

	public Set<Classification> getClassification() {
		return classification;
	}

	// Keeps the first classification of the highest rank because the test is strict. For example,
	// ranks 2, 5, 5 return the first rank-5 entry, and an empty set returns null.
	public Classification getHighestClassification() {
		Classification max = null;
		for (Classification cls : classification) {
			if (max == null) {
				max = cls;
			} else if (cls.getRank() > max.getRank()) {
				max = cls;
			}
		}
		return max;
	}

	// The name of getHighestClassification(), or null when the account has none.
	public String getHighestClassificationName() {
		Classification max = getHighestClassification();
		return max == null ? null : max.getName();
	}

	// Creates the set on first use so addUserAccountLink can always add to it. The public
	// getUserAccountLinks returns the field as is, which may still be null.
	private Set<UserAccountLink> getUserAccountLink() {
		if (this.userAccountLinks == null)
			this.userAccountLinks = new ArraySetList<UserAccountLink>();
		return this.userAccountLinks;
	}

	public Set<UserAccountLink> getUserAccountLinks() {
		return this.userAccountLinks;
	}

	public Set<AccessPrivilege> getUserSecurityResults() {
		return this.userSecurityResults;
	}

	public boolean isExcluded() {
		return exclude != null && exclude;
	}

	// Stores the given set itself, so later changes the caller makes to it show here.
	public void setClassification(Set<Classification> classification) {
		this.classification = classification;
	}

	public void setExcluded(boolean exclude) {
		this.exclude = exclude;
	}

	public void setName(String name) {
		super.setName(name);
	}

	public void setUserSecurityResults(
			Set<AccessPrivilege> userSecurityResults) {
		this.userSecurityResults = userSecurityResults;
	}
}
