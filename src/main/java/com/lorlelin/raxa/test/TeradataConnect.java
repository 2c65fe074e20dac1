/*
 * Opens a connection straight through DriverManager, after loading the driver class by name. It
 * runs a query that returns the current timestamp and prints each row.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.util.QueryManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import junit.framework.TestCase;

public class TeradataConnect
        extends TestCase {

    /**
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public void testConnect() throws ClassNotFoundException, SQLException {
        Class.forName("com.ncr.teradata.TeraDriver");
        // The connection is opened outside the try block, so if this call fails there is nothing
        // to release.
        Connection con = DriverManager.getConnection("jdbc:teradata://teradata-host.example", "dbc", "<db-password>");

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();

            rs = QueryManager.executeQuery(stmt, "select cast(current_timestamp as timestamp)");
            while (rs.next()) {
                System.out.println(rs.getTimestamp(1));
            }
        } finally {
            if (rs != null) {
                QueryManager.releaseResultSet(rs);
            }
            if (stmt != null) {
                QueryManager.releaseStatement(stmt);
            }
            QueryManager.releaseConnection(con);
        }
    }
}
