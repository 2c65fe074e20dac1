/*
 * Runs the same timestamp query and prints each row, but as a Spring context test that first loads
 * testApplicationContext.xml. The connection still comes from DriverManager, not from the context.
 */
package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.util.QueryManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.test.AbstractSingleSpringContextTests;

public class TeradataConnectJPA extends AbstractSingleSpringContextTests {

    /*
     *
     * @see org.springframework.test.AbstractSingleSpringContextTests#getConfigLocations()
     */
    protected String[] getConfigLocations() {
        // The context is loaded even though this test uses none of its beans.
        return new String[]{"classpath:/META-INF/testApplicationContext.xml"};
    }

    /**
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public void testConnect() throws ClassNotFoundException, SQLException {
        Class.forName("com.ncr.teradata.TeraDriver");
        Connection con = DriverManager.getConnection("jdbc:teradata://teradata-host.example", "dbc", "<db-password>");

        // Statement, result set and connection are released only after the loop ends normally.
        Statement stmt = con.createStatement();

        ResultSet rs = QueryManager.executeQuery(stmt, "select cast(current_timestamp as timestamp)");
        while (rs.next()) {
            System.out.println(rs.getTimestamp(1));
        }
        // Released in reverse order of creation: the result set, then the statement, then the
        // connection.
        QueryManager.releaseResultSet(rs);
        QueryManager.releaseStatement(stmt);
        QueryManager.releaseConnection(con);
    }
}
