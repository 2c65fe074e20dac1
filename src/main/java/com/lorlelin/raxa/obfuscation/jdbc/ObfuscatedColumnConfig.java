package com.lorlelin.raxa.obfuscation.jdbc;

import com.lorlelin.raxa.common.util.HashUtils;

/**
 * Per-column settings from a COLUMN element. One instance is shared by every result set that has a
 * column with that NAME.
 */
final class ObfuscatedColumnConfig
{
	boolean		mKeepData	= true;			// Used to track if JDBC should remove all data for column or not
	String		mName;							// Used if a staticly assigned column mapping exists
	HashUtils	mHashUtil	= null;			// Used as a conversion mechanism
	Class		mSourceClass = null;			// A reference to the source class - only used during result set initialization
	String[]	mHashColumn = null;			// Used to provide a column name to use when hashing this value

	/**
	 * Requires mHashUtil to be set; callers check effectsDataType first, and it returns false when
	 * there is none.
	 */
	Class getReturnClass()
	{
		return mHashUtil.getReturnedClass();
	}

	// Reports whether the obfuscation of this column changes the data type from the given class name
	// (the passthrough config never does)

	boolean effectsDataType(String pClassName)
	{
		// This is not a real config - so it doesn't have any effect on the data types)
		if (this == ObfuscateJDBC.PASSTHROUGHCONFIG)
			return false;

		// Without an obfuscator the value is passed through unchanged
		if (mHashUtil == null)
			return false;

		// The caller is assumed to pass the unobfuscated type, which is compared to the hash type specified in the config file

		if (mHashUtil.getReturnedClass().getCanonicalName().equals(pClassName))
			return false;
		else
			return true;
	}
}
