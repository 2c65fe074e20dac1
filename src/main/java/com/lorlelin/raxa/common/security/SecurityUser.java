/*
 * Security object for a user; its type "User" gives the icon path img/icons/16/secUser.png.
 */
package com.lorlelin.raxa.common.security;

public class SecurityUser extends SecurityObject {

	private static final long serialVersionUID = 1L;

	public SecurityUser(String name, String extID) {
		super(name, extID);
	}

	@Override
	public String getType() {
		return "User";
	}

}
