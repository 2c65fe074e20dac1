package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.util.db.PooledConnection;
import com.lorlelin.raxa.obfuscation.record.ObfuscationException;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Resource Pool class
 * 
 */
public class ResourcePool
{
	static class Resource
	{
		Hashtable<String, PooledHashUtil>		obfuscators;
		Hashtable<Connection, PooledConnection>	connections;
	}
	private static Resource			mResources	= new Resource();

	private static Logger			logger		= null;
	private static Encryptor		encrypter	= null;

	private final static int		UNKNOWN_MESSAGE_TYPE	= -1;
	private final static int		UNKNOWN_MESSAGE_LEVEL	= -1;

	/**
	 * OBSOLETE: Message Level Fatal message that would or should cause pooled connections to be closed and resources freed.
	 */
	public final static int			FATAL_MESSAGE			= 1;
	/**
	 * OBSOLETE: Message Level Pseudo-Informational messages, those that indicate some non-error information.
	 */
	public final static int			INFO_MESSAGE			= 0;
	/**
	 * OBSOLETE: Message Level Less Fatal error message; connections or resources affected for logging or elsewhere may not be impacted.
	 */
	public final static int			ERROR_MESSAGE			= 2;
	/**
	 * OBSOLETE: Message Level Non-fatal warning message/failure, cleared on further demand or progress.
	 */
	public final static int			WARNING_MESSAGE			= 3;
	/**
	 * OBSOLETE: Message Type Message type to indicate that the message is of the "Information" variety. Typically used in logging information about
	 * function calls or other informative messages. 
	 */
	public final static int			EVENT_MESSAGE_TYPE		= 0;

	/**
	 * 
	 * @param pStealthName
	 *            suffix of the stealth class name
	 * @return Class representing stealth.
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getStealthClass(String pStealthName) throws ClassNotFoundException
	{
		return Class.forName("kosp.obfuscator.stealth.Stealth" + pStealthName);
	}

	/**
	 * Allocate obfuscator.
	 * 
	 * @param pNode
	 *            XML Node describing the obfuscator
	 * @param bAllowPooling
	 *            flag to allow pooling
	 * @param pOwner
	 *            Object requesting ownership
	 * @return obfuscator
	 * @throws Exception
	 */
	public static synchronized PooledHashUtil getObfuscator(Element pNode, boolean bAllowPooling, LockOwner pOwner) throws Exception
	{
		Hashtable aObfuscators = mResources.obfuscators;
		PooledHashUtil hm;

		// A missing ID attribute fails here, before the pool map is created.
		String id = XMLHelper.getAttributeAsString((pNode).getAttributes(), "ID", null);
		if (id == null)
			throw new ObfuscationException("ID required for obfuscator, check XML");
		if (aObfuscators == null)
		{
			aObfuscators = new Hashtable();
			mResources.obfuscators = aObfuscators;
		}

		// Returns the first entry whose `match(id, bAllowPooling)` is true, locked for `pOwner`;
		// Hashtable iteration order is unspecified, so with several matches the one returned is
		// not fixed.
		Iterator it = aObfuscators.values().iterator();
		while (it.hasNext())
		{
			hm = (PooledHashUtil) it.next();

			if (hm.match(id, bAllowPooling))
			{
				hm.getLock(pOwner);
				return hm;
			}
		}
		// The new entry is locked before it is stored; `put` under `getID()` replaces any entry
		// already held under that key.
		hm = new PooledHashUtil(id, pNode, bAllowPooling);
		hm.getLock(pOwner);
		aObfuscators.put(hm.getID(), hm);

		return hm;
	}

	public static synchronized void close() throws Exception
	{
		Hashtable aObfuscators = mResources.obfuscators;
		if (aObfuscators == null)
			return;
		Iterator it = aObfuscators.values().iterator();

		while (it.hasNext())
			((PooledHashUtil) it.next()).getHashUtil().close();
		mResources.obfuscators = null;
	}

	/**
	 * Commits every pooled `HashUtils` and keeps the map and its entries as they are.
	 */
	public static synchronized void commit() throws Exception
	{
		Hashtable aObfuscators = mResources.obfuscators;
		if (aObfuscators == null)
			return;
		Iterator it = aObfuscators.values().iterator();

		while (it.hasNext())
			((PooledHashUtil) it.next()).getHashUtil().commit();
		return;
	}

	public static synchronized boolean releaseObfuscator(PooledHashUtil pHM, LockOwner pOwner) throws Exception
	{
		HashUtils hm;

		hm = pHM.getHashUtil();
		hm.commit();

		if (pHM.releaseLock(pOwner))
			mResources.obfuscators.remove(pHM.getID());
		return true;
	}

	/**
	 * 
	 * @param exception
	 *            exception to be logged
	 */
	public synchronized static void LogException(Exception exception)
	{
		// Prints to standard error only; nothing goes through a logger.
		exception.printStackTrace();
	}

