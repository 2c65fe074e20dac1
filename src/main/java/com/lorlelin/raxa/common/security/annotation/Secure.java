package com.lorlelin.raxa.common.security.annotation;

import com.lorlelin.raxa.common.security.Privileges;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * PreCondition of authenticated
 * 
 * PostCondition of granted
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Secure {

	/**
	 * Privilege corresponding to resource and operation
	 * 
	 */
	Privileges.AppObject appObject();

	/**
	 * Required, with no default. Names the operations on appObject the method needs, e.g.
	 * {Privilege.DELETE} on DSC_TASK for delete.
	 */
	Privileges.Privilege[] operations();
}
