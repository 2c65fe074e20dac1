package com.lorlelin.raxa.monitoring.model;

/**
 * RaxaMonitor stores this by ordinal, so constant order is the stored value: Classification is 0,
 * Table is 4. New constants go at the end only.
 */
public enum FilterType {
    // TODO Filter types should automatically say, yes this type is applicable to
    // Table visibility, but not user password
    Classification("Filter by classification"),
    DataSource("Filter by data source"),
    Privilege("Filter by privilege"),
    User("Filter by selected user"),
    Table("Filter by Table"),
    Size("Filter by size - number of rows");

    private String description;

    FilterType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


}
