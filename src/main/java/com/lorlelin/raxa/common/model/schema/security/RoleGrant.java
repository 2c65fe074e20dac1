/*
 * Grant that confers a role on the grantee. The role link is required and only merges cascade to
 * it. Equality ignores the role, being inherited from Grant.
 */
package com.lorlelin.raxa.common.model.schema.security;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "ROLE_GRANT")
public class RoleGrant extends Grant {

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "ROLE_PK", nullable = false)
	private Role role;

	public RoleGrant() {
	}

	public RoleGrant(Member grantor, Member grantee, Role role, Date grantedDate,
			boolean grantDateAcc) {
		super(grantor, grantee, grantedDate, grantDateAcc);
		this.role = role;
	}

}
