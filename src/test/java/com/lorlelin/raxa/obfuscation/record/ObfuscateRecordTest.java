package com.lorlelin.raxa.obfuscation.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/** ObfuscateRecord with a stealth class that keeps its mappings in an H2 store, and the reverse run. */
public class ObfuscateRecordTest {

	private static final String STORE = "jdbc:h2:mem:obfstore;DB_CLOSE_DELAY=-1";

	private static Object[][] run(String reverse, Object[][] rows) throws Exception {
		String config = "<OBFUSCATION><FIELD NAME='EMAIL' KEY='mail' OBFUSCATE='true'/>"
				+ "<KEY ID='mail' STEALTHCLASS='com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedEmail' REVERSE='" + reverse
				+ "' URL='" + STORE + "' USER='sa' PASSWORD='' DRIVER='org.h2.Driver'/></OBFUSCATION>";
		ObfuscateRecord record = new ObfuscateRecord(XMLHelper.readXMLFromStream(new ByteArrayInputStream(config.getBytes("UTF-8"))));
		record.addRecordField("EMAIL");
		record.initialize(new String[] { "ID", "EMAIL" });
		record.processRecords(rows, rows.length);
		record.close();
		return rows;
	}

	@Test
	public void stealthedEmailsAreConsistentStoredAndReversible() throws Exception {
		Object[][] rows = run("false", new Object[][] { { 1, "ann@example.com" }, { 2, "bob@example.com" }, { 3, "ann@example.com" } });
		String ann = (String) rows[0][1];
		assertFalse(ann.equals("ann@example.com"));
		assertTrue(ann, ann.contains("@"));
		assertEquals(ann, rows[2][1]);
		assertFalse(ann.equals(rows[1][1]));

		// a later run finds the same replacement in the store
		assertEquals(ann, run("false", new Object[][] { { 4, "ann@example.com" } })[0][1]);
		Connection con = DriverManager.getConnection(STORE, "sa", "");
		ResultSet rs = con.createStatement().executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'MAIL%'");
		assertTrue(rs.next());
		rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + rs.getString(1));
		rs.next();
		assertEquals(2, rs.getInt(1));
		con.close();

		// REVERSE gives the original back
		assertEquals("ann@example.com", run("true", new Object[][] { { 5, ann } })[0][1]);
	}
}
