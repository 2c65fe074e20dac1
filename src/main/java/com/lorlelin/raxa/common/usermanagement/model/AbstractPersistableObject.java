/*
 * Base for persistable objects that derives toString, equals and hashCode by reflection over their
 * fields.
 */
package com.lorlelin.raxa.common.usermanagement.model;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public abstract class AbstractPersistableObject implements Serializable{
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE, false);
	}

	@Override
	public boolean equals(final Object otherObj) {
		// Both equals and hashCode use every non-static, non-transient field, so they stay
		// consistent. A field added in a subclass changes both.
		return EqualsBuilder.reflectionEquals(this,otherObj);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	
}
