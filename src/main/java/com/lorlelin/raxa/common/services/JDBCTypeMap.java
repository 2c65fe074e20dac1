package com.lorlelin.raxa.common.services;

/**
 * This class maps some useful information from a JDBC type class to native.
 */
public class JDBCTypeMap {

	/** The best class. */
	private Class bestClass;

	/** The scanner type. */
	private long scannerType;

	/** The default type for class. */
	private Class[] defaultTypeForClass;

	/** The min length. */
	private int minLength = -1;

	/** The max length. */
	private int maxLength = -1;

	/** The db type name. */
	private String dbTypeName;

	/** The SQL type. */
	int SQLType;

	/**
	 * Instantiates a new jDBC type map.
	 * 
	 * @param SQLType
	 *            the sQL type
	 * @param scannerType
	 *            the scanner type
	 * @param bestClass
	 *            the best class
	 * @param dbTypeName
	 *            the db type name
	 * @param defaultTypeForClass
	 *            the default type for class
	 * @param minDefaultLength
	 *            the min default length
	 * @param maxDefaultLength
	 *            the max default length
	 */
	public JDBCTypeMap(int SQLType, long scannerType, Class bestClass,
			String dbTypeName, Class[] defaultTypeForClass,
			int minDefaultLength, int maxDefaultLength) {
		this.setBestClass(bestClass);
		this.SQLType = SQLType;
		this.dbTypeName = dbTypeName;
		// The array is kept by reference, not copied, so later changes by the caller show through
		// here.
		this.defaultTypeForClass = defaultTypeForClass;
		this.setScannerType(scannerType);

		// A maxLength of -1 means there is no upper bound in isDefaultTypeForClass.
		minLength = minDefaultLength;
		maxLength = maxDefaultLength;
	}

	// save the closet native number class
	/**
	 * Sets the best class.
	 * 
	 * @param bestClass
	 *            the new best class
	 */
	public void setBestClass(Class bestClass) {
		this.bestClass = bestClass;
	}

	/**
	 * Gets the dB type.
	 * 
	 * @param length
	 *            the length
	 * @param scale
	 *            the scale
	 * 
	 * @return the dB type
	 */
	public String getDBType(int length, int scale) {
		// ${PRECISION} is also filled from length. For example, "DECIMAL(${PRECISION},${SCALE})"
		// with 10 and 2 gives "DECIMAL(10,2)".
		return dbTypeName.replace("${LENGTH}", Integer.toString(length))
				.replace("${PRECISION}", Integer.toString(length)).replace(
						"${SCALE}", Integer.toString(scale));
	}

	/**
	 * Gets the best class.
	 * 
	 * @return the best class
	 */
	public Class getBestClass() {
		return bestClass;
	}

	/**
	 * Sets the scanner type.
	 * 
	 * @param scannerType
	 *            the new scanner type
	 */
	public void setScannerType(long scannerType) {
		this.scannerType = scannerType;
	}

	/**
	 * Gets the scanner type.
	 * 
	 * @return the scanner type
	 */
	public long getScannerType() {
		return scannerType;
	}

	/**
	 * Checks if is default type for class.
	 * 
	 * @param testClass
	 *            the test class
	 * @param length
	 *            the length
	 * 
	 * @return true, if is default type for class
	 */
	public boolean isDefaultTypeForClass(Class testClass, int length) {
		// True when testClass is listed and minLength <= length <= maxLength. With min 1 and max
		// -1, any length >= 1 matches. A null defaultTypeForClass makes this loop throw.
		for (Class matchClass : defaultTypeForClass)
			if (matchClass.equals(testClass))
				if (length >= minLength)
					if (length <= (maxLength == -1 ? Integer.MAX_VALUE
							: maxLength))
						return true;
		return false;
	}
}
