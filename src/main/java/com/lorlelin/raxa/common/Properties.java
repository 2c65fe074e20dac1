/*
 * Reads "<group>.properties" from the classpath once the container calls init, and serves its
 * entries as strings, booleans or ints.
 */
package com.lorlelin.raxa.common;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.PostConstruct;

/**
 * Extend to use in deployment container
 */
public abstract class Properties {
	
	private java.util.Properties properties;
	
	@PostConstruct
	public void init() throws IOException {
		properties = new java.util.Properties();
		// The leading slash resolves the name from the classpath root, not from the subclass's
		// package.
		try (InputStream in = getClass().getResourceAsStream("/" + getPropertyGroupName() + ".properties")) {
			properties.load(in);
		}
	}
	
	protected abstract String getPropertyGroupName();
		
	public boolean getPropertyAsBool(String key){
		// A missing key gives false.
		return Boolean.parseBoolean(properties.getProperty(key));
	}
	
	public int getPropertyAsInt(String key){
		return Integer.parseInt(properties.getProperty(key));
	}

	public String getPropertyAsStr(String key){
		return properties.getProperty(key);
	}
		
}
