/*
 * Stores serialized MetadataItem objects in a prefixed OBJECT table and writes job messages to a
 * prefixed Message_Log table, all over one JDBC connection held by the instance. setRepository
 * must run first to record the driver, URL and credentials. Each data method then calls
 * refreshMetadataConnection, which tests the held connection, reopens it when it is missing or
 * dead, and picks per-database SQL fragments from the parallel db* arrays. An object is stored as
 * a GZIP-compressed Java serialization stream holding a preamble object followed by the item. An
 * existing item is replaced by an uncommitted delete followed by an insert and a single commit.
 * The public methods synchronize on the instance because they share the connection.
 */
package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.MetadataItem;
import com.lorlelin.raxa.common.ProtectedItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Metadata {

    private static final Logger logger = LoggingService.getLogger(Metadata.class);

    private PreparedStatement testConnectionStmt = null;
    /**
     * Shared connection, opened with auto-commit off so every change needs an explicit commit;
     * null means it is reopened on next use.
     */
    private Connection metadataConnection;
    private String Password = null;
    private String Username = null;
    private String JDBCDriver = null;
    private String JDBCURL = null;
    /**
     * Prepended to the OBJECT and Message_Log table names; stays empty unless setRepository
     * receives a non-null prefix.
     */
    private String tablePrefix = "";
    /**
     * Set to true when a newly opened connection reports both ANSI-92 entry level SQL and limited
     * outer joins; nothing here sets it back to false.
     */
    private boolean bAnsi92OuterJoin = false;
    /**
     * These three fragments are filled from the arrays below at the index of the matched database
     * product each time a connection is opened.
     */
    private String currentTimeStampSyntax;
    private String nextObjectIDSyntax;
    private String singleRowPullSyntax;
    /**
     * The four db* arrays are parallel: the index of the product name matched in dbTypes selects
     * the timestamp keyword, sequence template and single-row suffix at the same index, so entries
     * must be added to all four together.
     */
    private String dbTypes[] = new String[]{"PostGreSQL", "Oracle"};
    private String dbTimeStampTypes[] = new String[]{"CURRENT_TIMESTAMP", "SYSDATE"};
    /**
     * The # is replaced with the sequence name OBJECT_ID, so index 0 gives nextval('OBJECT_ID')
     * and index 1 gives OBJECT_ID.NEXTVAL.
     */
    private String dbSequenceSyntax[] = new String[]{"nextval('#')", "#.NEXTVAL"};
    // in Oracle if you aren't pulling a table through a query then you need to add FROM DUAL
    private String dbSingleRowPull[] = new String[]{"", " FROM DUAL "};
    /**
     * Object type codes stored in the TYPE column and queried by getObjectIDsByType; XPATHQUERY
     * and XML share the value 3.
     */
    public static final int DATABASE = 0;
    public static final int PATTERN = 2;
    public static final int FILESYSTEM = 1;
    public static final int XPATHQUERY = 3;
    public static final int XML = 3;
    public static final int METADATASET = 4;

    public Metadata() {
    }

    /**
     * Sets the data to the repository for synchronizing metadata
     *
     * @param pUserName JDBC connection username
     * @param pPassword JDBC connection password
     * @param pJDBCURL JDBC connection URL
     * @param pJDBCDriver JDBC driver providor
     * @param pMDPrefix Prefix to add to all metadata tables
     * @throws java.lang.Exception
     */
    public synchronized void setRepository(String pUserName, String pPassword, String pJDBCURL, String pJDBCDriver,  String pMDPrefix) throws Exception {
        // Settings are stored before the refresh because it reads them when it opens a connection.
        // If a live connection is already held it is kept, so new settings take effect only when
        // the connection is next reopened.
        JDBCDriver = pJDBCDriver;
        JDBCURL = pJDBCURL;
        Username = pUserName;
        Password = pPassword;
        if (pMDPrefix != null) {
            tablePrefix = pMDPrefix;
        }
        // refresh/open metadata connection
        refreshMetadataConnection();
    }

    /**
     * Returns the Object IDS in the metadata database for the request type
     *
     * @param pObjectType DATABASE, XML, PATTERN, MetadataSet
     * @return list of object ids in the metadata database
     */
    public synchronized Integer[] getObjectIDsByType(int pObjectType) {
        // Errors are logged rather than thrown, so a failed query returns the ids collected before
        // the failure, possibly an empty array.
        ArrayList<Integer> ar = new ArrayList<Integer>();
        String sql = "select ID from " + this.tablePrefix + "OBJECT where TYPE = ?";
        try {
            refreshMetadataConnection();
            if (metadataConnection != null) {
                PreparedStatement stmt = QueryManager.prepareStatement(metadataConnection, sql);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, pObjectType);
                    rs = QueryManager.executeQuery(stmt);
                    while (rs.next()) {
                        ar.add(rs.getInt(1));
                    }
                } finally {
                    // Both releases run in finally, so the result set and statement are closed
                    // even when reading a row throws.
                    if (rs != null) {
                        QueryManager.releaseResultSet(rs);
                    }
                    if (stmt != null) {
                        QueryManager.releaseStatement(stmt);
                    }
                }
            }

        } catch (SQLException e) {
            logger.severe("Error getting object ids: error:" + e + "(" + sql + ")");
        } catch (Exception e) {
            logger.severe("Error getting object ids: error:" + e);
        }
        Integer[] res = new Integer[ar.size()];
        ar.toArray(res);
        return res;
    }

    /**
     * Returns the object in the metadata database with the requested id
     *
     * @param pObjectID
     * @param pObjectClass
     * @return the object read from the metadata database, or null
     */
    public synchronized MetadataItem readObject(int pObjectID, Class pObjectClass) {

        // Null is returned when no row has the id, when the stored item's class no longer matches
        // and the caller did not ask for ProtectedItem, or when any error occurs (which is
        // logged).
        MetadataItem result = null;
        String sql = "select ID,OBJ_DATA from " + this.tablePrefix + "OBJECT where ID = ?";
        try {
            refreshMetadataConnection();
            if (metadataConnection != null) {
                PreparedStatement stmt = QueryManager.prepareStatement(metadataConnection, sql);
                ResultSet rs = null;
                try {
                    stmt.setInt(1, pObjectID);
                    rs = QueryManager.executeQuery(stmt);
                    // If more than one row matched, the item from the last row read would be
                    // returned.
                    while (rs.next()) {
                        int id = rs.getInt(1);
                        Blob res = rs.getBlob(2);
                        InputStream in = res.getBinaryStream();
                        GZIPInputStream zin = null;
                        ObjectInputStream s = null;
                        try {
                            // The stream layout mirrors writeObject: a GZIP stream holding the
                            // preamble object, then the item itself.
                            zin = new GZIPInputStream(in);
                            s = new ObjectInputStream(zin);
                            // The preamble is read before the item, so it is still available when
                            // deserializing the item fails on a class mismatch.
                            Object preAmbleObject = s.readObject();
                            try {
                                result = (MetadataItem) s.readObject();
                                if (result != null) {
                                    result.setPreAmbleObject(preAmbleObject);
                                }
                            } catch (InvalidClassException e) {
                                // On a class version mismatch, a caller asking for ProtectedItem
                                // gets a fresh instance flagged for rebuild with the old preamble
                                // attached; for any other class the result stays null.
                                if (pObjectClass == ProtectedItem.class) {
                                    result = (ProtectedItem) pObjectClass.newInstance();
                                    ((ProtectedItem) result).rebuildRequired();
                                    result.setPreAmbleObject(preAmbleObject);
                                }
                            }
                            if (result != null) {
                                // The object id comes from the row's ID column, not from the
                                // serialized data.
                                result.setObjectID(id);
                            }
                        } finally {
                            // Streams are closed from the outermost wrapper inward, ending with
                            // the blob's own stream.
                            if (s != null) {
                                s.close();
                            }
                            if (zin != null) {
                                zin.close();
                            }
                            in.close();
                        }
                    }
                } finally {
                    if (rs != null) {
                        QueryManager.releaseResultSet(rs);
                    }
                    if (stmt != null) {
                        QueryManager.releaseStatement(stmt);
                    }
                }
                return result;
            }
        } catch (SQLException e) {
            logger.severe("Error getting object ids: error:" + e + "(" + sql + ")");
        } catch (Exception e) {
            logger.severe("Error getting object ids: error:" + e);
        }
        return result;
    }

    /**
     * Writes the object to the metadata store
     *
     * @param pItem
     * @return null
     */
    public synchronized ProtectedItem writeObject(MetadataItem pItem) {

        ProtectedItem result = null;
        String sql = null;
        // An id of -1 marks a new item whose id is generated in SQL by the sequence expression.
        // Otherwise the old row is deleted without committing, so the delete and the insert below
        // are committed together.
        if (pItem.getObjectID() == -1) {
            // The sequence expression is the one chosen when the connection was last opened, so it
            // matches the database of the current connection.
            sql = "insert into " + this.tablePrefix + "OBJECT(ID,OBJ_DATA,TYPE) VALUES(" + this.nextObjectIDSyntax + ",?,?)";
        } else {
            // If the delete fails, nothing is written.
            if (!deleteObject(pItem, false)) {
                return null;
            }
            sql = "insert into " + this.tablePrefix + "OBJECT(ID,OBJ_DATA,TYPE) VALUES(?,?,?)";
        }
        try {
            refreshMetadataConnection();
            // Parameter positions shift when the id is bound explicitly: a new item binds data at
            // 1 and type at 2, an existing one binds id at 1, data at 2 and type at 3.
            int paramPos = 1;
            if (metadataConnection != null) {
                PreparedStatement stmt = QueryManager.prepareStatement(metadataConnection, sql);
                try {
                    if (pItem.getObjectID() != -1) {
                        stmt.setInt(paramPos++, pItem.getObjectID());
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPOutputStream zout = new GZIPOutputStream(out);
                    ObjectOutputStream s = new ObjectOutputStream(zout);
                    s.writeObject(pItem.getPreAmbleObject());
                    s.writeObject(pItem);
                    zout.close();
                    s.close();
                    byte[] objByte = out.toByteArray();
                    out.close();
                    ByteArrayInputStream in = new ByteArrayInputStream(objByte);
                    // The byte count is passed so the driver knows how much to read from the
                    // stream.
                    stmt.setBinaryStream(paramPos++, in, objByte.length);
                    stmt.setInt(paramPos, pItem.getTypeOfObject());
                    stmt.execute();
                    in.close();
                    // This single commit covers both the earlier pending delete and this insert.
                    metadataConnection.commit();
                } finally {
                    if (stmt != null) {
                        QueryManager.releaseStatement(stmt);
                    }
                }
            }

        } catch (SQLException e) {
            logger.severe("Error getting object ids: error:" + e + "(" + sql + ")");
            // The rollback also discards the uncommitted delete done earlier on the same
            // connection, so a failed update leaves the old row in place.
            rollbackMetadataConnection();
        } catch (Exception e) {
            logger.severe("Error getting object ids: error:" + e);
            rollbackMetadataConnection();
        }
        return result;

    }

    /**
     * Delete the object from the system
     *
     * @param pItem
     * @param pCommit
     * @return true if the object is removed or false if it's not
     */
    public synchronized boolean deleteObject(MetadataItem pItem, boolean pCommit) {

        // Returns true once the delete statement runs, even if no row had that id. Returns false
        // only when no connection is available or an exception is thrown.
        boolean result = false;
        String sql = "delete FROM " + this.tablePrefix + "OBJECT where ID = ?";
        try {
            refreshMetadataConnection();
            if (metadataConnection != null) {
                PreparedStatement stmt = QueryManager.prepareStatement(metadataConnection, sql);
                try {
                    stmt.setInt(1, pItem.getObjectID());
                    stmt.execute();
                } finally {
                    if (stmt != null) {
                        QueryManager.releaseStatement(stmt);
                    }
                }
                // With pCommit false the delete stays pending, so the caller can commit it
                // together with later work, as writeObject does.
                if (pCommit) {
                    metadataConnection.commit();
                }
                result = true;
            }
        } catch (SQLException e) {
            logger.severe("Error getting object ids: error:" + e + "(" + sql + ")");
        } catch (Exception e) {
            logger.severe("Error getting object ids: error:" + e);
        }
        return result;
    }

    /**
     * This method will ensure the connection to the database is good (SYNCHRONIZED)
     * @throws SQLException
     * @throws java.lang.Exception
     */
    private void refreshMetadataConnection() throws SQLException, Exception {

        // A connection that fails the pool's test, or throws during it, is dropped so the block
        // below opens a new one.
        if (metadataConnection != null) {
            try {
                if (!ResourcePool.testConnection(metadataConnection)) {
                    System.err.println("checkConnection connection closed for reason unknown");
                    metadataConnection = null;
                }
            } catch (Exception ee) {
                System.err.println("checkConnection Exception: " + ee);
                System.err.println("checkConnection SQLException: Server will attempt to reconnect");
                metadataConnection = null;
                testConnectionStmt = null;
            }
        }
        if (metadataConnection == null) {
            //open the metaDataBase
            Class.forName(JDBCDriver);
            metadataConnection = DriverManager.getConnection(JDBCURL, Username, Password);
            // With auto-commit off, every write method here commits or rolls back explicitly.
            metadataConnection.setAutoCommit(false);
            //check for ANSI92 Support
            DatabaseMetaData mdDB = metadataConnection.getMetaData();
            boolean ansi92 = mdDB.supportsANSI92EntryLevelSQL();
            boolean outerJoins = mdDB.supportsLimitedOuterJoins();
            int dbType = -1;
            // Product names are compared without regard to case, and setting i to the array length
            // stops the loop at the first match. For example, a product name of oracle gives index
            // 1, selecting SYSDATE, OBJECT_ID.NEXTVAL and the FROM DUAL suffix.
            for (int i = 0; i < dbTypes.length; i++) {
                if (dbTypes[i].equalsIgnoreCase(mdDB.getDatabaseProductName())) {
                    dbType = i;
                    i = dbTypes.length;
                    currentTimeStampSyntax = dbTimeStampTypes[dbType];
                    nextObjectIDSyntax = dbSequenceSyntax[dbType].replaceAll("#", "OBJECT_ID");
                    singleRowPullSyntax = dbSingleRowPull[dbType];
                }
            }
            // For an unmatched product the new connection is closed and the field cleared before
            // throwing, so the next call tries to connect again instead of reusing it.
            if (dbType == -1) {
                String productName = mdDB.getDatabaseProductName();
                Connection unsupportedConnection = metadataConnection;
                metadataConnection = null;
                QueryManager.releaseConnection(unsupportedConnection);
                throw new Exception("ERROR: " + productName + " is not supported for metadata storage");
            }
            if (ansi92 && outerJoins) {
                bAnsi92OuterJoin = true;
            }
        }
    }

    /**
     * This method will record the status of a job in the database
     *
     * @param iType Type to associate with the Message
     * @param iLevel Level to associate with the Message (Level.INFO etc)
     * @param strMessage Actual message
     * @param strExtendedDetails Room for further detail (such as stack trace information for errors etc)
     */
    public synchronized void recordJobMessage(int iType, int iLevel, String strMessage, String strExtendedDetails) {
        // Failures are logged and not rethrown, so recording a message never raises an error to
        // the caller. The level is stored as its decimal string in CODE.
        String sql = null;
        PreparedStatement m_stmt = null;
        try {
            refreshMetadataConnection();
            if (metadataConnection != null) {
                m_stmt = QueryManager.prepareStatement(metadataConnection, "INSERT INTO  " + this.tablePrefix + "Message_Log(MESSAGE,CODE,ERROR_DATETIME,DETAILS) VALUES(?,?,?,?)");
                try {
                    m_stmt.setString(1, strMessage);
                    m_stmt.setString(2, Integer.toString(iLevel));
                    // Popuate the timestamp with the current time.
                    m_stmt.setTimestamp(3, new Timestamp(new Date().getTime()));
                    // A null detail is bound as a SQL NULL of type VARCHAR.
                    if (strExtendedDetails == null) {
                        m_stmt.setNull(4, Types.VARCHAR);
                    } else {
                        m_stmt.setString(4, strExtendedDetails);
                    }
                    m_stmt.execute();
                    metadataConnection.commit();
                } finally {
                    if (m_stmt != null) {
                        QueryManager.releaseStatement(m_stmt);
                    }
                }
            }
        } catch (SQLException e) {
            logger.severe("Error setting status: error:" + e + "(" + sql + ")");
        } catch (Exception e) {
            logger.severe("Error setting status: error:" + e);
        }
    }

    /**
     * Any uncommitted work is rolled back before the connection is closed. The field is cleared
     * even when the rollback or close fails, so the next use reopens a connection.
     */
    public synchronized void closeMetadata() {
        if (metadataConnection == null) {
            return;
        }
        try {
            try {
                metadataConnection.rollback();
            } finally {
                QueryManager.releaseConnection(metadataConnection);
            }
            metadataConnection = null;
        } catch (SQLException ee) {
            metadataConnection = null;
            LoggingService.log(logger, Level.SEVERE, ee.getMessage(), ee);
        }
    }

    /**
     * Rollback failures are only logged, so the write error path finishes normally and keeps the
     * connection.
     */
    private void rollbackMetadataConnection() {
        if (metadataConnection == null) {
            return;
        }
        try {
            metadataConnection.rollback();
        } catch (SQLException ee) {
            LoggingService.log(logger, Level.SEVERE, ee.getMessage(), ee);
        }
    }
}
