/*
 * Lists the kinds of metadata-discovery and security-scanning queries, and gives each kind a short
 * display label and a text id.
 */
package com.lorlelin.raxa.discovery.controller;

/**
 * Represents various types of Queries available for Metadata Discovery and Security Scanning
 *
 */
public enum QueryType {
    DDL_CHANGES, TABLE_COLUMNS, VIEW_COLUMNS, DDL_COUNT, DB_CURRENT_TIMESTAMP, DBOBJECT_WITH_COLUMNS,
    DBOBJECT_WITH_COLUMNS_PRIV, DBOBJECT_SIZE_EST, DBOBJECT_SIZE_BY_ROW, DBOBJECT_SIZE_BY_EXPLAIN,
    TABLE_SIZE_EST, DBA_TABLE_BYTE_SIZE, DBOBJECT_SIZE_BY_COUNT, USER_TABLE_BYTE_SIZE, DBA_TEST, FILTER_OBJECTS;

    /**
     * Only the four size-measuring kinds and the user byte-size kind get a specific label.
     * DBA_TABLE_BYTE_SIZE and USER_TABLE_BYTE_SIZE share "Byte Size". Every other constant falls
     * to "N/A".
     */
    public String id() {
        switch (this) {

            case DBOBJECT_SIZE_BY_EXPLAIN:
                return "Exp. Count";
            case TABLE_SIZE_EST:
                return "Est. Count";
            case DBA_TABLE_BYTE_SIZE:
            case USER_TABLE_BYTE_SIZE:
                return "Byte Size";
            case DBOBJECT_SIZE_BY_COUNT:
                return "Row Count";
            default:
                return "N/A";
        }
    }

    /**
     * Returns the constant's declared name, for example "DDL_CHANGES". Renaming a constant
     * therefore changes this id.
     */
    public String textId() {
        return name();
    }
}
