/*
 * Grant with no target of its own, adding no columns beyond Grant's. Equality still compares only
 * grantor and grantee.
 */
package com.lorlelin.raxa.common.model.schema.security;

import java.util.Date;

import javax.persistence.Entity;

@Entity(name = "SYS_GRANT")
public class SystemGrant extends Grant {

	public SystemGrant() {
	}

	public SystemGrant(Member grantor, Member grantee, Date grantedDate,
			boolean grantDateAcc) {
		super(grantor, grantee, grantedDate, grantDateAcc);
	}

}
