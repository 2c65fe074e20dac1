/*
 * Wraps JDBC statement preparation, execution and release with logging, and builds SQL text from
 * XML statement definitions supplied by an XMLBasedQuery. Statement text is looked up by id in the
 * configuration for the given database id, falling back to the default configuration. It may then
 * be merged with a referenced filter statement and expanded by ${NAME} placeholder substitution
 * before being run or prepared. The execution helpers log the SQL at FINE level and log, then
 * rethrow, any SQLException. The release helpers close their resource and only log failures.
 */
package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.obfuscation.obfuscator.stealth.XMLBasedQuery;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** this class builds queries and has a factory method to releasing them */
public final class QueryManager {

    protected static Logger logger = LoggingService.getLogger(QueryManager.class);

 	/**
 	 * The statement's toString is built only when FINE logging is enabled; its content depends on
 	 * the driver.
 	 */
 	public static ResultSet executeQuery(PreparedStatement preparedStatement) throws SQLException  {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Executing prepared statement:" + preparedStatement.toString());
			}
	        return preparedStatement.executeQuery();
        }
        catch (final SQLException e) {
	        logger.severe(e.getMessage());
	        throw e;
        }
	}

 	public static ResultSet executeQuery(Statement statement, String sql) throws SQLException  {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Executing:" + sql);
			}
	        return statement.executeQuery(sql);
        }
        catch (final SQLException e) {
	        logger.severe(e.getMessage());
	        throw e;
        }
	}

 	/**
 	 * Passing -1 filter sets inserts any filter statement once. The caller's placeholders are
 	 * replaced after the filter is spliced in, so placeholders inside the filter text are expanded
 	 * too.
 	 */
 	public static ResultSet executeQuery(Statement stmt, String databaseId, XMLBasedQuery query, String[][] strings) throws ParserConfigurationException, SAXException, IOException, SQLException {
 		String sql = getQuery(databaseId, query, -1);
 		sql = replaceParameters(strings, sql);
 		return executeQuery( stmt, sql);
 	}

 	public static int executeUpdate(Statement statement, String sql) throws SQLException  {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Executing:" + sql);
			}
	        return statement.executeUpdate(sql);
        }
        catch (final SQLException e) {
	        logger.severe(e.getMessage());
	        throw e;
        }
	}

 	public static int executeUpdate(Statement stmt, String databaseId, XMLBasedQuery query)  throws ParserConfigurationException, SAXException, IOException, SQLException {
 		// An empty parameter array means only the filter step changes the SQL.
 		return executeUpdate(stmt, databaseId, query, new String[0][]);
 	}

 	public static int executeUpdate(Statement stmt, String databaseId, XMLBasedQuery query, String[][] strings)
            throws ParserConfigurationException, SAXException, IOException, SQLException {
 		String sql = replaceParameters(strings, getQuery(databaseId, query, -1));
 		return executeUpdate( stmt, sql);
	}


	/**
	 * The statement id, and any filter id it names, must exist in either the database-specific or
	 * the default configuration, because the found node is used directly.
	 */
	private static String getQuery(String databaseId, XMLBasedQuery query, int filterSets) throws ParserConfigurationException, SAXException, IOException {
		Node node = XMLHelper.findChildNode((Element) query.getConfig(databaseId), "statement", "id", query.getId());
		if (node == null) {
			node = XMLHelper.findChildNode((Element) query.getConfig("default"), "statement", "id", query.getId());
		}
		String sql = node.getTextContent();
		String filter = XMLHelper.getAttributeAsString(node, "filter", null);
		// A filter attribute names another statement whose text replaces ${FILTER} in this one.
		if (filter != null) {
			node = XMLHelper.findChildNode((Element) query.getConfig(databaseId), "statement", "id", filter);
			if (node == null) {
				node = XMLHelper.findChildNode((Element) query.getConfig("default"), "statement", "id", filter);
			}
			filter = node.getTextContent();

			// With two or more filter sets, the filter is repeated and joined with OR, each copy
			// in parentheses. For example, filterSets 3 and a filter of a=? gives (a=?) OR (a=?)
			// OR (a=?). Any smaller value, including -1, inserts the filter once without
			// parentheses.
			if (filterSets >= 2) {
				String multiFilter = null;
				for (int i = 0; i< filterSets; i++) {
					if (multiFilter != null) {
						multiFilter = multiFilter + " OR ";
					} else {
						multiFilter = "";
					}
					multiFilter = multiFilter + "(" + filter + ")";
				}
				sql = replaceParameters(new String[][] {{"FILTER",multiFilter}}, sql);
			} else {
				sql = replaceParameters(new String[][] {{"FILTER",filter}}, sql);
			}
		}
		return sql;
	}


 	public static PreparedStatement prepareStatement(Connection connection, String sql) throws SQLException {
 		if (logger.isLoggable(Level.FINE)) {
				logger.fine("Preparing statement:" + sql);
		}
		return connection.prepareStatement(sql);
	}


 	public static PreparedStatement prepareStatement(Connection connection, String databaseId, XMLBasedQuery query)
            throws SQLException, ParserConfigurationException, SAXException, IOException {
 		return prepareStatement(connection, databaseId, query, new String[0][0]);
	}


 	public static PreparedStatement prepareStatement(Connection connection, String databaseId, XMLBasedQuery query, String[][] strings)
            throws SQLException, ParserConfigurationException, SAXException, IOException {
 		return prepareStatement(connection, databaseId, query, strings, -1);
	}


 	/**
 	 * filterSetSize is the number of OR-joined filter copies; the shorter overloads pass -1 so the
 	 * filter is inserted once.
 	 */
 	public static PreparedStatement prepareStatement(Connection connection, String databaseId, XMLBasedQuery query, String[][] strings, int filterSetSize)
            throws SQLException, ParserConfigurationException, SAXException, IOException {
 		String sql = replaceParameters(strings, getQuery(databaseId, query, filterSetSize));
 		return prepareStatement(connection, sql);
	}


	/**
	 * Closes the connection and only logs a close failure; unlike the result set and statement
	 * helpers, there is no null check, so the connection must not be null.
	 */
	public static void releaseConnection(Connection connection) {
		try {
	        connection.close();
        }
        catch (final SQLException e) {
	        logger.severe(e.getMessage());
        }
	}

	public static void releaseResultSet(ResultSet rs) {
        if (rs != null) {
            try {
            	rs.close();
            }
            catch (final SQLException e) {
				logger.severe(e.getMessage());
			}
        }
	}

	public static void releaseStatement(Statement stmt) {
        if (stmt != null) {
            try {
            	stmt.close();
            }
            catch (final SQLException e) {
				logger.severe(e.getMessage());
			}
        }
	}



    /**
     * Replaces every ${NAME} placeholder in the sql with its value.
     */
    private static String replaceParameters(String[][] strings, String sql) {
        // Each pair is a name followed by its value. Replacement repeats until the placeholder no
        // longer appears. For example, {"FILTER","a=?"} turns x AND ${FILTER} into x AND a=?.
        // Values are inserted as literal SQL text, not bound as statement parameters.
        for (String[] string : strings) {
            while (sql.contains("${" + string[0] + "}")) {
                sql = sql.replace("${" + string[0] + "}", string[1]);
            }
        }
        return sql;
    }


}
