/*
 * Accepts grants of a privilege to a group or a user by external ID.
 */
package com.lorlelin.raxa.common.security;

public interface SecuredObject {

	public void addSecurityGroup(String privilege, String groupExternalID);

	public void addSecurityUser(String priv, String sidExternalID);

}
