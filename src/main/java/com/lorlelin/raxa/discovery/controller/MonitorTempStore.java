/*
 * Copies query results from remote JDBC connections into a private file-based HSQLDB database so
 * they can be queried locally. Each instance opens its own database, named from the clock and a
 * counter, learns the local type names, and turns off auto-commit. copyData, which copyTable wraps
 * with a select *, creates a local table named T_n from the result metadata, copies every row,
 * commits, and records which source user and table map to that local name so a repeat request is
 * skipped. Callers query through createStatement, prepareStatement or getConnection, and call
 * close when done.
 */
package com.lorlelin.raxa.discovery.controller;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/*
 * class to deal with copying data from remote machines to locally hsqldb
 */
public class MonitorTempStore {
    /**
     * Static counter appended to the clock value, so two stores created in the same millisecond
     * get different database names such as <millis>_0 and <millis>_1.
     */
    private static short INS_CNT = 0;
    private Connection connection;
    protected static Logger logger = LoggingService.getLogger(MonitorTempStore.class);
    private String instanceId;
    private Statement storeStmt;
    /**
     * Maps the formKey of a source user and table to the local table name; the presence of a key
     * is what marks a table as already copied.
     */
    private Map<String, String> tableMap = new HashMap<String, String>();
    /**
     * Maps each JDBC type code to a local type name, filled from getTypeInfo; when several names
     * share a code, the last row listed wins.
     */
    private Map<Integer, String> typeMap = new HashMap<Integer, String>();

