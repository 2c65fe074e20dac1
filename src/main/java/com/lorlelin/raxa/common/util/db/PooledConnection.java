/*
 * Holds one JDBC connection opened from a driver class, URL and credentials, together with a
 * record of those settings that decides whether a later request can reuse it. setInUse marks
 * checkout and return: checkout turns off auto-commit and stamps the activity time, and return
 * commits pending work and restores auto-commit. timeout uses that stamp to release idle
 * connections through QueryManager. match compares request settings against the record, with the
 * password held only as a digest.
 */
package com.lorlelin.raxa.common.util.db;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.QueryManager;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.logging.Logger;

public class PooledConnection {

	private static final Logger logger = LoggingService.getLogger(PooledConnection.class);
	/**
	 * Idle limit in milliseconds, shared by all instances.
	 */
	private static long TIMEOUT = 60000; // 1 minute
	private Connection mConnection;
	private boolean mInUse = false;
	boolean mAllowReuse = true;
	DBConnection dbConInfo;
	int mUsed = 0;
	Date mLastActivity = null;

	/**
	 * The connection starts out not in use with auto-commit on. If certification or that reset
	 * throws, the new connection is closed and the exception is rethrown with any close error
	 * attached as suppressed.
	 */
	public PooledConnection(String pDriverClass, String pURL, String pUserName, String pPassword, boolean pAllowReuse) throws Exception {
		mAllowReuse = pAllowReuse;
		dbConInfo = new DBConnection();
		dbConInfo.mDriverClass = pDriverClass;
		dbConInfo.mURL = pURL;
		dbConInfo.mUserName = pUserName;
		dbConInfo.mEncrpytedPassword = hash(pPassword);
		Class.forName(pDriverClass);
		setMConnection(DriverManager.getConnection(pURL, pUserName, pPassword));

		try {
			// An uncertified driver is only logged, not rejected.
			if (!certifyDriver())
				logger.severe("JDBC Driver not certified - Name: " + getConnection().getMetaData().getDriverName() + " Version: " + getConnection().getMetaData().getDriverVersion());

			setInUse(false);
		} catch (Exception e) {
			try {
				getConnection().close();
			} catch (Exception closeError) {
				e.addSuppressed(closeError);
			}
			throw e;
		}
	}

	/**
	 * True only for one fixed driver name together with a database major version of at least 10.
	 */
	public boolean certifyDriver() throws Exception {
		String driver = getConnection().getMetaData().getDriverName();
		int version = getConnection().getMetaData().getDatabaseMajorVersion();

		if (driver.equals("Oracle JDBC driver") && (version >= 10))
			return true;
		else
			return false;
	}

	public boolean timeout(Date pCurrentDate) throws Exception {
		// A connection that was never checked out has no stamp, so it counts as timed out on the
		// first check. Otherwise a gap of 61000 ms releases it and a gap of 60000 ms does not.
		if ((mLastActivity == null) || ((pCurrentDate.getTime() - mLastActivity.getTime()) > TIMEOUT)) {
			if (getConnection() != null) {
				QueryManager.releaseConnection(getConnection());
			}
			return true;
		} else
			return false;
	}

	public void setInUse(boolean pInUse) throws Exception {
		if (pInUse) {
			mLastActivity = new Date();
			getConnection().setAutoCommit(false);
		} else {
			// Commits work left open since checkout before auto-commit is turned back on.
			if (!getConnection().getAutoCommit())
				getConnection().commit();
			getConnection().setAutoCommit(true);
		}

		mInUse = pInUse;
	}

	public boolean inUse() {
		return mInUse;
	}

	/**
	 * Always false when this connection was built with reuse disabled; otherwise all four settings
	 * must be equal, with the password compared by digest. The pAllowReuse argument is not
	 * consulted.
	 */
	public boolean match(String pDriverClass, String pURL, String pUserName, String pPassword, boolean pAllowReuse) throws Exception {
		if (!mAllowReuse)
			return false;

		if (pDriverClass.equals(dbConInfo.mDriverClass)) {
			if (pURL.equals(dbConInfo.mURL)) {
				if (pUserName.equals(dbConInfo.mUserName)) {
					if (hash(pPassword).equals(dbConInfo.mEncrpytedPassword)) {
						return true;
					} else
						return false;
				} else
					return false;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * The digest bytes are turned into a String with the platform default charset, so stored and
	 * compared values match only when both come from this same method.
	 */
	public static String hash(String pString) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(pString.getBytes());
		return new String(md.digest());
	}

	/**
	 * Logs when the object is collected while still marked in use, meaning setInUse(false) was
	 * never called after checkout.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (mInUse)
			logger.severe("WARNING: Pooled connection had not been released, report to Zentrix");

		super.finalize();
	}

	public void setMConnection(Connection mConnection) {
		this.mConnection = mConnection;
	}

	public Connection getConnection() {
		return mConnection;
	}
}
