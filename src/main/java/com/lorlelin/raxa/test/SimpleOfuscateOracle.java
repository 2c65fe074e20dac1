package com.lorlelin.raxa.test;

import com.lorlelin.raxa.common.util.QueryManager;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.discovery.model.JDBCDataSourceType;
import com.lorlelin.raxa.obfuscation.jdbc.ObfuscateJDBC;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

public class SimpleOfuscateOracle extends TestCase {

	public void testObfuscationOfResultSet() throws ParserConfigurationException, SAXException, IOException, Exception {

		ObfuscateJDBC obfuscator = new ObfuscateJDBC(XMLHelper.readXMLFromStream(this.getClass().getResourceAsStream("/XMLSensitiveDataConfigTest.xml")));

		JDBCDataSourceType ds = new JDBCDataSourceType("oracle.jdbc.driver.OracleDriver");

		Connection connection = ds.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:prd2ora", "<db-user>", "<db-password>");

		Statement stmt = connection.createStatement();

		ResultSet rs = obfuscator.parseResultSet(QueryManager.executeQuery(stmt, "select * from known_party_lu where rownum<100"));

		// The empty loop only calls next(), so each row passes through the wrapped result set.
		while (rs.next()) {
		}

		QueryManager.releaseResultSet(rs);

		QueryManager.releaseConnection(connection);
	}

}
