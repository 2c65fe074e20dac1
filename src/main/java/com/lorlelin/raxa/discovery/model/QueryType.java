/*
 * Enumerates the kinds of database queries the discovery code can run, and maps the size-measuring
 * kinds to short display labels.
 */
package com.lorlelin.raxa.discovery.model;

public enum QueryType {
	DDL_CHANGES,
	TABLE_COLUMNS,
	VIEW_COLUMNS,
	DDL_COUNT,
	DB_CURRENT_TIMESTAMP,
	
	DBOBJECT_WITH_COLUMNS,
	DBOBJECT_AND_USER_GRANTS,
	DBOBJECT_SIZE_BY_EXPLAIN, TABLE_SIZE_EST, DBA_TABLE_BYTE_SIZE,DBOBJECT_SIZE_BY_COUNT, USER_TABLE_BYTE_SIZE, DBA_TEST,
	FILTER_OBJECTS, PRIV_ACCESS_TEST, READ_ACCESS_TEST, SCHEMAS_DIRECT, TABLES_BY_SCHEMA_DIRECT,ROLE_HIERARCHY,
	DBOBJECT_SELECT,
	VIEW_ALL_GRANTS,
	DBOBJECT_WITH_COLUMNS_DIRECT,
	TABLE_COLUMNS_DIRECT,
	VIEW_COLUMNS_DIRECT,
	ROLE_COUNT,
	DATA_PATTERN_SCAN,
	ACTIVE_ROLES,
	WRITE_ACCESS_TEST,
	DDL_SCHEMA,
	USER_PASSWORD_DIRECT,
	USER_ACCOUNTS_DIRECT;
	
	/**
	 * Only the five size constants get a label, and both byte-size kinds share "Byte Size"; every
	 * other constant skips the switch and gets "N/A".
	 */
	public String id() {
		switch(this){
		case USER_TABLE_BYTE_SIZE:
		case DBA_TABLE_BYTE_SIZE:
			return "Byte Size";
		case DBOBJECT_SIZE_BY_COUNT:
			return "Row Count";
		case TABLE_SIZE_EST:
			return "Est. Count";
		case DBOBJECT_SIZE_BY_EXPLAIN:
			return "Exp. Count";
		}
		
		return "N/A";
	}
	
	/**
	 * Returns the constant's own name, for example "DDL_CHANGES".
	 */
	public String textId() {
		return this.name();
	}
	
}
