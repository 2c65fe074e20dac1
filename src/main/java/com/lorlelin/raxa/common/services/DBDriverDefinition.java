/*
 * Holds one driver entry read from XML attributes at construction, plus two flags that start false
 * and are set afterwards through their setters.
 */
package com.lorlelin.raxa.common.services;

import com.lorlelin.raxa.common.util.XMLHelper;

import org.w3c.dom.Node;

/**
 * A &lt;driver&gt; of databaseDrivers.xml, with whether its data source type is stored (exists) and
 * whether its driver class loads (available).
 */
public class DBDriverDefinition {
	/**
	 * The three values read from XML are final; only the two flags change after construction.
	 */
	private final String name;
	private final String className;
	private final String exampleURL;
	private boolean exists;
	private boolean available;

	public DBDriverDefinition(Node node) {
		this.name = XMLHelper.getAttributeAsString(node.getAttributes(), "name", null);
		this.className = XMLHelper.getAttributeAsString(node.getAttributes(), "className", null);
		// A missing exampleURL falls back to "N/A", while a missing name or className falls back
		// to null.
		this.exampleURL = XMLHelper.getAttributeAsString(node.getAttributes(), "exampleURL", "N/A");
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}

	public String getExampleURL() {
		return exampleURL;
	}

	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
