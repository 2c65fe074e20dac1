/*
 * Explicitly recorded privilege, stored with discriminator value E, that also tracks who granted
 * it. Grantors go into one of two many-to-many sets, roles or user accounts. addGrantor(Member)
 * routes a member to the right set by its runtime type. A separate flag marks grants made through
 * public.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.schema.DataObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity(name = "GRANTED_ACC_PRIV")
@DiscriminatorValue("E")
public class GrantedPrivilege extends AccessPrivilege {

	@Column(name = "GNT_BY_PUBLIC_FLG")
	private boolean grantedByPublic = false;
	@ManyToMany(cascade = { CascadeType.MERGE })
	@JoinTable(name = "USR_ACC_GRANTEE_REL", joinColumns = @JoinColumn(name = "USR_SEC_RES_PK", referencedColumnName = "USR_SEC_RES_PK"), inverseJoinColumns = @JoinColumn(name = "MEMBER_PK", referencedColumnName = "MEMBER_PK"))
	private Set<Role> roleGrantors = new HashSet<Role>();
	@ManyToMany(cascade = { CascadeType.MERGE })
	@JoinTable(name = "ROLE_GRANTEE_REL", joinColumns = @JoinColumn(name = "USR_SEC_RES_PK", referencedColumnName = "USR_SEC_RES_PK"), inverseJoinColumns = @JoinColumn(name = "MEMBER_PK", referencedColumnName = "MEMBER_PK"))
	private Set<UserAccount> userAccountGrantors = new HashSet<UserAccount>();

	public GrantedPrivilege(UserAccount userAccount, DataObject dataObject,
			Date startDate, boolean grantDateIsAccurate, boolean allColumns) {
		super(userAccount, dataObject, startDate, grantDateIsAccurate,
				allColumns);
	}

	/**
	 * No-argument constructor used by the persistence provider; both grantor sets start empty.
	 */
	public GrantedPrivilege() {
	}

	public boolean addGrantor(Role grantor) {
		return this.roleGrantors.add(grantor);
	}

	public boolean addGrantor(UserAccount grantor) {
		return this.userAccountGrantors.add(grantor);
	}

	/**
	 * A Member that is neither Role nor UserAccount throws a RuntimeException naming its class. A
	 * null grantor fails both instanceof tests and then throws NullPointerException at getClass.
	 */
	public boolean addGrantor(Member grantor) {
		if (grantor instanceof Role) {
			return addGrantor((Role) grantor);
		} else if (grantor instanceof UserAccount) {
			return addGrantor((UserAccount) grantor);
		}
		throw new RuntimeException("Invalid class"
				+ grantor.getClass().getSimpleName());
	}

	public boolean isGrantedByPublic() {
		return this.grantedByPublic;
	}

	public void setGrantedByPublic(boolean grantedByPublic) {
		this.grantedByPublic = grantedByPublic;
	}
}
