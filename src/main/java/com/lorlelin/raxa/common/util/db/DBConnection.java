/*
 * Serializable holder for database connection settings: driver class, URL, user name and encrypted
 * password.
 */
package com.lorlelin.raxa.common.util.db;

import java.io.Serializable;

public class DBConnection implements Serializable
{

	private static final long serialVersionUID = 3688782587678437687L;

	public String             mDriverClass, mURL, mUserName, mEncrpytedPassword;

}
