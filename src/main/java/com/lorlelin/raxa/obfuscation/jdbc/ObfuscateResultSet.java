package com.lorlelin.raxa.obfuscation.jdbc;

import com.lorlelin.raxa.common.util.QueryManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Keeps no cursor or row state of its own, so position, warnings, holdability and the closed flag
 * are always those of mResultSet.
 */
public class ObfuscateResultSet implements java.sql.ResultSet
{
  /**
   * The wrapped result set. Typed reads fetch their raw value from it, and every other call is
   * forwarded to it.
   */
  java.sql.ResultSet mResultSet;
  /**
   * Supplies hashObject for typed reads and mColumnIDToColumnConfig for getMetaData, and is closed
   * by close.
   */
  ObfuscateJDBC mObfuscator;
  /**
   * java.sql.Types code per column, indexed by the 1-based JDBC column index. Slot 0 is never
   * used. Filled once in the constructor, so the codes stay fixed for the life of this wrapper.
   */
  private int typeCache[];
  /**
   * Built lazily by getMetaData and reused afterwards.
   */
  java.sql.ResultSetMetaData mMDCache = null;

  /**
   * Reads the wrapped metadata once to fill typeCache. A metadata failure surfaces as SQLException
   * here, and then no wrapper exists.
   */
  public ObfuscateResultSet(ObfuscateJDBC pObfuscator, java.sql.ResultSet pRS) throws java.sql.SQLException
  {
    mResultSet = pRS;
    mObfuscator = pObfuscator;
    ResultSetMetaData md = pRS.getMetaData();
    // One extra slot so the JDBC column index can be used directly. For example, 3 columns give
    // length 4 and slots 1..3. An index outside 1..count fails with
    // ArrayIndexOutOfBoundsException, not SQLException.
    typeCache = new int[md.getColumnCount() + 1];
    for (int i = 1; i < typeCache.length; ++i) {
      // These are the codes that getObjectByType and the Calendar overloads switch or compare on.
      typeCache[i] = md.getColumnType(i);
    }
  }

  /**
   * Cursor moves from here through relative are plain delegations that return the wrapped result
   * and throw its exceptions.
   */
  public boolean absolute(int pRow) throws java.sql.SQLException
  {
    return mResultSet.absolute(pRow);
  }

  public void afterLast() throws java.sql.SQLException
  {
    mResultSet.afterLast();
  }

  public void beforeFirst() throws java.sql.SQLException
  {
    mResultSet.beforeFirst();
  }

  public void cancelRowUpdates() throws java.sql.SQLException
  {
    mResultSet.cancelRowUpdates();
  }

  public void clearWarnings() throws java.sql.SQLException
  {
    mResultSet.clearWarnings();
  }

  public void close() throws java.sql.SQLException
  {
    QueryManager.releaseResultSet(mResultSet);
    try {
      // Only this call is guarded, and any checked or unchecked exception from it is converted
      // below.
      mObfuscator.close();
    } catch (Exception e) {
      // Any failure is rethrown as SQLException with the same message and stack trace. The
      // original exception is not attached as the cause.
      java.sql.SQLException e1 = new SQLException(e.getMessage());
      e1.setStackTrace(e.getStackTrace());
      throw e1;
    }
  }

  public void deleteRow() throws java.sql.SQLException
  {
    mResultSet.deleteRow();
  }

  /**
   * Name-based getters use this for the typeCache slot. It throws SQLException for an unknown
   * name, where getColIdx returns -1.
   */
  public int findColumn(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.findColumn(pColumnName);
  }

  public boolean first() throws java.sql.SQLException
  {
    return mResultSet.first();
  }

  /**
   * Array values come straight from the wrapped result set without hashObject, and getObjectByType
   * does not accept the ARRAY type.
   */
  public java.sql.Array getArray(int pI) throws java.sql.SQLException
  {
    return mResultSet.getArray(pI);
  }

  public java.sql.Array getArray(String pColName) throws java.sql.SQLException
  {
    return mResultSet.getArray(pColName);
  }

  /**
   * Stream reads bypass hashObject, even for a column whose typed getters are hashed.
   */
  public java.io.InputStream getAsciiStream(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getAsciiStream(pColumnIndex);
  }

  public java.io.InputStream getAsciiStream(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getAsciiStream(pColumnName);
  }

