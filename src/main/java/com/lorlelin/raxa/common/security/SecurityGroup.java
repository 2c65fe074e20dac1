/*
 * Security object for a group; its type "Group" gives the icon path img/icons/16/secGroup.png.
 */
package com.lorlelin.raxa.common.security;

public class SecurityGroup extends SecurityObject {

	private static final long serialVersionUID = 1L;

	public SecurityGroup(String name, String extID) {
		super(name, extID);
	}

	@Override
	public String getType() {
		return "Group";
	}
	
}