	/**
	 * Reuses the first idle entry whose driver, URL, user, password and pooling flag all match,
	 * marking it in use before returning it.
	 */
	public static synchronized PooledConnection getConnection(String strUserName, String strPassword, String strURL, String strDriverClass,
			boolean bAllowPooling) throws Exception
	{
		PooledConnection c;
		Hashtable aConnections = mResources.connections;
		if (aConnections == null)
		{
			aConnections = new Hashtable();
			mResources.connections = aConnections;
		}
		Iterator it = aConnections.values().iterator();

		while (it.hasNext())
		{
			c = (PooledConnection) it.next();

			// lookup an existing connection
			if (c.inUse() || !c.match(strDriverClass, strURL, strUserName, strPassword, bAllowPooling))
				continue;

			c.setInUse(true);
			return c;
		}

		PooledConnection pc = null;
		// A new connection is marked in use and keyed by its underlying `Connection`, which
		// `releaseTimedOutConnections` walks.
		pc = new PooledConnection(strDriverClass, strURL, strUserName, strPassword, bAllowPooling);
		pc.setInUse(true);
		aConnections.put(pc.getConnection(), pc);

		return pc;
	}

	/**
	 * Probes the connection by reading schema metadata, and returns true when at least one schema
	 * row comes back. The loop stops after the first row because `iSchemas` becomes 1. On zero
	 * rows or any exception, the connection goes to `QueryManager.releaseConnection` and the
	 * result is false. The outer catch absorbs exceptions thrown by that release call.
	 */
	public static synchronized boolean testConnection(Connection cConnection)
	{
		try
		{
			try
			{
				int iSchemas = 0;
				ResultSet rs = cConnection.getMetaData().getSchemas();
				while (rs.next() && iSchemas == 0)
				{
					String strSchemaName = rs.getString(1);
					strSchemaName.trim();
					iSchemas++;
				}
				QueryManager.releaseResultSet(rs);
				if (iSchemas != 0)
					return true;
				QueryManager.releaseConnection(cConnection);
				// Clears only the local parameter; the caller's reference is unchanged.
				cConnection = null;
				return false;
			} catch (Exception e)
			{
				QueryManager.releaseConnection(cConnection);
				cConnection = null;
				return false;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	public static int getConnectionPoolSize(String pConnectionKey)
	{
		// The same size is returned for every key.
		return 100;
	}

	public static synchronized void releaseTimedOutConnections()
	{
		Hashtable<Connection, PooledConnection> aConnections = mResources.connections;
		// One timestamp is taken so every entry is judged against the same moment.
		Date dt = new Date();

		if (aConnections == null)
		{
			aConnections = new Hashtable<Connection, PooledConnection>();
			mResources.connections = aConnections;
		}

		Iterator<Map.Entry<Connection, PooledConnection>> i = aConnections.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry<Connection, PooledConnection> e = i.next();
			PooledConnection connection = e.getValue();
			try
			{
				if (!connection.inUse() && connection.timeout(dt))
				{
					// Removing through the iterator avoids a `ConcurrentModificationException`;
					// in-use entries are never removed on timeout.
					i.remove();
				}
			} catch (Exception ex)
			{
				LogException(ex);
				// An entry whose check throws is logged and dropped from the pool.
				i.remove();
			}
		}
	}

	/**
	 * Only clears the in-use flag; the entry stays pooled for the next matching `getConnection`. A
	 * `SQLException` from `setInUse` is logged and yields false.
	 */
	public static synchronized boolean releaseConnection(PooledConnection pConnection) throws Exception
	{
		try
		{
			pConnection.setInUse(false);
			return true;
		} catch (SQLException e)
		{
			LogException(e);
			return false;
		}
	}

	/**
	 * One shared slot; the last value set wins for all callers.
	 */
	public synchronized static void setEncrypter(Encryptor pEncrypter)
	{
		encrypter = pEncrypter;
	}

	public synchronized static Encryptor getEncrypter()
	{
		return encrypter;
	}

	public static ArrayList<String> getFiles(String pSearchPath, ArrayList<String> pDestinationList)
	{
		int lastPos;
		File[] list;
		if (pSearchPath == null)
		{
			return null;
		}

		lastPos = pSearchPath.lastIndexOf("/");
		if (lastPos == -1)
			lastPos = pSearchPath.lastIndexOf("\\");
		if (lastPos > 0)
		{
			String fileSearch = null;
			String dirStr = pSearchPath.substring(0, lastPos);
			fileSearch = pSearchPath.substring(lastPos + 1);

			StringMatcher filePattern = null;
			if (fileSearch != null)
			{
				filePattern = new StringMatcher(fileSearch);
				File dir = new File(dirStr);
				if (!dir.isDirectory())
					return null;
				list = (dir).listFiles();
				for (int i = 0; i < list.length; i++)
				{
					if (!list[i].isFile())
						continue;
					if (filePattern.match(list[i].getName()))
					{
						if (pDestinationList == null)
							pDestinationList = new ArrayList<String>();
						pDestinationList.add(list[i].getPath());
					}
				}
			}
			else
				return null;
		}
		else
			return pDestinationList;
		return pDestinationList;
	}

	/**
	 * Adds a separator to the temp dir when it lacks one; with the property unset, the name is
	 * relative. Example: tmpdir "/tmp", prefix "a", name "b", suffix "c" gives "/tmp/a_b_c".
	 */
	public static final String getTempFilename(String pName, String pPrefix, String pSuffix)
	{
		String tempdir = System.getProperty("java.io.tmpdir");
		if (tempdir != null && !tempdir.endsWith("/") && !tempdir.endsWith("\\"))
			tempdir += File.separator;
		else if (tempdir == null)
			tempdir = "";
		return tempdir + pPrefix + "_" + pName + "_" + pSuffix;
	}
}
