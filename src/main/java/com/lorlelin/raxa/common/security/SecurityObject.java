/*
 * Base for a named group or user identified by an external ID. The subclass type string picks the
 * icon path, and the name doubles as the display text.
 */
package com.lorlelin.raxa.common.security;

public abstract class SecurityObject {
	
	private String externalID;
	String name;

	public SecurityObject(String name, String externalID) {
		this.externalID = externalID;
		this.name = name;
	}

	public abstract String getType();
	
	public final String getImage() {
		// For example, a SecurityUser yields img/icons/16/secUser.png.
		return "img/icons/16/sec"+getType()+".png";
	}

	public String getName() {
		return name;
	}
	
	public String toString() {
		return getName();
	}	

	public String getObjectExtID() {
		return this.externalID ;
	}
	

}