    public MonitorTempStore() throws SQLException, ClassNotFoundException {
        this.instanceId = new StringBuilder(String.valueOf(System.currentTimeMillis())).append("_").append(INS_CNT++)
                .toString();
        // setup connection for storing to
        Class.forName("org.hsqldb.jdbcDriver");
        // Opens a file database named after the instance id; shutdown=true makes HSQLDB shut the
        // database down when its last connection closes.
        this.connection = DriverManager.getConnection(
                new StringBuilder("jdbc:hsqldb:file:").append(this.instanceId).append(";shutdown=true").toString(),
                "sa", "");
        storeStmt = connection.createStatement();
        ResultSet rs = connection.getMetaData().getTypeInfo();
        while (rs.next()) {
            typeMap.put(rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"));
        }
        QueryManager.releaseResultSet(rs);
        // With auto-commit off, each copy commits all its rows at once or rolls them back on
        // failure.
        connection.setAutoCommit(false);
    }

    /*
     * close down the local database
     */
    public void close() throws SQLException {
        // Releases the shared statement before the connection.
        QueryManager.releaseStatement(storeStmt);
        QueryManager.releaseConnection(connection);
    }

    /**
     * Describes one result column: the source column name and the local type name used in the
     * create table clause.
     */
    private class Column {
        private String name;
        private String type;
        String column;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String ddl() {
            return new StringBuilder(String.valueOf(name)).append(" ").append(type).toString();
        }

    }

    /*
     * copy the defined sql to the local data store
     */
    public boolean copyData(Connection srcConnection, String sql, String table, String indexCol) throws SQLException {
        // A repeat request for the same source user and table returns false without running the
        // query.
        if (tableExists(srcConnection, table)) {
            return false; // table already requested
        }
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String tbl = null;
        boolean created = false;
        try {
            stmt = srcConnection.createStatement();
            rs = QueryManager.executeQuery(stmt, sql);

            ResultSetMetaData rsmd = rs.getMetaData();
            List<Column> columns = new ArrayList<Column>();
            // JDBC column indexes start at 1, and each source type code is translated through
            // typeMap.
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                columns.add(new Column(rsmd.getColumnName(i), typeMap.get(rsmd.getColumnType(i))));
            }
            tbl = getTableName(srcConnection, table);
            String crtSQL = new StringBuilder("create table ").append(tbl).append("(").toString();
            String insSQL = new StringBuilder("insert into ").append(tbl).append("(").toString();

            // Both statements are built side by side with commas between columns. For columns ID
            // and NAME on T_0, this gives create table T_0(ID <type>,NAME <type>) and insert into
            // T_0(ID,NAME) values(?,?).
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    crtSQL += ",";
                    insSQL += ",";
                }
                crtSQL += columns.get(i).ddl();
                insSQL += columns.get(i).name;
            }
            // fill out the insert sql
            crtSQL += ")";
            insSQL += ") values(";

            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    insSQL += ",";
                }
                insSQL += "?";
            }
            insSQL += ")";
            storeStmt.executeUpdate(crtSQL);
            created = true;
            int rowsInserted = 0;
            ps = QueryManager.prepareStatement(connection, insSQL);
            // Rows are copied one execute at a time; each value is read by column name and bound
            // at the matching 1-based position.
            while (rs.next()) {
                for (int i = 0; i < columns.size(); i++) {
                    ps.setObject(i + 1, rs.getObject(columns.get(i).name));
                }
                ps.execute();
                rowsInserted++;
            }
            connection.commit();
            ps.close();
            if (indexCol != null) {
                storeStmt.executeUpdate(new StringBuilder("create index I").append(tbl).append(" on ").append(tbl)
                        .append("(").append(indexCol).append(")").toString());
            }
            logger.fine(new StringBuilder("Local store '").append(table).append("' contains:").append(rowsInserted)
                    .append(" row(s)").toString());
            return true;
        } catch (SQLException e) {
            // On failure, the name mapping is dropped so the table can be requested again.
            // Inserted rows are rolled back, a table that was created is dropped, and the original
            // exception is rethrown.
            if (tbl != null) {
                tableMap.remove(formKey(srcConnection, table));
            }
            connection.rollback();
            if (created) {
                storeStmt.executeUpdate(new StringBuilder("drop table ").append(tbl).toString());
            }
            throw e;
        } finally {
            if (ps != null) {
                QueryManager.releaseStatement(ps);
            }
            if (rs != null) {
                QueryManager.releaseResultSet(rs);
            }
            if (stmt != null) {
                QueryManager.releaseStatement(stmt);
            }
        }
    }

    /*
     * copy the defined table to the local data store
     */
    public void copyTable(Connection srcConnection, String table, String filter) throws SQLException {
        String sql = new StringBuilder("select * from ").append(table).toString();
        // A non-null filter is appended verbatim after WHERE; copyTable never asks for an index.
        if (filter != null) {
            sql += " WHERE " + filter;
        }
        copyData(srcConnection, sql, table, null);
    }

    /*
     * create a statement to execute against local store
     */
    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    private Map<Connection, String> nameCache = new HashMap<Connection, String>();

    /**
     * make a unique key based on table and connection properties
     * 
     * @param srcConnection
     * @param table
     * @return
     * @throws SQLException
     */
    private String formKey(Connection srcConnection, String table) throws SQLException {
        // The user name is read from each source connection's metadata once and then cached per
        // Connection object.
        String name = nameCache.get(srcConnection);
        if (name == null) {
            name = srcConnection.getMetaData().getUserName();
            nameCache.put(srcConnection, name);
        }
        // A NUL character separates user and table, so user APP and table DBC.TABLES give
        // APP\0DBC.TABLES. Different connections with the same user name share keys.
        return new StringBuilder(String.valueOf(name)).append("\0").append(table).toString();
    }

    /*
     * return connection for local store
     */
    public Connection getConnection() {
        return connection;
    }

    /*
     * generate a unique table name
     */
    public String getTableName(Connection srcConnection, String table) throws SQLException {
        String key = formKey(srcConnection, table);
        String res = tableMap.get(key);
        if (res == null) {
            // Using the map size as the suffix gives unique names because only the newest entry
            // is ever removed, when its copy fails.
            res = new StringBuilder("T_").append(tableMap.size()).toString();
            tableMap.put(key, res);
        }
        return res;
    }

    /**
     * The result is a PreparedStatement typed as Statement; cast it to bind parameters.
     */
    public Statement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    /*
     * does a table already exist
     */
    private boolean tableExists(Connection srcConnection, String table) throws SQLException {
        return tableMap.containsKey(formKey(srcConnection, table));
    }

}
