package com.lorlelin.raxa.obfuscation.jdbc;

import com.lorlelin.raxa.common.util.LockOwner;
import com.lorlelin.raxa.common.util.PooledHashUtil;
import com.lorlelin.raxa.common.util.ResourcePool;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObfuscateJDBC implements LockOwner
{
	Document							mConfig;																			// JDBC filter Configuration file

	HashMap								mObfuscators					= new HashMap();									// Used to map the KEY to it's associated obfuscation
																															// class instance

	NodeList							mRDBMSNodes;
	HashMap								mColumnNameToColumnConfig;															// Used to map a column name to an Obfuscated column
																															// config

	ObfuscatedColumnConfig[]			mColumnIDToColumnConfig;															// Current mapping of Column ID to Obfuscated column Configuration - used
																							// to speed up lookup of obfuscation into a simple array access

	ObfuscatedColumnConfig				mDefaultColumnConfig			= null;												// Config of a column entry without a NAME

	boolean								mTrace							= false;											// Used to indicate if dumping obfuscated values for
																							// diagnostic purposes - default off

	HashMap								mColumnNameToColumnIdx;															// Used to map the column names to a column Index

	/**
	 * Constructor - this will happen once for each jdbc source/driver configuration given to the JDBC filter
	 * 
	 * @param pXMLConfiguration
	 *            - the JDBC filter configuration section of XML
	 */
	public ObfuscateJDBC(Document pXMLConfiguration) throws Exception
	{
		mConfig = pXMLConfiguration;

		// One XPath instance is reused here for every KEY lookup.
		XPath keyXPath = XPathFactory.newInstance().newXPath();

		// Collect the keys referenced by the RDBMS configurations and load an obfuscator for each

		mRDBMSNodes = mConfig.getElementsByTagName("RDBMS");
		HashSet keys = new HashSet();
		// TRACE is turned on if any RDBMS element sets it, and it stays on once set.
		for (int i = 0; i < mRDBMSNodes.getLength(); i++)
		{
			if (mTrace == false)
				mTrace = XMLHelper.getAttributeAsBoolean(mRDBMSNodes.item(i).getAttributes(), "TRACE", false);

			addKey(mRDBMSNodes.item(i), keys);
		}

		Iterator i = keys.iterator();

		while (i.hasNext())
		{
			String keyID = (String) (i.next());

			NodeList nodeList = (NodeList) keyXPath.evaluate("//KEY[@ID='" + keyID + "']", mConfig, XPathConstants.NODESET);

			// Each referenced ID must match exactly one KEY element; zero matches or duplicates
			// stop construction.
			if (nodeList.getLength() == 1)
			{
				// This instance is passed as the owner so that close() can release the same
				// entries.
				PooledHashUtil obf = ResourcePool.getObfuscator((Element) nodeList.item(0), true, this);

				if (obf != null)
					mObfuscators.put(obf.getID(), obf);
			}
			else if (nodeList.getLength() == 0)
			{
				throw new Exception("Obfuscation configuration references a non-declared key, KEY/ID = : " + keyID);
			}
			else if (nodeList.getLength() > 1)
			{
				throw new Exception("Obfuscation keys exist with the same ID: " + keyID);
			}
		}

		buildFilter();
	}

	/**
	 * This is called once from constructor to create filter configurations
	 */
	void buildFilter() throws Exception
	{
		for (int i = 0; i < mRDBMSNodes.getLength(); i++)
		{
			if (mRDBMSNodes.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;

			// For each RDBMS, get the list of columns defined for that RDBMS

			Element xmlConfig = (Element) mRDBMSNodes.item(i);

			NodeList nodeList = null;

			XPath keyXPath = XPathFactory.newInstance().newXPath();

			// This KEY value is the default for COLUMN entries that do not set their own KEY.
			String defaultCipherKey = xmlConfig.getAttribute("KEY");

			try
			{
				nodeList = (NodeList) keyXPath.evaluate(".//COLUMN", xmlConfig, XPathConstants.NODESET);
			}
			catch (Exception e)
			{
				throw new Exception("Navigating config file for columns, " + e.toString(), e);
			}

			for (int x = 0; x < nodeList.getLength(); x++)
			{
				if (nodeList.item(x).getNodeType() != Node.ELEMENT_NODE)
					continue;

				Element columnNode = (Element) nodeList.item(x);

				try
				{
					ObfuscatedColumnConfig c = new ObfuscatedColumnConfig();

					String key = XMLHelper.getAttributeAsString(columnNode.getAttributes(), "KEY", defaultCipherKey);

					String hashColumns = XMLHelper.getAttributeAsString(columnNode.getAttributes(), "HASHCOLUMN", null);
					// A comma list such as "A,B" names the columns whose values salt this column's
					// hash.
					c.mHashColumn = (hashColumns == null) ? null : hashColumns.split(",");

					if (XMLHelper.getAttributeAsBoolean(columnNode.getAttributes(), "OBFUSCATE", false) == true)
						c.mHashUtil = ((PooledHashUtil) mObfuscators.get(key)).getHashUtil();

					c.mKeepData = XMLHelper.getAttributeAsBoolean(columnNode.getAttributes(), "KEEPDATA", true);

					String colName = XMLHelper.getAttributeAsString(columnNode.getAttributes(), "NAME", null);

					c.mName = colName;

					// An unnamed COLUMN becomes the default config, and a later unnamed one
					// replaces it. A later COLUMN with the same NAME also replaces an earlier one.
					if (colName == null)
						mDefaultColumnConfig = c;
					else
					{
						if (mColumnNameToColumnConfig == null)
							mColumnNameToColumnConfig = new HashMap();

						mColumnNameToColumnConfig.put(colName, c);
					}
				}
				catch (Exception e)
				{
					throw new Exception("Invalid Column configuration, " + e.toString(), e);
				}
			}
		}
	}

	static final ObfuscatedColumnConfig	PASSTHROUGHCONFIG	= new ObfuscatedColumnConfig();

	/**
	 * When the result set is returned from the RDBMS, this method is called with a reference to it that allows us to convert it to an obfuscated result set.
	 * <p>
	 * 
	 * @param pRS
	 *            - the result set from the RBDMS for request SQL query
	 * @return A ResultSet instance that obfuscates SQL result value on read
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public ResultSet parseResultSet(ResultSet pRS) throws SQLException, ClassNotFoundException
	{
		if (mColumnNameToColumnConfig == null)
			return pRS;

		// Read the result set metadata associated with this instance of ResultSet

		ResultSetMetaData md = pRS.getMetaData();

		// Both lookup tables are rebuilt on every call, so they describe the most recently parsed
		// result set.
		mColumnNameToColumnIdx = new HashMap();

		// Based on the config for the matching RDBMS source, create a mapping of column Name to Column Configuration

		int cols = md.getColumnCount();
		// Index 0 is never filled. For 3 columns the array has 4 slots and uses 1..3.
		mColumnIDToColumnConfig = new ObfuscatedColumnConfig[cols + 1]; // Must remember that JDBC is 1 based.

		for (int i = 1; i <= cols; i++)
		{
			String colName = md.getColumnName(i);

			// The match on the metadata column name is exact, with case as the driver reports it.
			ObfuscatedColumnConfig c = (ObfuscatedColumnConfig) mColumnNameToColumnConfig.get(colName);
			if (c != null)
			{
				// Record the source class of the column

				c.mSourceClass = Class.forName(md.getColumnClassName(i));

				mColumnIDToColumnConfig[i] = c;
				mColumnNameToColumnIdx.put(colName, new Integer(i));
			}
			else
			{
				// Passthrough
				mColumnIDToColumnConfig[i] = PASSTHROUGHCONFIG;
			}
		}

		return new ObfuscateResultSet(this, pRS);
	}

	/**
	 * Only the message reaches SQLException; the cause is kept in mPreviousException, not in
	 * getCause().
	 */
	class HashSQLException extends SQLException
	{
		private static final long	serialVersionUID	= 1L;
		Exception					mPreviousException;

		HashSQLException(String pMessage, Exception e)
		{
			super(pMessage);

			mPreviousException = e;
		}

		HashSQLException(String pMessage)
		{
			super(pMessage);
		}
	}

	// Recursively collects every KEY attribute value below the given node
	private void addKey(Node node, HashSet keys)
	{
		String tmp = XMLHelper.getAttributeAsString(node.getAttributes(), "KEY", null);

		if (tmp != null)
			keys.add(tmp);

		NodeList subNodeList = node.getChildNodes();

		for (int i = 0; i < subNodeList.getLength(); i++)
			addKey(subNodeList.item(i), keys);
	}

	/**
	 * The following methods are the "obfuscation adapter methods". They pass a value of the appropriate data type to the obfuscator, and then if the
	 * configuration indicates that this column is to be obfuscated, the value is "hashed" more correctly "obfuscated".
	 */

	int hash(int pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		Integer result = (Integer) hashObject(pValue, pColIdx, pRS);

		return (result == null) ? 0 : result.intValue();
	}

	short hash(short pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		Short result = (Short) hashObject(pValue, pColIdx, pRS);

		return (result == null) ? 0 : result.shortValue();
	}

	long hash(long pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		Long result = (Long) hashObject(pValue, pColIdx, pRS);

		return (result == null) ? 0 : result.longValue();
	}

	float hash(float pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		Float floatValue = (Float) hashObject(pValue, pColIdx, pRS);

		return (floatValue == null) ? 0 : floatValue.floatValue();
	}

	double hash(double pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		Double doubleValue = (Double) hashObject(pValue, pColIdx, pRS);

		return (doubleValue == null) ? 0 : doubleValue.doubleValue();
	}

	BigDecimal hash(BigDecimal pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		return (BigDecimal) hashObject(pValue, pColIdx, pRS);
	}

	public Object hashObject(Object pValue, int pColIdx, ResultSet pRS) throws HashSQLException
	{
		if (pValue == null)
			return null;

		// -1 marks a column that is not being hashed.
		if (pColIdx == -1)
			return pValue; // If this is only called for specific data types, and these are not being hashed, don't hash object

		// If we shouldn't keep the data - return null

		if (mColumnIDToColumnConfig[pColIdx].mKeepData == false)
			return null;

		// If we should keep the data but no hash utility has been provided, then pass this straight through

		if (mColumnIDToColumnConfig[pColIdx].mHashUtil == null)
			return pValue;

		if (mTrace && mColumnIDToColumnConfig[pColIdx].mName != null)
			System.out.print("Column: " + mColumnIDToColumnConfig[pColIdx].mName + ", ");

		try
		{
			// Salt values are read from the current row and joined with '|'. For example, 7 and
			// "x" give "7|x", and a null salt value is appended as "null".
			if (pValue != null && mColumnIDToColumnConfig[pColIdx].mHashColumn != null)
			{
				StringBuilder sb = new StringBuilder();

				for (int x = 0; x < mColumnIDToColumnConfig[pColIdx].mHashColumn.length; x++)
				{
					Object hashColVal = pRS.getObject(mColumnIDToColumnConfig[pColIdx].mHashColumn[x]);

					if (x > 0)
						sb.append('|');

					sb.append(hashColVal);
				}

				return mColumnIDToColumnConfig[pColIdx].mHashUtil.getValue(pValue, sb.toString());
			}
			else
				return mColumnIDToColumnConfig[pColIdx].mHashUtil.getValue(pValue, null);
		}
		catch (NumberFormatException e)
		{
			throw new HashSQLException("Could not obfuscate " + pValue.getClass().getName() + " using obfuscator back to required datatype, obfuscation method invalid - " + e.getMessage(), e);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			throw new HashSQLException("Failed to obfuscate " + e.getMessage(), e);
		}
	}

	byte hash(byte pValue, int pColIdx) throws SQLException
	{
		if (pColIdx == -1)
			return pValue; // These are only called for specific data types, and these are not being hashed,don't hash object

		// A dropped byte column reads as the space character rather than null, because a primitive
		// cannot be null.
		if (mColumnIDToColumnConfig[pColIdx].mKeepData == false)
			return ' ';

		if (mColumnIDToColumnConfig[pColIdx].mHashUtil == null)
			return pValue;

		throw new HashSQLException("SQL obfuscation of datatype not supported yet");
	}

	Date hash(Date pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		return (Date) hashObject(pValue, pColIdx, pRS);
	}

	Time hash(Time pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		return (Time) hashObject(pValue, pColIdx, pRS);
	}

	Timestamp hash(Timestamp pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		return (Timestamp) hashObject(pValue, pColIdx, pRS);
	}

	String hash(String pValue, int pColIdx, ResultSet pRS) throws SQLException
	{
		return (String) hashObject(pValue, pColIdx, pRS);
	}

	/**
	 * A shared empty array returned for dropped binary columns.
	 */
	static final byte[]	stByte	= "".getBytes();

	byte[] hash(byte[] pValue, int pColIdx) throws SQLException
	{
		if (pColIdx == -1)
			return pValue; // These are only called for specific data types, and these are not being hashed,don't hash object

		if (mColumnIDToColumnConfig[pColIdx].mKeepData == false)
			return stByte;

		if (mColumnIDToColumnConfig[pColIdx].mHashUtil == null)
			return pValue;

		throw new HashSQLException("SQL obfuscation of datatype not supported yet");
	}

	public void close() throws Exception
	{
		Iterator i = mObfuscators.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry e = (Map.Entry) i.next();

			PooledHashUtil hashUtil = (PooledHashUtil) e.getValue();

			ResourcePool.releaseObfuscator(hashUtil, this);
		}
	}
}
