/*
 * AccessPrivilege subtype stored under discriminator value I, adding no fields or behaviour.
 */
package com.lorlelin.raxa.common.model.schema.security;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity(name = "INFER_ACCESS_PRIV")
@DiscriminatorValue("I")
public class InferredPrivilege extends AccessPrivilege {
	public InferredPrivilege() {
	}
}
