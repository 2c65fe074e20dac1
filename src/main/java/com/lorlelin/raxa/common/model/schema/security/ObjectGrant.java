/*
 * Grant of access to one data object. The object link is required and only merges cascade to it.
 * Equality still ignores the object, since equals comes from Grant.
 */
package com.lorlelin.raxa.common.model.schema.security;

import com.lorlelin.raxa.common.model.schema.DataObject;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity(name = "OBJ_GRANT")
public class ObjectGrant extends Grant {

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "DATA_ITEM_PK", nullable = false)
	private DataObject dataObject;

	public ObjectGrant() {
	}

	public ObjectGrant(Member grantor, Member grantee, DataObject dataObject,
			Date grantedDate, boolean grantDateAcc) {
		super(grantor, grantee, grantedDate, grantDateAcc);
		this.dataObject = dataObject;
	}

}
