/*
 * Binds Java values to PreparedStatement parameters and reads ResultSet columns back as a
 * requested Java class. The JDBC setter or getter is chosen by comparing the class against a fixed
 * list. Construction loads the driver's type table and database id from the bundled
 * databaseDrivers.xml and reads the connection's literal length limits. Those limits then decide
 * when strings and byte arrays go through streams instead of direct setters and getters.
 * getJavaType separately maps a java.sql.Types code with its length, precision and scale to a Java
 * class name, and the reading path keeps reusable character buffers on the instance.
 */
package com.lorlelin.raxa.common.util.db;

import com.lorlelin.raxa.common.services.DataSourceTypeManagerService;
import com.lorlelin.raxa.common.services.JDBCTypeMap;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JDBCHelper {

	/**
	 * Keyed by the id attribute of each type element in this driver's entry, as built by
	 * getDataTypeMap.
	 */
	private Map<Integer, JDBCTypeMap> typeMaps;
	private int maxCharLength, maxBinaryLength;
	private String databaseId;

	/**
	 * Created together by the first long-string read in getObjectFromResultSet and reused by later
	 * ones; cbuf keeps the length that maxCharLength had at that moment.
	 */
	private StringBuilder sbuf;
	private char[] cbuf;

	/**
	 * The type map and the database id both come from the driver element found by getDriverInfo,
	 * so the driver class needs an entry carrying an id in the resource file.
	 */
	public JDBCHelper(Class driverClass, Connection connection) throws ParserConfigurationException, SAXException, IOException, SQLException {
		this.typeMaps = getDataTypeMap(driverClass);
		this.databaseId = XMLHelper.getAttributeAsString(getDriverInfo(driverClass).getAttributes(), "id", null);

		// The metadata reports 0 when a limit is unknown or unlimited, so the floor makes both
		// limits at least 1000: a reported 0 becomes 1000, and a reported 4000 stays 4000.
		setMaxCharLength(Math.max(connection.getMetaData().getMaxCharLiteralLength(), 1000));
		setMaxBinaryLength(Math.max(connection.getMetaData().getMaxBinaryLiteralLength(), 1000));
	}

	/**
	 * A null item is bound with setNull using the SQL type that matches the class, so the caller's
	 * class, not the value, picks the branch. Classes are compared by identity, so a subclass such
	 * as java.sql.Date never takes the java.util.Date branch, and any unlisted class falls through
	 * to setObject.
	 */
	public void setParameterFromClass(PreparedStatement pPreparedStatement, int parameterIndex, Class pClass, Object pDataItem) throws SQLException {
		
		if (pClass == Short.class || pClass == short.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.SMALLINT);
			else
				pPreparedStatement.setShort(parameterIndex, (Short) pDataItem);
		else if (pClass == Integer.class || pClass == int.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.INTEGER);
			else
				pPreparedStatement.setInt(parameterIndex, (Integer) pDataItem);
		else if (pClass == Double.class || pClass == double.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.DOUBLE);
			else
				pPreparedStatement.setDouble(parameterIndex, (Double) pDataItem);
		else if (pClass == Float.class || pClass == float.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.FLOAT);
			else
				pPreparedStatement.setFloat(parameterIndex, (Float) pDataItem);
		else if (pClass == Long.class || pClass == long.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.BIGINT);
			else
				pPreparedStatement.setLong(parameterIndex, (Long) pDataItem);
		else if (pClass == byte[].class || pClass == Byte[].class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.VARBINARY);
			else {
				byte[] bytes = (byte[])pDataItem;
				// With a limit of 1000, a 1500-byte array is passed as a binary stream of length
				// 1500, while a 1000-byte array still goes through setBytes.
				if (getMaxBinaryLength() > 0 && bytes.length > getMaxBinaryLength())
					pPreparedStatement.setBinaryStream(parameterIndex, new ByteArrayInputStream(bytes), bytes.length);
				else
					pPreparedStatement.setBytes(parameterIndex, bytes);
			}
		else if (pClass == String.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.VARCHAR);
			else {
				String str = (String)pDataItem;
				// Same split as for bytes, counted in chars: a string longer than the limit is
				// sent as a character stream of its full length.
				if (getMaxCharLength() > 0 && str.length() > getMaxCharLength())
					pPreparedStatement.setCharacterStream(parameterIndex, new StringReader(str), str.length());
				else
					pPreparedStatement.setString(parameterIndex, str);					
			}
		else if (pClass == java.util.Date.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.TIMESTAMP);
			else
				pPreparedStatement.setTimestamp(parameterIndex, new Timestamp(((java.util.Date) pDataItem).getTime()));
		else if (pClass == java.sql.Date.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.DATE);
			else
				pPreparedStatement.setDate(parameterIndex, (java.sql.Date) pDataItem);
		else if (pClass == java.sql.Time.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.TIME);
			else
				pPreparedStatement.setTime(parameterIndex, (Time) pDataItem);
		else if (pClass == java.sql.Timestamp.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.TIMESTAMP);
			else
				pPreparedStatement.setTimestamp(parameterIndex, (Timestamp) pDataItem);
		else if (pClass == Boolean.class || pClass == boolean.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.BOOLEAN);
			else
				pPreparedStatement.setBoolean(parameterIndex, (Boolean) pDataItem);
		else if (pClass == Character.class || pClass == char.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.CHAR);
			else
				pPreparedStatement.setString(parameterIndex, pDataItem.toString());
		else if (pClass == BigDecimal.class)
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.NUMERIC);
			else
				pPreparedStatement.setBigDecimal(parameterIndex, (BigDecimal) pDataItem);
		else if (pClass == Clob.class) // Store in database as text/character
		// stream
		{
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.CLOB);
			else
				pPreparedStatement.setClob(parameterIndex, (Clob) pDataItem);
		} else if (pClass == Blob.class) // Store in database as binary stream
		{
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.BLOB);
			else
				pPreparedStatement.setBlob(parameterIndex, (Blob) pDataItem);
		} else {
			// Fallback for every unlisted class; a null here is bound as JAVA_OBJECT.
			if (pDataItem == null)
				pPreparedStatement.setNull(parameterIndex, Types.JAVA_OBJECT);
			else
				pPreparedStatement.setObject(parameterIndex, pDataItem);
		}
	}

	/**
	 * The unchecked cast at the end holds only when the branch taken yields an instance of pClass;
	 * the last branch checks this explicitly, and the typed branches rely on their getter.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObjectFromResultSet(ResultSet pRS, int columnIndex, Class<T> pClass) throws SQLException, IOException {
		Object result = null;

		// Primitive getters return 0 or false for SQL NULL, so the wasNull check after the chain
		// is what turns those results into null; boxed and primitive classes share each branch.
		if (pClass == Short.class || pClass == short.class)
			result = pRS.getShort(columnIndex);
		else if (pClass == Integer.class || pClass == int.class)
			result = pRS.getInt(columnIndex);
		else if (pClass == Double.class || pClass == double.class)
			result = pRS.getDouble(columnIndex);
		else if (pClass == Float.class || pClass == float.class)
			result = pRS.getFloat(columnIndex);
		else if (pClass == Long.class || pClass == long.class)
			result = pRS.getLong(columnIndex);
		else if (pClass == byte[].class)
			result = pRS.getBytes(columnIndex);
		else if (pClass == String.class) {
			result = pRS.getString(columnIndex);
			// A string as long as the limit or longer may have been cut short by getString, so the
			// column is read again through its character stream. With a limit of 1000, a 999-char
			// value is kept as is, while a 1000-char value is reread.
			if (getMaxCharLength() > 0 && result != null && ((String)result).length() >= getMaxCharLength()) {
				if (cbuf == null) {
					sbuf = new StringBuilder();
					cbuf = new char[getMaxCharLength()];
				}
				Reader charStream = pRS.getCharacterStream(columnIndex);
				int c;
				sbuf.setLength(0);
				// Appends only the c chars returned by each read, since the last chunk normally
				// fills just part of cbuf.
				while ((c = charStream.read(cbuf, 0, cbuf.length)) != -1)
					sbuf.append(cbuf, 0, c);

				result = sbuf.toString();
				charStream.close();
			}
		} else if (pClass == BigDecimal.class)
			result = pRS.getBigDecimal(columnIndex);
		else if (pClass == java.util.Date.class)
			result = pRS.getTimestamp(columnIndex);
		else if (pClass == java.sql.Date.class)
			result = pRS.getDate(columnIndex);
		else if (pClass == java.sql.Time.class)
			result = pRS.getTime(columnIndex);
		else if (pClass == java.sql.Timestamp.class)
			result = pRS.getTimestamp(columnIndex);
		else if (pClass == Boolean.class || pClass == boolean.class)
			result = pRS.getBoolean(columnIndex);
		else if (pClass == Clob.class)
			result = pRS.getClob(columnIndex);
		else if (pClass == Byte[].class)
			result = pRS.getBytes(columnIndex);
		else if (pClass == Blob.class)
			result = pRS.getBlob(columnIndex);
		else if (pClass == Array.class)
			result = pRS.getArray(columnIndex);
		else {
			// Any other class must equal the returned object's runtime class exactly, so a
			// subclass or an unlisted boxed type throws ClassCastException.
			result = pRS.getObject(columnIndex);
			if (result != null && result.getClass() != pClass)
				throw new ClassCastException("Requested class [" + pClass.getCanonicalName() + "] does not match class returned by result set [" + result.getClass().getCanonicalName() + "]");
		}

		// Checked last, so it applies to whichever getter ran above, including the
		// character-stream reread.
		if (pRS.wasNull())
			result = null;

		return (T) result;
	}

	/**
	 * Returns a canonical class name rather than a Class, so array types come back as names such
	 * as java.lang.Byte[], and unknown type codes give java.lang.Object.
	 */
	public String getJavaType(int pSQLType, int pLength, int pPrecision, int pScale) {
		switch (pSQLType) {
		// A negative scale also ends in the BigDecimal branch, as does a precision of 0 with scale
		// 0.
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Whole numbers map to the smallest integral type that fits, fractional ones to a
			// double, and anything without a known precision to a BigDecimal
			if (pScale == 0 && // No decimal places
					pPrecision > 0) {
				// For example, precision 4 gives Short (9999 fits under 32767), and 9 gives
				// Integer (999,999,999 fits). Precision 18 gives Long, and 19 or more gives
				// Double.
				if (pPrecision < 5)
					return Short.class.getCanonicalName();
				else if (pPrecision < 10)
					return Integer.class.getCanonicalName();
				else if (pPrecision < 19)
					return Long.class.getCanonicalName();
				else
					return Double.class.getCanonicalName();
			} else if (pScale > 0)
				return Double.class.getCanonicalName();
			else
				return BigDecimal.class.getCanonicalName(); // Lets go with the big one

		case Types.BIT:
			return Integer.class.getCanonicalName();
		case Types.TINYINT:
			return Byte.class.getCanonicalName();
		case Types.SMALLINT:
			return Short.class.getCanonicalName();
		case Types.INTEGER:
			return Integer.class.getCanonicalName();
		case Types.BIGINT:
			return Long.class.getCanonicalName();
		case Types.REAL:
		case Types.FLOAT:
			return Float.class.getCanonicalName();
		case Types.DOUBLE:
			return Double.class.getCanonicalName();
		case Types.BINARY:
		case Types.VARBINARY:
			return Byte[].class.getCanonicalName();
		case Types.CHAR:
		case Types.VARCHAR:
			return String.class.getCanonicalName();
		case Types.LONGVARCHAR:
			return Clob.class.getCanonicalName();
		case Types.DATE:
			return Timestamp.class.getCanonicalName(); // java Dates store both
		// date/time
		case Types.TIME:
			return Time.class.getCanonicalName();
		case Types.TIMESTAMP:
			return Timestamp.class.getCanonicalName();
		case Types.BOOLEAN:
			return Boolean.class.getCanonicalName();
		// CLOB maps to String while LONGVARCHAR maps to Clob, and BLOB maps to Byte[] while
		// LONGVARBINARY maps to Blob.
		case Types.CLOB:
			return String.class.getCanonicalName();
		case Types.BLOB:
			return Byte[].class.getCanonicalName();
		case Types.LONGVARBINARY:
			return Blob.class.getCanonicalName();
		case Types.ARRAY:
			return Array.class.getCanonicalName();
		default:
			return Object.class.getCanonicalName();
		}
	}

	/**
	 * Static and independent of any connection. It builds one JDBCTypeMap per type element under
	 * the driver's element, keyed by its id, so a later element with the same id replaces an
	 * earlier one.
	 */
	public static Map<Integer, JDBCTypeMap> getDataTypeMap(Class driver) throws ParserConfigurationException, SAXException, IOException {
		Element driverNode = getDriverInfo(driver);
		final NodeList nl = driverNode.getElementsByTagName("type");
		final Map<Integer, JDBCTypeMap> typeMap = new HashMap<Integer, JDBCTypeMap>();
		int id;
		String typeStr, className, name, formatName, defaultTypeForClass;
		Node type;
		int minLength, maxLength;

		for (int i = 0; i < nl.getLength(); i++) {
			type = nl.item(i);
			// Elements without an id all land on the key Integer.MAX_VALUE, where the last one
			// wins.
			id = XMLHelper.getAttributeAsInt(type.getAttributes(), "id", Integer.MAX_VALUE);
			typeStr = XMLHelper.getAttributeAsString(type.getAttributes(), "type", null);
			className = XMLHelper.getAttributeAsString(type.getAttributes(), "class", null);
			name = XMLHelper.getAttributeAsString(type.getAttributes(), "name", null);
			formatName = XMLHelper.getAttributeAsString(type.getAttributes(), "formatName", name); // The format name defaults to the name from jdbc
			// Missing length bounds default to -1.
			minLength = XMLHelper.getAttributeAsInt(type.getAttributes(), "minlength", -1);
			maxLength = XMLHelper.getAttributeAsInt(type.getAttributes(), "maxlength", -1);
			defaultTypeForClass = XMLHelper.getAttributeAsString(type.getAttributes(), "defaultTypeForClass", null);
			List<Class> defTypes = new ArrayList<Class>();
			Class cls = null;

			try {
				if (defaultTypeForClass != null) {
					// The list is split on commas only, so each entry must be an exact loadable
					// class name with no surrounding spaces. Any name that cannot be loaded aborts
					// the whole map with a RuntimeException.
					for (String defaultType : defaultTypeForClass.split(","))
						defTypes.add(Class.forName(defaultType));
				}

				if (className != null)
					cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}

			// Type strings other than the four matched below, compared ignoring case, keep the
			// value 1.
			long scannerType = 1L;

			if (typeStr.equalsIgnoreCase("STRING"))
				scannerType = 4L;
			else if (typeStr.equalsIgnoreCase("NUMERIC"))
				scannerType = 2L;
			else if (typeStr.equalsIgnoreCase("TIMESTAMP"))
				scannerType = 8L;
			else if (typeStr.equalsIgnoreCase("BOOLEAN"))
				scannerType = 32L;

			typeMap.put(id, new JDBCTypeMap(id, scannerType, cls, formatName, defTypes.toArray(new Class[defTypes.size()]), minLength, maxLength));
		}

		return typeMap;
	}

	/**
	 * The resource is read and parsed again on every call, and the constructor triggers two calls.
	 * Among driver elements whose className equals the driver's canonical name, the first one
	 * carrying an id attribute is returned; null comes back when none match or none has an id.
	 */
	public static Element getDriverInfo(Class driver) throws ParserConfigurationException, SAXException, IOException {
		Document drivers = XMLHelper.readXMLFromStream(DataSourceTypeManagerService.class.getResourceAsStream("/databaseDrivers.xml"));
		String className = driver.getCanonicalName();
		Node[] nl = XMLHelper.findElementsByName(drivers, "driver", "className", className);

		if (nl == null)
			return null;

		for (Node n : nl) {
			if (XMLHelper.getAttributeAsString(n.getAttributes(), "id", null) != null)
				return (Element) n;
		}

		return null;
	}

	public Map<Integer, JDBCTypeMap> getTypeMap() {
		return typeMaps;
	}

	public String getDatabaseId() {
		return databaseId;
	}

	public void setMaxBinaryLength(int maxBinaryLength) {
		this.maxBinaryLength = maxBinaryLength;
	}

	public int getMaxBinaryLength() {
		return maxBinaryLength;
	}

	public void setMaxCharLength(int maxCharLength) {
		this.maxCharLength = maxCharLength;
	}

	public int getMaxCharLength() {
		return maxCharLength;
	}
}
