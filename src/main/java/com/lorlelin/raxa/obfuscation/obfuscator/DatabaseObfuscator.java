package com.lorlelin.raxa.obfuscation.obfuscator;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.PropertySet;
import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Obfuscates using generated stored procedures against the database
 */
public abstract class DatabaseObfuscator extends EncryptObfuscator {

	protected Statement mSharedStmt;
	protected Connection mSharedConnection;
	protected NodeList mColumns;

	public DatabaseObfuscator(Element pXMLConfig) {
		super(pXMLConfig);
		try {
			// The path is absolute, so XPath resolves it from the root of the document holding
			// mXMLConfig, not from the element; on failure the error is logged and mColumns stays
			// null.
			mColumns = (NodeList)mXPathEvaluator.evaluate("/COLUMNS/COLUMN", mXMLConfig, XPathConstants.NODESET);
		} catch (Exception e) {
			LoggingService.log(logger,Level.SEVERE,"Navigating table xml for columns, " + e.toString(),e);
		}
	}

	public String getDatabaseCode() {
		checkForPreConditions();
		return null;
	}

	protected abstract int getApproachToEncryption();

	protected abstract PropertySet checkForPreConditions();

	protected boolean testForSQLForResult(String pSQL) throws SQLException {
		ResultSet rs = QueryManager.executeQuery(mSharedStmt,pSQL );
		try {
			// True when the query yields at least one row; the finally block releases the result
			// set on both returns.
			if (rs.next()) {
				return true;
			}
			return false;
		} finally {
			QueryManager.releaseResultSet(rs);
		}
	}
	
	protected String getSingleResult(String pSQL) throws SQLException {
		ResultSet rs = QueryManager.executeQuery(mSharedStmt,pSQL );
		try {
			if (rs.next()) {
				return rs.getString(1);
			}
			return null;
		} finally {
			QueryManager.releaseResultSet(rs);
		}
	}

	/**
	 * Executes the statement and returns the vendor error code it failed with, or 0 if it succeeded.
	 */
	protected int getExceptionCode(String pSQL) {
		Statement stmt = null;
		try {
			// A new statement from the shared connection, released afterwards, so mSharedStmt is
			// left untouched; a failure with vendor code 0 looks the same as success.
			stmt = mSharedConnection.createStatement();
			stmt.execute(pSQL );
		} catch (SQLException e) {
			return e.getErrorCode();
		} finally {
			QueryManager.releaseStatement(stmt);
		}
		return 0;
	}

	protected String[] getColumnNames() {
		String[] cols = new String[mColumns.getLength()];
		for (int i = 0; i < mColumns.getLength(); i++) {
			// A COLUMN without a NAME attribute leaves null at its index.
			cols[i]=XMLHelper.getAttributeAsString(mColumns.item(i).getAttributes(),"NAME",null);
		}
		return cols;
	}
	protected String getDBObjectName() {
		return XMLHelper.getAttributeAsString(mXMLConfig.getAttributes(),"NAME",null);
	}
	protected String getDBObjectSchema() {
		return XMLHelper.getAttributeAsString(mXMLConfig.getAttributes(),"SCHEMA",null);
	}
	protected String getColumnDataType(String pColName) {
		return null;
	}
}
