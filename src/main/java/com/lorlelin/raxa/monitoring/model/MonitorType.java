/*
 * Enumerates the kinds of monitor, each with a long description, a short display label and the
 * filter types it accepts; toString returns the label, so e.g. TableVisibility prints as Table
 * Visibility.
 */
package com.lorlelin.raxa.monitoring.model;

/**
 * RaxaMonitor stores this type by ordinal, so inserting or reordering constants changes the
 * meaning of rows already saved.
 */
public enum MonitorType {
	// TODO Come up with a proper description
	TableVisibility("Monitors visibility of tables", "Table Visibility",
			FilterType.Table, FilterType.User, FilterType.Classification),
	ObjectCreation("Monitors newly created objects", "Table Creation",
			FilterType.Classification, FilterType.DataSource, FilterType.User),
	UserPassword("Monitors user password changes", "User Password",
			FilterType.User),
	UserCreation("Monitors creation of new users", "New user creation",
			FilterType.Classification, FilterType.DataSource),
	PrivilegeGrant("Monitors grant privileges", "Privilege Grant",
			FilterType.User, FilterType.Table);

	private String description;
	private String typeDescription;
	private FilterType[] filterTypes; // TODO Should only accept one type of

	// filter

	MonitorType(String description, String typeDescription,
			FilterType... filterTypes) {
		this.description = description;
		this.typeDescription = typeDescription;
		this.filterTypes = filterTypes;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	@Override
	public String toString() {
		return typeDescription;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the enum's own array, so a caller that writes to it changes the filters for every
	 * user of that constant.
	 */
	public FilterType[] getFilterTypes() {
		return filterTypes;
	}

}
