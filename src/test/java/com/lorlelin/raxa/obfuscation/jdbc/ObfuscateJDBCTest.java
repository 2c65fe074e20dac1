package com.lorlelin.raxa.obfuscation.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** ObfuscateJDBC wraps an H2 result set: HASH, ENCRYPT and RANDOMIZE columns, and one that passes through. */
public class ObfuscateJDBCTest {

	private static final String CONFIG = "<OBFUSCATION>"
			+ "<KEY ID='hash' TECHNIQUE='HASH' CIPHER='SHA-256'>salt</KEY>"
			+ "<KEY ID='enc' TECHNIQUE='ENCRYPT' CIPHER='AES'>secret</KEY>"
			+ "<KEY ID='rnd' TECHNIQUE='RANDOMIZE' FORMAT='{[0-9][0-9][0-9][0-9]}'/>"
			+ "<RDBMS><COLUMN NAME='NAME' KEY='hash' OBFUSCATE='true'/><COLUMN NAME='EMAIL' KEY='enc' OBFUSCATE='true'/>"
			+ "<COLUMN NAME='CODE' KEY='rnd' OBFUSCATE='true'/></RDBMS></OBFUSCATION>";

	@Test
	public void obfuscatedColumnsDifferAreStableAndTyped() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:obfjdbc");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE PERSON (ID INT, NAME VARCHAR(100), EMAIL VARCHAR(100), CODE VARCHAR(10))");
		// Rows 1 and 3 share the same name and email, so the test can check that equal inputs give
		// equal outputs.
		st.execute("INSERT INTO PERSON VALUES (1, 'Ann Lee', 'ann@example.com', 'A1'), (2, 'Bob Ray', 'bob@example.com', 'B2'),"
				+ " (3, 'Ann Lee', 'ann@example.com', 'C3')");

		ObfuscateJDBC obfuscator = new ObfuscateJDBC(XMLHelper.readXMLFromStream(new ByteArrayInputStream(CONFIG.getBytes("UTF-8"))));
		// ORDER BY ID makes list index i hold ID i+1; for example, the first pass expects 0 + 1 =
		// 1.
		ResultSet rs = obfuscator.parseResultSet(st.executeQuery("SELECT ID, NAME, EMAIL, CODE FROM PERSON ORDER BY ID"));
		List<String[]> rows = new ArrayList<String[]>();
		while (rs.next()) {
			assertEquals(rows.size() + 1, rs.getInt("ID"));
			rows.add(new String[] { rs.getString("NAME"), rs.getString("EMAIL"), rs.getString("CODE") });
		}
		rs.close();

		// the same column read by a lower-case name and under an alias is hashed as well
		rs = new ObfuscateJDBC(XMLHelper.readXMLFromStream(new ByteArrayInputStream(CONFIG.getBytes("UTF-8")))).parseResultSet(
				st.executeQuery("SELECT NAME, NAME AS N FROM PERSON ORDER BY ID"));
		// A second wrapper reads NAME twice, once as lower-case "name" and once under the alias N.
		// Both must equal the hashed first-row value, so column lookup and aliases still reach the
		// configured column.
		assertTrue(rs.next());
		assertEquals(rows.get(0)[0], rs.getString("name"));
		assertEquals(rows.get(0)[0], rs.getString("N"));
		rs.close();
		con.close();

		// These checks run after the connection is closed, because the values were already copied
		// into the String arrays.
		assertEquals(3, rows.size());
		for (String[] row : rows) {
			assertFalse(row[0].startsWith("Ann") || row[0].startsWith("Bob"));
			assertFalse(row[1].contains("@"));
			assertTrue(row[2], row[2].matches("[0-9]{4}"));
		}
		// the same input under the same key gives the same value
		assertEquals(rows.get(0)[0], rows.get(2)[0]);
		// Encryption under the same key must also be repeatable for equal input.
		assertEquals(rows.get(0)[1], rows.get(2)[1]);
		assertFalse(rows.get(0)[0].equals(rows.get(1)[0]));
		assertNotNull(rows.get(1)[1]);
	}

	@Test
	public void aNumberReadsAsItsText() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:obfjdbctext");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE NOTE (ID INT)");
		st.execute("INSERT INTO NOTE VALUES (42)");
		// ID is not in the configuration, so the INT 42 must reach getString as its plain text
		// "42".
		ResultSet rs = new ObfuscateJDBC(XMLHelper.readXMLFromStream(new ByteArrayInputStream(CONFIG.getBytes("UTF-8")))).parseResultSet(
				st.executeQuery("SELECT ID FROM NOTE"));
		assertTrue(rs.next());
		assertEquals("42", rs.getString(1));
		con.close();
	}
}
