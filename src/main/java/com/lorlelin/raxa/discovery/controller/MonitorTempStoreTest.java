/*
 * Copies a catalog table from a live database into a new local store and then closes both; it
 * makes no assertions, so it passes whenever the server is reachable and no exception is thrown.
 */
package com.lorlelin.raxa.discovery.controller;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import junit.framework.TestCase;

public class MonitorTempStoreTest extends TestCase {

    public void testCopyTable() throws SQLException, ClassNotFoundException {
        MonitorTempStore ts = new MonitorTempStore();

        Class.forName("com.ncr.teradata.TeraDriver");
        Connection tdconn = DriverManager.getConnection("jdbc:teradata://db-host.example", "dbc", "PASSWORD_PLACEHOLDER");
        // A null filter makes copyTable select every row of the table.
        ts.copyTable(tdconn, "DBC.TABLES", null);
        ts.close();
        tdconn.close();
    }

}