  public java.math.BigDecimal getBigDecimal(int pColumnIndex) throws java.sql.SQLException
  {
    // Numeric boxes returned by hashObject are widened to BigDecimal. null reaches the final cast
    // and is returned as null. Any other type fails there with ClassCastException. A Float or
    // Double is expanded exactly from its binary value, so 0.1f becomes
    // 0.100000001490116119384765625.
    Object o = (mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this));
    // A BigDecimal result is returned as is, scale included, so 12.50 stays 12.50.
    if (o instanceof java.math.BigDecimal)
      return (java.math.BigDecimal)o;
    else if (o instanceof Float)
      return new java.math.BigDecimal(((Float)o).floatValue());
    else if (o instanceof Long)
      return new java.math.BigDecimal(((Long)o).longValue());
    else if (o instanceof Double)
      return new java.math.BigDecimal(((Double)o).doubleValue());
    else if (o instanceof Integer)
      return new java.math.BigDecimal(((Integer)o).intValue());
    else if (o instanceof Short)
      return new java.math.BigDecimal(((Short)o).shortValue());
    return (java.math.BigDecimal)o;
  }

  /**
   * Reads and hashes like getBigDecimal(int), but casts the result directly without the numeric
   * widening there. pScale is not used.
   */
  public java.math.BigDecimal getBigDecimal(int pColumnIndex, int pScale) throws java.sql.SQLException
  {
     return (java.math.BigDecimal)(mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this));
  }

  /**
   * The raw value is found through getObjectByType(String), which throws for an unknown name
   * before getColIdx runs. The hashed result is cast directly.
   */
  public java.math.BigDecimal getBigDecimal(String pColumnName) throws java.sql.SQLException
  {
    return (java.math.BigDecimal)(mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this));
  }

  /**
   * Same path as getBigDecimal(String). pScale is not used.
   */
  public java.math.BigDecimal getBigDecimal(String pColumnName, int pScale) throws java.sql.SQLException
  {
    return (java.math.BigDecimal)(mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this));
  }

  /**
   * Binary streams are unhashed reads of the wrapped result set.
   */
  public java.io.InputStream getBinaryStream(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getBinaryStream(pColumnIndex);
  }

  public java.io.InputStream getBinaryStream(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getBinaryStream(pColumnName);
  }

  /**
   * The Blob comes straight from the wrapped result set. Only getObjectByType's LONGVARBINARY case
   * hands a Blob to hashObject.
   */
  public java.sql.Blob getBlob(int pI) throws java.sql.SQLException
  {
     return mResultSet.getBlob(pI);
  }

  public java.sql.Blob getBlob(String pColName) throws java.sql.SQLException
  {
    return mResultSet.getBlob(pColName);
  }

  /**
   * Booleans bypass hashObject, even for BIT or BOOLEAN columns whose value getObjectByType would
   * hand to it.
   */
  public boolean getBoolean(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getBoolean(pColumnIndex);
  }

  public boolean getBoolean(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getBoolean(pColumnName);
  }

  /**
   * No Number conversion is done here, unlike getShort or getInt. An Integer or Short result
   * therefore reaches the Byte cast as it is.
   */
  public byte getByte(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // A null result maps to 0, as JDBC primitive getters do. A non-null result must be a Byte, or
    // the cast throws ClassCastException.
    return o == null ? 0 : ((Byte)o).byteValue();
  }

  /**
   * Name form of getByte(int). The index for hashObject comes from getColIdx after
   * getObjectByType(String) has resolved the name.
   */
  public byte getByte(String pColumnName) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    return o == null ? 0 : ((Byte)o).byteValue();
  }

  /**
   * Lets a numeric column be read as bytes. A byte[] result reaches the final cast, and a null
   * result is returned as null.
   */
  public byte[] getBytes(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    if (o instanceof Number) {
      // A numeric result is narrowed to a single byte, so 300 becomes {44} (300 - 256).
      return new byte[]{ (byte) ((Number)o).intValue()};
    }
    return (byte[])o;
  }

  /**
   * Casts directly, so a Number result ends in ClassCastException here, where getBytes(int) would
   * wrap it in a one-byte array.
   */
  public byte[] getBytes(String pColumnName) throws java.sql.SQLException
  {
    return (byte[])mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  /**
   * Character streams are unhashed reads of the wrapped result set.
   */
  public java.io.Reader getCharacterStream(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getCharacterStream(pColumnIndex);
  }

  public java.io.Reader getCharacterStream(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getCharacterStream(pColumnName);
  }

  /**
   * The Clob comes straight from the wrapped result set. getString reads the Clob that hashObject
   * returns for a LONGVARCHAR column.
   */
  public java.sql.Clob getClob(int pI) throws java.sql.SQLException
  {
    return mResultSet.getClob(pI);
  }

  public java.sql.Clob getClob(String pColName) throws java.sql.SQLException
  {
    return mResultSet.getClob(pColName);
  }

  /* Index used by the obfuscator for this column name, -1 if unknown */
  int getColIdx(String pColName) {
    // Found as the wrapped result set finds it, so any case or label it takes names the same column.
    try {
      return mResultSet.findColumn(pColName);
    } catch (java.sql.SQLException e) {
      // Every caller first resolves the name through getObjectByType(String) or findColumn, and
      // both throw for an unknown name. So -1 is reached only if the two lookups answer
      // differently.
      return -1;
    }
  }

  /**
   * Result set properties such as concurrency and cursor name come from the wrapped result set
   * unchanged.
   */
  public int getConcurrency() throws java.sql.SQLException
  {
    return mResultSet.getConcurrency();
  }

  public String getCursorName() throws java.sql.SQLException
  {
    return mResultSet.getCursorName();
  }

  public java.sql.Date getDate(int pColumnIndex) throws java.sql.SQLException
  {
    // The cast holds when hashObject returns a java.sql.Date, as a DATE column supplies. A
    // Timestamp is not a java.sql.Date, so a TIMESTAMP result ends in ClassCastException.
    return (java.sql.Date)mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
  }

  public java.sql.Date getDate(int pColumnIndex, Calendar pCal) throws java.sql.SQLException
  {
    // Only a DATE column is read through the Calendar-aware getter. Any other type goes through
    // getObjectByType, and pCal is not applied.
    if (typeCache[pColumnIndex] == java.sql.Types.DATE) {     
      // Reads with the caller's Calendar and hashes under the same column index as the plain
      // getter.
      return (java.sql.Date)mObfuscator.hashObject(mResultSet.getDate(pColumnIndex, pCal), pColumnIndex, this);
    }
    return (java.sql.Date)mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);    
  }

  public java.sql.Date getDate(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getDate(int), with the same cast rule.
    return (java.sql.Date)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  public java.sql.Date getDate(String pColumnName, Calendar pCal) throws java.sql.SQLException
  {
    // findColumn picks the type-cache slot, while getColIdx picks the index for hashObject. The
    // two lookups can disagree.
    if (typeCache[findColumn(pColumnName)] == java.sql.Types.DATE) {
      return (java.sql.Date)mObfuscator.hashObject(mResultSet.getDate(pColumnName, pCal), getColIdx(pColumnName), this);
    }
    return (java.sql.Date)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  public double getDouble(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // Any Number is converted, so a hashed BigDecimal or Integer is accepted. The Double cast is
    // reached only for a non-null, non-Number result and throws ClassCastException there. null
    // maps to 0.
    if (o instanceof Number)
      return ((Number) o).doubleValue();
    return o == null ? 0: ((Double)o).doubleValue();
  }

  /**
   * Name form of getDouble(int), with the same Number conversion and the same mapping of null to
   * 0.
   */
  public double getDouble(String pColumnName) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    if (o instanceof Number)
      return ((Number) o).doubleValue();
    return o == null ? 0: ((Double)o).doubleValue();
  }

  /**
   * Fetch direction and fetch size are read and set on the wrapped result set.
   */
  public int getFetchDirection() throws java.sql.SQLException
  {
    return mResultSet.getFetchDirection();
  }

  public int getFetchSize() throws java.sql.SQLException
  {
    return mResultSet.getFetchSize();
  }

  public float getFloat(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // A Double or BigDecimal narrows through floatValue, so 0.1 becomes 0.1f and a value above
    // Float.MAX_VALUE becomes Infinity.
    if (o instanceof Number)
      return ((Number) o).floatValue();
    return o == null ? 0: ((Float)o).floatValue();
  }

  public float getFloat(String pColumnName) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    if (o instanceof Number)
      return ((Number) o).floatValue();
    return o == null ? 0: ((Float)o).floatValue();
  }

  public int getInt(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // intValue truncates and wraps. A Long 4294967297 gives 1, and a Double 2.9 gives 2.
    if (o instanceof Number)
      return ((Number) o).intValue();
    return o == null ? 0: ((Integer)o).intValue();
  }

  public int getInt(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getInt(int), with the same truncation and null rules.
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    if (o instanceof Number)
      return ((Number) o).intValue();
    return o == null ? 0: ((Integer)o).intValue();
  }

  public long getLong(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // longValue drops any fraction, so a BigDecimal 12.99 gives 12. A Double beyond the long range
    // saturates at Long.MAX_VALUE or Long.MIN_VALUE.
    if (o instanceof Number)
      return ((Number) o).longValue();
    return o == null ? 0: ((Long)o).longValue();
  }

  public long getLong(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getLong(int).
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    if (o instanceof Number)
      return ((Number) o).longValue();
    return o == null ? 0: ((Long)o).longValue();
  }

  public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException
  {
    if (mMDCache == null)
      mMDCache = new ObfuscatedResultSetMetadataBridge(mResultSet.getMetaData(), 
        mObfuscator.mColumnIDToColumnConfig);
    return mMDCache;
  }

  /**
   * getObject returns the wrapped value without hashObject, unlike the typed getters. The three
   * overloads below do the same.
   */
  public Object getObject(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getObject(pColumnIndex);
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> typeMap) throws SQLException {
    return mResultSet.getObject(columnIndex, typeMap);
  }

  public Object getObject(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getObject(pColumnName);
  }

  public Object getObject(String columnName, Map<String, Class<?>> typeMap) throws SQLException {
    return mResultSet.getObject(columnName, typeMap);
  }

  /**
   * Picks the getter from the cached SQL type, so the object handed to hashObject has a type that
   * depends on the column. Primitive getters return 0 or false for SQL NULL, and that value is
   * boxed. hashObject therefore sees 0 rather than null for a NULL numeric or boolean column.
   * getString, getBigDecimal, getDate, getBytes and the LOB getters return null instead.
   */
  Object getObjectByType(int columnIndex) throws java.sql.SQLException
  {
    /* Cop out here -- just grab it using the "best" type */
    switch(typeCache[columnIndex]) {
      case java.sql.Types.BIT:
        // BIT is read as an int and boxed as Integer, not Boolean.
        return mResultSet.getInt(columnIndex);
      // TINYINT boxes as Byte, SMALLINT as Short, INTEGER as Integer and BIGINT as Long, so the
      // box type handed to hashObject follows the column width.
      case java.sql.Types.TINYINT:
        return mResultSet.getByte(columnIndex);      
       case java.sql.Types.SMALLINT:
          return mResultSet.getShort(columnIndex);      
       case java.sql.Types.INTEGER:
          return mResultSet.getInt(columnIndex);
      case java.sql.Types.BIGINT:
          return mResultSet.getLong(columnIndex);
      // FLOAT and REAL both read as a Float. DOUBLE is the only type read as a Double.
      case java.sql.Types.FLOAT:
          return mResultSet.getFloat(columnIndex);
      case java.sql.Types.REAL:      
          return mResultSet.getFloat(columnIndex);
      case java.sql.Types.DOUBLE:
          return mResultSet.getDouble(columnIndex);
      // NUMERIC and DECIMAL are read as BigDecimal and keep their scale.
      case java.sql.Types.NUMERIC:      
          return mResultSet.getBigDecimal(columnIndex);
      case java.sql.Types.DECIMAL:
          return mResultSet.getBigDecimal(columnIndex);
      // CHAR and VARCHAR give a String, which getString returns through toString.
      case java.sql.Types.CHAR:
          return mResultSet.getString(columnIndex);
      case java.sql.Types.VARCHAR:      
          return mResultSet.getString(columnIndex);
      case java.sql.Types.LONGVARCHAR:
          // LONGVARCHAR yields a Clob, not a String. getString reads the Clob when hashObject
          // hands one back.
          return mResultSet.getClob(columnIndex);      
      // BINARY and VARBINARY give a byte[], which is the value getBytes casts to.
      case java.sql.Types.BINARY:
          return mResultSet.getBytes(columnIndex);
      case java.sql.Types.VARBINARY:      
          return mResultSet.getBytes(columnIndex);
      case java.sql.Types.LONGVARBINARY:
          // LONGVARBINARY yields a Blob. getBytes only accepts a byte[] or a Number, so a Blob
          // there ends in ClassCastException.
          return mResultSet.getBlob(columnIndex);
      // DATE, TIME and TIMESTAMP are read here without a Calendar. The Calendar overloads skip
      // this method for their own type.
      case java.sql.Types.DATE:
          return mResultSet.getDate(columnIndex);
      case java.sql.Types.TIME:
          return mResultSet.getTime(columnIndex);
      case java.sql.Types.TIMESTAMP:      
          return mResultSet.getTimestamp(columnIndex);
      // BOOLEAN boxes as Boolean, unlike BIT above, which gives an Integer.
      case java.sql.Types.BOOLEAN:
          return mResultSet.getBoolean(columnIndex);
      case java.sql.Types.NULL:
        // A column typed NULL gives null without touching the wrapped result set.
        return null;
      default:
        // Every type not listed above, including ARRAY, CLOB, BLOB, NCHAR and OTHER, is rejected
        // here with SQLException.
        throw new SQLException("Unsupported data type, contact Acme Data for an enhancement request");         
    }
  }

  Object getObjectByType(String columnName) throws java.sql.SQLException
  {
    // An unknown name fails in the wrapped result set's findColumn, before any type lookup.
    return getObjectByType(findColumn(columnName));
  }

  /**
   * Ref values are unhashed reads of the wrapped result set.
   */
  public java.sql.Ref getRef(int pI) throws java.sql.SQLException
  {
    return mResultSet.getRef(pI);
  }

  public java.sql.Ref getRef(String pColName) throws java.sql.SQLException
  {
    return mResultSet.getRef(pColName);
  }

  /**
   * The row number comes from the wrapped cursor.
   */
  public int getRow() throws java.sql.SQLException
  {
    return mResultSet.getRow();
  }

  public short getShort(int pColumnIndex) throws java.sql.SQLException
  {
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // shortValue wraps, so 70000 becomes 4464 (70000 - 65536).
    if (o instanceof Number)
      return ((Number) o).shortValue();
    return o == null ? 0: ((Short)o).shortValue();
  }

  public short getShort(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getShort(int), with the same wrapping and null rules.
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    if (o instanceof Number)
      return ((Number) o).shortValue();
    return o == null ? 0: ((Short)o).shortValue();
  }

  /**
   * Returns whatever Statement the wrapped result set reports.
   */
  public java.sql.Statement getStatement() throws java.sql.SQLException
  {
    return mResultSet.getStatement();
  }

  public String getString(int pColumnIndex) throws java.sql.SQLException
  {
    // For CHAR and VARCHAR the hashed value is usually a String. For numbers and dates it is a box
    // whose toString gives the text, so an Integer 42 gives "42".
    Object o = mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
    // A Clob is read to the end through its character stream and returned as one String.
    if( o instanceof java.sql.Clob){
    	Clob cl = (Clob)o;
    	BufferedReader br = null;
    	StringBuilder strOut = new StringBuilder();
    	// The character stream comes from the Clob that hashObject returned, not from the one in
    	// the row.
    	br= new BufferedReader(cl.getCharacterStream());
    	try {
			int c;
			// Reads one char at a time. The BufferedReader buffers the underlying stream, so each
			// call does not reach the Clob.
			while((c= br.read())!=-1){
				strOut.append((char)c);
			}
		} catch (IOException e) {
			// The IOException is rethrown as SQLException with the same message and stack trace,
			// without a cause.
			java.sql.SQLException e1 = new SQLException(e.getMessage());
			e1.setStackTrace(e.getStackTrace());
			throw e1;
		} finally {
			try {
				// Runs after a read failure as well as after success, so the reader is closed on
				// both paths.
				br.close();
			} catch (IOException e) {
				// Closing is best effort; the text has already been read.
			}
		}
    	return strOut.toString(); 
    }else{    	
    	// A BigDecimal gives its toString form, which uses exponent notation for a negative scale,
    	// so unscaled 1 at scale -3 gives "1E+3".
    	return o == null ? null : o.toString();
    }
  }

  public String getString(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getString(int). The hashObject index comes from getColIdx after
    // getObjectByType(String) has resolved the name.
    Object o = mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
    // Same Clob handling as getString(int).
    if( o instanceof java.sql.Clob){
    	Clob cl = (Clob)o;
    	BufferedReader br = null;
    	StringBuilder strOut = new StringBuilder();
    	br= new BufferedReader(cl.getCharacterStream());
    	try {
			int c;
			while((c= br.read())!=-1){
				strOut.append((char)c);
			}
		} catch (IOException e) {
			java.sql.SQLException e1 = new SQLException(e.getMessage());
			e1.setStackTrace(e.getStackTrace());
			throw e1;
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				// Closing is best effort; the text has already been read.
			}
		}
    	return strOut.toString(); 
    }else{    	
    	return o == null ? null : o.toString();
    }
  }

  public java.sql.Time getTime(int pColumnIndex) throws java.sql.SQLException
  {
    // The cast holds when hashObject returns a java.sql.Time, as a TIME column supplies.
    return (java.sql.Time)mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
  }

  public java.sql.Time getTime(int pColumnIndex, Calendar pCal) throws java.sql.SQLException
  {
    if (typeCache[pColumnIndex] == java.sql.Types.TIME) {
      // Only a TIME column uses pCal. Other types go through getObjectByType without it.
      return (java.sql.Time)mObfuscator.hashObject(mResultSet.getTime(pColumnIndex, pCal), pColumnIndex, this);
    }
    return (java.sql.Time)mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this);
  }

  public java.sql.Time getTime(String pColumnName) throws java.sql.SQLException
  {
    // Name form of getTime(int).
    return (java.sql.Time)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  public java.sql.Time getTime(String pColumnName, Calendar pCal) throws java.sql.SQLException
  {
    // The typeCache slot comes from findColumn, and only a TIME column is read with pCal.
    if (typeCache[findColumn(pColumnName)] == java.sql.Types.TIME) {
      return (java.sql.Time)mObfuscator.hashObject(mResultSet.getTime(pColumnName, pCal), getColIdx(pColumnName), this);
    }
    return (java.sql.Time)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  public java.sql.Timestamp getTimestamp(int pColumnIndex) throws java.sql.SQLException
  {
    // The raw read goes through typeCache, so a DATE or TIME column reaches the conversion below
    // rather than a direct cast.
    Object o = (mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this));
    // A null value passes through as null, which also happens for a SQL NULL timestamp.
    if (o == null)
      return null;
    if (o instanceof java.sql.Timestamp)
      return (java.sql.Timestamp)o;
    // Covers java.sql.Date and java.sql.Time, which extend java.util.Date. These are converted by
    // epoch milliseconds, so a DATE column becomes a Timestamp of the same instant. Nanoseconds
    // beyond the milliseconds are not carried over.
    if (o instanceof java.util.Date){
      return new Timestamp( ((java.util.Date)o).getTime());
    }
    else 
      throw new SQLException("Data type could not be mapped: " + o.getClass().getName());
  }

  public java.sql.Timestamp getTimestamp(int pColumnIndex, Calendar pCal) throws java.sql.SQLException
  {
    // Only a TIMESTAMP column uses pCal. Other types go through getObjectByType without it.
    if (typeCache[pColumnIndex] == java.sql.Types.TIMESTAMP) {
      return (java.sql.Timestamp)mObfuscator.hashObject(mResultSet.getTimestamp(pColumnIndex, pCal), pColumnIndex, this);
    }    
    return (java.sql.Timestamp)(mObfuscator.hashObject(getObjectByType(pColumnIndex), pColumnIndex, this));
  }

  public java.sql.Timestamp getTimestamp(String pColumnName) throws java.sql.SQLException
  {
    // Unlike getTimestamp(int), this casts directly, so a DATE column's java.sql.Date ends in
    // ClassCastException here.
    return (java.sql.Timestamp)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  public java.sql.Timestamp getTimestamp(String pColumnName, Calendar pCal) throws java.sql.SQLException
  {
    // Same split as getTimestamp(int, Calendar), with a direct cast in both branches.
    if (typeCache[findColumn(pColumnName)] == java.sql.Types.TIMESTAMP) {
      return (java.sql.Timestamp)mObfuscator.hashObject(mResultSet.getTimestamp(pColumnName, pCal), getColIdx(pColumnName), this);
    }
    return (java.sql.Timestamp)mObfuscator.hashObject(getObjectByType(pColumnName), getColIdx(pColumnName), this);
  }

  /**
   * The result set type is reported by the wrapped result set.
   */
  public int getType() throws java.sql.SQLException
  {
    return mResultSet.getType();
  }

  /**
   * Unicode streams are unhashed reads of the wrapped result set.
   */
  public java.io.InputStream getUnicodeStream(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getUnicodeStream(pColumnIndex);
  }

  public java.io.InputStream getUnicodeStream(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getUnicodeStream(pColumnName);
  }

  /**
   * URL reads bypass hashObject and come from the wrapped result set as they are.
   */
  public java.net.URL getURL(int pColumnIndex) throws java.sql.SQLException
  {
    return mResultSet.getURL(pColumnIndex);
  }

  public java.net.URL getURL(String pColumnName) throws java.sql.SQLException
  {
    return mResultSet.getURL(pColumnName);
  }

  /**
   * Warnings are those of the wrapped result set. No warnings are added by this wrapper.
   */
  public java.sql.SQLWarning getWarnings() throws java.sql.SQLException
  {
    return mResultSet.getWarnings();
  }

  /**
   * Row inserts, updates and deletes act on the wrapped result set. Values written go in
   * unchanged, with nothing hashed on the way in.
   */
  public void insertRow() throws java.sql.SQLException
  {
    mResultSet.insertRow();
  }

  /**
   * Position checks report the wrapped cursor.
   */
  public boolean isAfterLast() throws java.sql.SQLException
  {
    return mResultSet.isAfterLast();
  }

  public boolean isBeforeFirst() throws java.sql.SQLException
  {
    return mResultSet.isBeforeFirst();
  }

  public boolean isFirst() throws java.sql.SQLException
  {
    return mResultSet.isFirst();
  }

  public boolean isLast() throws java.sql.SQLException
  {
    return mResultSet.isLast();
  }

  public boolean last() throws java.sql.SQLException
  {
    return mResultSet.last();
  }

  public void moveToCurrentRow() throws java.sql.SQLException
  {
    mResultSet.moveToCurrentRow();
  }

  public void moveToInsertRow() throws java.sql.SQLException
  {
    mResultSet.moveToInsertRow();
  }

  public boolean next() throws java.sql.SQLException
  {
    // Moving the cursor keeps typeCache valid, since column types do not change between rows of
    // one result set.
    return mResultSet.next();
  }

  /**
   * previous, refreshRow and relative are forwarded unchanged.
   */
  public boolean previous() throws java.sql.SQLException
  {
    return mResultSet.previous();
  }

  public void refreshRow() throws java.sql.SQLException
  {
    mResultSet.refreshRow();
  }

  public boolean relative(int pRows) throws java.sql.SQLException
  {
    return mResultSet.relative(pRows);
  }

  /**
   * Row change flags are those of the wrapped result set.
   */
  public boolean rowDeleted() throws java.sql.SQLException
  {
    return mResultSet.rowDeleted();
  }

  public boolean rowInserted() throws java.sql.SQLException
  {
    return mResultSet.rowInserted();
  }

  public boolean rowUpdated() throws java.sql.SQLException
  {
    return mResultSet.rowUpdated();
  }

  /**
   * Fetch hints are forwarded unchanged and are not checked here.
   */
  public void setFetchDirection(int pDirection) throws java.sql.SQLException
  {
    mResultSet.setFetchDirection(pDirection);
  }

  public void setFetchSize(int pRows) throws java.sql.SQLException
  {
    mResultSet.setFetchSize(pRows);
  }

  /**
   * Each update method from here on forwards the caller's value to the wrapped result set. A later
   * typed read of that column hashes whatever the driver then returns.
   */
  public void updateArray(int pColumnIndex, java.sql.Array pX) throws java.sql.SQLException
  {
    mResultSet.updateArray(pColumnIndex, pX);
  }

  public void updateArray(String pColumnName, java.sql.Array pX) throws java.sql.SQLException
  {
    mResultSet.updateArray(pColumnName, pX);
  }

  public void updateAsciiStream(int pColumnIndex, java.io.InputStream pX, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateAsciiStream(pColumnIndex, pX, pLength);
  }

  public void updateAsciiStream(String pColumnName, java.io.InputStream pX, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateAsciiStream(pColumnName, pX, pLength);
  }

  public void updateBigDecimal(int pColumnIndex, java.math.BigDecimal pX) throws java.sql.SQLException
  {
    mResultSet.updateBigDecimal(pColumnIndex, pX);
  }

  public void updateBigDecimal(String pColumnName, java.math.BigDecimal pX) throws java.sql.SQLException
  {
    mResultSet.updateBigDecimal(pColumnName, pX);
  }

  public void updateBinaryStream(int pColumnIndex, java.io.InputStream pX, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateBinaryStream(pColumnIndex, pX, pLength);
  }

  public void updateBinaryStream(String pColumnName, java.io.InputStream pX, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateBinaryStream(pColumnName, pX, pLength);
  }

  public void updateBlob(int pColumnIndex, java.sql.Blob pX) throws java.sql.SQLException
  {
    mResultSet.updateBlob(pColumnIndex, pX);
  }

  public void updateBlob(String pColumnName, java.sql.Blob pX) throws java.sql.SQLException
  {
    mResultSet.updateBlob(pColumnName, pX);
  }

  public void updateBoolean(int pColumnIndex, boolean pX) throws java.sql.SQLException
  {
    mResultSet.updateBoolean(pColumnIndex, pX);
  }

  public void updateBoolean(String pColumnName, boolean pX) throws java.sql.SQLException
  {
    mResultSet.updateBoolean(pColumnName, pX);
  }

  public void updateByte(int pColumnIndex, byte pX) throws java.sql.SQLException
  {
    mResultSet.updateByte(pColumnIndex, pX);
  }

  public void updateByte(String pColumnName, byte pX) throws java.sql.SQLException
  {
    mResultSet.updateByte(pColumnName, pX);
  }

  public void updateBytes(int pColumnIndex, byte[] pX) throws java.sql.SQLException
  {
    mResultSet.updateBytes(pColumnIndex, pX);
  }

  public void updateBytes(String pColumnName, byte[] pX) throws java.sql.SQLException
  {
    mResultSet.updateBytes(pColumnName, pX);
  }

  public void updateCharacterStream(int pColumnIndex, java.io.Reader pX, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateCharacterStream(pColumnIndex, pX, pLength);
  }

  public void updateCharacterStream(String pColumnName, java.io.Reader pReader, int pLength) throws java.sql.SQLException
  {
    mResultSet.updateCharacterStream(pColumnName, pReader, pLength);
  }

  public void updateClob(int pColumnIndex, java.sql.Clob pX) throws java.sql.SQLException
  {
    mResultSet.updateClob(pColumnIndex, pX);
  }

  public void updateClob(String pColumnName, java.sql.Clob pX) throws java.sql.SQLException
  {
    mResultSet.updateClob(pColumnName, pX);
  }

  public void updateDate(int pColumnIndex, java.sql.Date pX) throws java.sql.SQLException
  {
    mResultSet.updateDate(pColumnIndex, pX);
  }

  public void updateDate(String pColumnName, java.sql.Date pX) throws java.sql.SQLException
  {
    mResultSet.updateDate(pColumnName, pX);
  }

  public void updateDouble(int pColumnIndex, double pX) throws java.sql.SQLException
  {
    mResultSet.updateDouble(pColumnIndex, pX);
  }

  public void updateDouble(String pColumnName, double pX) throws java.sql.SQLException
  {
    mResultSet.updateDouble(pColumnName, pX);
  }

  public void updateFloat(int pColumnIndex, float pX) throws java.sql.SQLException
  {
    mResultSet.updateFloat(pColumnIndex, pX);
  }

  public void updateFloat(String pColumnName, float pX) throws java.sql.SQLException
  {
    mResultSet.updateFloat(pColumnName, pX);
  }

  public void updateInt(int pColumnIndex, int pX) throws java.sql.SQLException
  {
    mResultSet.updateInt(pColumnIndex, pX);
  }

  public void updateInt(String pColumnName, int pX) throws java.sql.SQLException
  {
    mResultSet.updateInt(pColumnName, pX);
  }

  public void updateLong(int pColumnIndex, long pX) throws java.sql.SQLException
  {
    mResultSet.updateLong(pColumnIndex, pX);
  }

  public void updateLong(String pColumnName, long pX) throws java.sql.SQLException
  {
    mResultSet.updateLong(pColumnName, pX);
  }

  public void updateNull(int pColumnIndex) throws java.sql.SQLException
  {
    mResultSet.updateNull(pColumnIndex);
  }

  public void updateNull(String pColumnName) throws java.sql.SQLException
  {
    mResultSet.updateNull(pColumnName);
  }

  /**
   * The scale overloads pass pScale to the wrapped updateObject unchanged.
   */
  public void updateObject(int pColumnIndex, Object pX) throws java.sql.SQLException
  {
    mResultSet.updateObject(pColumnIndex, pX);
  }

  public void updateObject(int pColumnIndex, Object pX, int pScale) throws java.sql.SQLException
  {
    mResultSet.updateObject(pColumnIndex, pX, pScale);
  }

  public void updateObject(String pColumnName, Object pX) throws java.sql.SQLException
  {
    mResultSet.updateObject(pColumnName, pX);
  }

  public void updateObject(String pColumnName, Object pX, int pScale) throws java.sql.SQLException
  {
    mResultSet.updateObject(pColumnName, pX, pScale);
  }

  public void updateRef(int pColumnIndex, java.sql.Ref pX) throws java.sql.SQLException
  {
    mResultSet.updateRef(pColumnIndex, pX);
  }

  public void updateRef(String pColumnName, java.sql.Ref pX) throws java.sql.SQLException
  {
    mResultSet.updateRef(pColumnName, pX);
  }

  public void updateRow() throws java.sql.SQLException
  {
    mResultSet.updateRow();
  }

  public void updateShort(int pColumnIndex, short pX) throws java.sql.SQLException
  {
    mResultSet.updateShort(pColumnIndex, pX);
  }

  public void updateShort(String pColumnName, short pX) throws java.sql.SQLException
  {
    mResultSet.updateShort(pColumnName, pX);
  }

  public void updateString(int pColumnIndex, String pX) throws java.sql.SQLException
  {
    mResultSet.updateString(pColumnIndex, pX);
  }

  public void updateString(String pColumnName, String pX) throws java.sql.SQLException
  {
    mResultSet.updateString(pColumnName, pX);
  }

  public void updateTime(int pColumnIndex, java.sql.Time pX) throws java.sql.SQLException
  {
    mResultSet.updateTime(pColumnIndex, pX);
  }

  public void updateTime(String pColumnName, java.sql.Time pX) throws java.sql.SQLException
  {
    mResultSet.updateTime(pColumnName, pX);
  }

  public void updateTimestamp(int pColumnIndex, java.sql.Timestamp pX) throws java.sql.SQLException
  {
    mResultSet.updateTimestamp(pColumnIndex, pX);
  }

  public void updateTimestamp(String pColumnName, java.sql.Timestamp pX) throws java.sql.SQLException
  {
    mResultSet.updateTimestamp(pColumnName, pX);
  }

  public boolean wasNull() throws java.sql.SQLException
  {
    // Reports on the last read of the wrapped result set. For typed getters that is the raw read
    // in getObjectByType, so it reflects the stored NULL whatever hashObject returned. A
    // NULL-typed column makes no read, so the previous read's answer is reported.
    return mResultSet.wasNull();
  }


  // JDBC 4 and 4.1 members: updates and wrapper calls go to the wrapped result set
  public String getNString(int pColumnIndex) throws SQLException
  {
    // Delegates to getString(int), so the value is hashed the same way. An NCHAR or NVARCHAR
    // column is rejected by getObjectByType's default case.
    return getString(pColumnIndex);
  }

  public java.io.Reader getNCharacterStream(int pColumnIndex) throws SQLException
  {
    // NCharacterStream, NClob, SQLXML and RowId reads throw SQLFeatureNotSupportedException rather
    // than returning unhashed values.
    throw new java.sql.SQLFeatureNotSupportedException("getNCharacterStream is not obfuscated");
  }

  public java.sql.NClob getNClob(int pColumnIndex) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getNClob is not obfuscated");
  }

  public java.sql.SQLXML getSQLXML(int pColumnIndex) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not obfuscated");
  }

  public java.sql.RowId getRowId(int pColumnIndex) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getRowId is not obfuscated");
  }

  public <T> T getObject(int pColumnIndex, Class<T> pType) throws SQLException
  {
    // The Class-typed getObject is delegated without hashing, like the other getObject forms.
    return mResultSet.getObject(pColumnIndex, pType);
  }

  public void updateNString(int pColumnIndex, String pX) throws SQLException
  {
    mResultSet.updateNString(pColumnIndex, pX);
  }

  public void updateNClob(int pColumnIndex, java.sql.NClob pX) throws SQLException
  {
    mResultSet.updateNClob(pColumnIndex, pX);
  }

  public void updateRowId(int pColumnIndex, java.sql.RowId pX) throws SQLException
  {
    mResultSet.updateRowId(pColumnIndex, pX);
  }

  public void updateSQLXML(int pColumnIndex, java.sql.SQLXML pX) throws SQLException
  {
    mResultSet.updateSQLXML(pColumnIndex, pX);
  }

  /**
   * The long-length and length-less stream and LOB updates go to the matching wrapped overload.
   * Lengths are not checked here.
   */
  public void updateAsciiStream(int pColumnIndex, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateAsciiStream(pColumnIndex, pX, pLength);
  }

  public void updateAsciiStream(int pColumnIndex, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateAsciiStream(pColumnIndex, pX);
  }

  public void updateBinaryStream(int pColumnIndex, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateBinaryStream(pColumnIndex, pX, pLength);
  }

  public void updateBinaryStream(int pColumnIndex, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateBinaryStream(pColumnIndex, pX);
  }

  public void updateCharacterStream(int pColumnIndex, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateCharacterStream(pColumnIndex, pX, pLength);
  }

  public void updateCharacterStream(int pColumnIndex, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateCharacterStream(pColumnIndex, pX);
  }

  public void updateNCharacterStream(int pColumnIndex, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateNCharacterStream(pColumnIndex, pX, pLength);
  }

  public void updateNCharacterStream(int pColumnIndex, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateNCharacterStream(pColumnIndex, pX);
  }

  public void updateBlob(int pColumnIndex, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateBlob(pColumnIndex, pX, pLength);
  }

  public void updateBlob(int pColumnIndex, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateBlob(pColumnIndex, pX);
  }

  public void updateClob(int pColumnIndex, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateClob(pColumnIndex, pX, pLength);
  }

  public void updateClob(int pColumnIndex, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateClob(pColumnIndex, pX);
  }

  public void updateNClob(int pColumnIndex, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateNClob(pColumnIndex, pX, pLength);
  }

  public void updateNClob(int pColumnIndex, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateNClob(pColumnIndex, pX);
  }

  public String getNString(String pColumnName) throws SQLException
  {
    // Name form of getNString, routed to getString(String).
    return getString(pColumnName);
  }

  public java.io.Reader getNCharacterStream(String pColumnName) throws SQLException
  {
    // Name forms of the N-type, SQLXML and RowId reads throw the same
    // SQLFeatureNotSupportedException as their index forms.
    throw new java.sql.SQLFeatureNotSupportedException("getNCharacterStream is not obfuscated");
  }

  public java.sql.NClob getNClob(String pColumnName) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getNClob is not obfuscated");
  }

  public java.sql.SQLXML getSQLXML(String pColumnName) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getSQLXML is not obfuscated");
  }

  public java.sql.RowId getRowId(String pColumnName) throws SQLException
  {
    throw new java.sql.SQLFeatureNotSupportedException("getRowId is not obfuscated");
  }

  public <T> T getObject(String pColumnName, Class<T> pType) throws SQLException
  {
    // Name form of the Class-typed getObject, unhashed.
    return mResultSet.getObject(pColumnName, pType);
  }

  /**
   * Name-based JDBC 4 updates forward to the wrapped result set exactly as the index forms do.
   */
  public void updateNString(String pColumnName, String pX) throws SQLException
  {
    mResultSet.updateNString(pColumnName, pX);
  }

  public void updateNClob(String pColumnName, java.sql.NClob pX) throws SQLException
  {
    mResultSet.updateNClob(pColumnName, pX);
  }

  public void updateRowId(String pColumnName, java.sql.RowId pX) throws SQLException
  {
    mResultSet.updateRowId(pColumnName, pX);
  }

  public void updateSQLXML(String pColumnName, java.sql.SQLXML pX) throws SQLException
  {
    mResultSet.updateSQLXML(pColumnName, pX);
  }

  public void updateAsciiStream(String pColumnName, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateAsciiStream(pColumnName, pX, pLength);
  }

  public void updateAsciiStream(String pColumnName, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateAsciiStream(pColumnName, pX);
  }

  public void updateBinaryStream(String pColumnName, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateBinaryStream(pColumnName, pX, pLength);
  }

  public void updateBinaryStream(String pColumnName, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateBinaryStream(pColumnName, pX);
  }

  public void updateCharacterStream(String pColumnName, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateCharacterStream(pColumnName, pX, pLength);
  }

  public void updateCharacterStream(String pColumnName, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateCharacterStream(pColumnName, pX);
  }

  public void updateNCharacterStream(String pColumnName, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateNCharacterStream(pColumnName, pX, pLength);
  }

  public void updateNCharacterStream(String pColumnName, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateNCharacterStream(pColumnName, pX);
  }

  public void updateBlob(String pColumnName, java.io.InputStream pX, long pLength) throws SQLException
  {
    mResultSet.updateBlob(pColumnName, pX, pLength);
  }

  public void updateBlob(String pColumnName, java.io.InputStream pX) throws SQLException
  {
    mResultSet.updateBlob(pColumnName, pX);
  }

  public void updateClob(String pColumnName, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateClob(pColumnName, pX, pLength);
  }

  public void updateClob(String pColumnName, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateClob(pColumnName, pX);
  }

  public void updateNClob(String pColumnName, java.io.Reader pX, long pLength) throws SQLException
  {
    mResultSet.updateNClob(pColumnName, pX, pLength);
  }

  public void updateNClob(String pColumnName, java.io.Reader pX) throws SQLException
  {
    mResultSet.updateNClob(pColumnName, pX);
  }

  public int getHoldability() throws SQLException
  {
    // Holdability is that of the wrapped result set.
    return mResultSet.getHoldability();
  }

  public boolean isClosed() throws SQLException
  {
    // Reads the wrapped result set's closed flag, since the wrapper keeps none of its own.
    return mResultSet.isClosed();
  }

  public <T> T unwrap(Class<T> pIface) throws SQLException
  {
    // Answered by the wrapped result set, so the object returned comes from that result set rather
    // than from this wrapper.
    return mResultSet.unwrap(pIface);
  }

  public boolean isWrapperFor(Class<?> pIface) throws SQLException
  {
    // Also answered by the wrapped result set, so this wrapper's own interfaces are not consulted.
    return mResultSet.isWrapperFor(pIface);
  }
}
