/*
 * Subclass of GenericDaoImpl that adds nothing, so it inherits every operation unchanged.
 */
package com.lorlelin.raxa.common.dao.jpa;

public class GenericSecurityDaoImpl extends GenericDaoImpl {

}
