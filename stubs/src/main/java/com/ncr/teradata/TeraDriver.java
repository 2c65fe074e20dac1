/*
 * STAND-IN for the Teradata JDBC driver, which is not served. A java.sql.Driver for
 * jdbc:teradata://HOST/... URLs that hands each connection on to an H2 database of its own per HOST,
 * after creating there, once, the DBC dictionary views (stubs/teradata/dbc.sql) over H2's
 * INFORMATION_SCHEMA. It passes SQL through unchanged and answers nothing by itself.
 */
package com.ncr.teradata;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Logger;

public class TeraDriver implements Driver {
	private static final String PREFIX = "jdbc:teradata://";

	private static final Set<String> prepared = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new TeraDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String host = url.substring(PREFIX.length()).split("[/:,]")[0];
		String h2Url = "jdbc:h2:mem:teradata_" + host + ";DB_CLOSE_DELAY=-1;MODE=LEGACY";
		Connection connection = DriverManager.getConnection(h2Url, info);
		synchronized (prepared) {
			if (prepared.add(host))
				createDictionary(connection);
		}
		return connection;
	}

	private static void createDictionary(Connection connection) throws SQLException {
		InputStream in = TeraDriver.class.getResourceAsStream("/stubs/teradata/dbc.sql");
		Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)");
		Statement st = connection.createStatement();
		try {
			while (statements.hasNext()) {
				String sql = statements.next().replaceAll("(?m)^--.*$", "").trim();
				if (sql.length() > 0)
					st.execute(sql);
			}
		} finally {
			st.close();
			statements.close();
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 13;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
