/*
 * Kinds of database object a DataSourceFilter can be aimed at.
 */
package com.lorlelin.raxa.common.model.schema;

import java.io.Serializable;

public enum DatabaseObjectType implements Serializable {
	VIEW, TABLE, IGNORE_TYPE, SCHEMA, UNKNOWN_TYPE, QUEUE, MACRO, DATABASENAME
}
