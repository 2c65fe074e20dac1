package com.lorlelin.raxa.obfuscation.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlelin.raxa.common.util.AutoClassCaster;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

/** ObfuscateRecord over batches: stealth classes that keep their mappings in an H2 store, the reverse run, and a shuffle. */
public class ObfuscateRecordTest {

	private static final String STORE = "jdbc:h2:mem:obfstore;DB_CLOSE_DELAY=-1";

	/** Obfuscates the rows, one field a column, each field under its KEY element, whose ID is the field's name in lower case. */
	private static Object[][] obfuscate(String[] fields, String[] keys, Object[][] rows) throws Exception {
		StringBuilder config = new StringBuilder("<OBFUSCATION>");
		for (int i = 0; i < fields.length; i++) {
			String id = fields[i].toLowerCase();
			// The replace puts the ID attribute into the key fragment. For example, field NAME
			// turns "<KEY TECHNIQUE='HASH' ..." into "<KEY ID='name' TECHNIQUE='HASH' ...", which
			// matches the FIELD's KEY attribute.
			config.append("<FIELD NAME='").append(fields[i]).append("' KEY='").append(id).append("' OBFUSCATE='true'/>")
					.append(keys[i].replace("<KEY ", "<KEY ID='" + id + "' "));
		}
		ObfuscateRecord record = new ObfuscateRecord(XMLHelper.readXMLFromStream(new ByteArrayInputStream(config.append("</OBFUSCATION>").toString().getBytes("UTF-8"))));
		for (String field : fields)
			record.addRecordField(field);
		// Here the column list is the field list itself, so field i is read from column i of each
		// row.
		record.initialize(fields);
		record.processRecords(rows, rows.length);
		record.close();
		return rows;
	}

	/**
	 * Only EMAIL, column 1 of the two-column rows, is registered, so the ID in column 0 is never
	 * given to a key. The reverse string becomes the KEY's REVERSE attribute.
	 */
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
		// Rows 0 and 2 carry the same address and must get the same replacement, while row 1 must
		// get a different one.
		Object[][] rows = run("false", new Object[][] { { 1, "ann@example.com" }, { 2, "bob@example.com" }, { 3, "ann@example.com" } });
		String ann = (String) rows[0][1];
		assertFalse(ann.equals("ann@example.com"));
		assertTrue(ann, ann.contains("@"));
		assertEquals(ann, rows[2][1]);
		assertFalse(ann.equals(rows[1][1]));

		// a later run finds the same replacement in the store
		assertEquals(ann, run("false", new Object[][] { { 4, "ann@example.com" } })[0][1]);
		// The table is found by the prefix MAIL, the upper-cased key ID. It must hold 2 rows: one
		// for each distinct address in the first run, plus none from the second run, whose address
		// was already stored.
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

	@Test
	public void hashedAndEncryptedFieldsNeedNoHashKey() throws Exception {
		// Neither FIELD sets HASHCOLUMN, and processing must still succeed. The two equal input
		// rows must still give equal outputs.
		Object[][] rows = obfuscate(new String[] { "NAME", "EMAIL" }, new String[] { "<KEY TECHNIQUE='HASH' CIPHER='SHA-256'>salt</KEY>",
				"<KEY TECHNIQUE='ENCRYPT' CIPHER='AES'>secret</KEY>" }, new Object[][] { { "Ann Lee", "ann@example.com" }, { "Ann Lee", "ann@example.com" } });
		assertFalse("Ann Lee".equals(rows[0][0]) || "ann@example.com".equals(rows[0][1]));
		assertEquals(rows[0][0], rows[1][0]);
		assertEquals(rows[0][1], rows[1][1]);
	}

	@Test
	public void stealthSlips() throws Exception {
		// the SSN store keeps its state inside java.io.tmpdir
		String tmp = System.getProperty("java.io.tmpdir");
		// A temporary file is created and then replaced by a directory of the same name, to get a
		// unique empty directory.
		File dir = File.createTempFile("ssnstate", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("java.io.tmpdir", dir.getPath());
		try {
			obfuscate(new String[] { "SSN" }, new String[] { "<KEY STEALTHCLASS='com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedSSN' URL='" + STORE
					+ "' USER='sa' PASSWORD='' DRIVER='org.h2.Driver'/>" }, new Object[][] { { "111-22-3333" } });
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		assertEquals(1, dir.list().length);

		// stealthed numbers use all ten digits
		Object[][] numbers = new Object[40][1];
		for (int i = 0; i < numbers.length; i++)
			numbers[i][0] = String.valueOf(100000000 + i);
		obfuscate(new String[] { "NUM" }, new String[] { "<KEY STEALTHCLASS='com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedNumber' URL='" + STORE
				+ "' USER='sa' PASSWORD='' DRIVER='org.h2.Driver'/>" }, numbers);
		StringBuilder digits = new StringBuilder();
		for (Object[] n : numbers)
			digits.append(n[0]);
		assertTrue(digits.toString(), digits.indexOf("9") >= 0);

		// a weighted group without partitioning
		File weights = File.createTempFile("weights", ".txt");
		File associations = File.createTempFile("associations", ".txt");
		weights.deleteOnExit();
		associations.deleteOnExit();
		PrintWriter w = new PrintWriter(weights, "UTF-8");
		w.println("SMITH,12");
		w.println("JONES,8");
		w.println("BROWN,3");
		w.close();
		w = new PrintWriter(associations, "UTF-8");
		w.println("SMITH,JONES,BROWN");
		w.close();
		Object[][] names = obfuscate(new String[] { "LAST" }, new String[] { "<KEY STEALTHCLASS='com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedWeightedGroup' SEEDWEIGHTFILE='"
				+ weights.getAbsolutePath() + "' SEEDASSOCIATIONFILE='" + associations.getAbsolutePath() + "' URL='" + STORE
				+ "' USER='sa' PASSWORD='' DRIVER='org.h2.Driver'/>" }, new Object[][] { { "Miller" }, { "Smith" } });
		// The comparison is case-insensitive. An input outside the group must still come out as
		// one of its three names.
		assertTrue(names[0][0].toString(), Arrays.asList("SMITH", "JONES", "BROWN").contains(names[0][0].toString().toUpperCase()));

		// a formatted date string becomes a Timestamp
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02").getTime(),
				((Timestamp) AutoClassCaster.toObject("2020-01-02", Timestamp.class, new SimpleDateFormat("yyyy-MM-dd"))).getTime());
	}

	@Test
	public void shuffleFromASeedFileAndStealthedSSNs() throws Exception {
		File seeds = File.createTempFile("cities", ".txt");
		seeds.deleteOnExit();
		PrintWriter w = new PrintWriter(seeds, "UTF-8");
		for (String city : "Austin,Boston,Chicago,Denver,El Paso,Fresno,Gary,Houston,Irvine,Jackson,Kent,Lima".split(","))
			w.println(city);
		w.close();
		// The city is shuffled and the SSN stealthed in the same run. Rows 0 and 2 are identical
		// inputs.
		Object[][] rows = obfuscate(new String[] { "CITY", "SSN" }, new String[] { "<KEY TECHNIQUE='SHUFFLE' SEEDFILE='" + seeds.getAbsolutePath() + "'/>",
				"<KEY STEALTHCLASS='com.lorlelin.raxa.obfuscation.obfuscator.stealth.StealthedSSN' URL='" + STORE + "' USER='sa' PASSWORD='' DRIVER='org.h2.Driver'/>" },
				new Object[][] { { "Paris", "123-45-6789" }, { "Rome", "987-65-4321" }, { "Paris", "123-45-6789" } });

		// The first city out must be one of the twelve seed cities, not the input.
		assertTrue(rows[0][0].toString(), Arrays.asList("Austin,Boston,Chicago,Denver,El Paso,Fresno,Gary,Houston,Irvine,Jackson,Kent,Lima".split(",")).contains(rows[0][0]));
		// a shuffle swaps each value into its pool of seeds, so the first one out comes from the seeds
		assertFalse("Rome".equals(rows[1][0]));
		String ssn = rows[0][1].toString();
		assertFalse(ssn.equals("123-45-6789"));
		// Removing dashes must leave exactly nine digits, so the check holds whether or not the
		// output is dash-formatted.
		assertTrue(ssn, ssn.replace("-", "").matches("[0-9]{9}"));
		// The repeated SSN in row 2 must get row 0's replacement, and the different SSN in row 1
		// must not.
		assertEquals(ssn, rows[2][1]);
		assertFalse(ssn.equals(rows[1][1]));
	}

	@Test
	public void everyHashColumnMustNameAField() throws Exception {
		// HASHCOLUMN lists ID, which is a column, and then NAMES, which is not. Validation must
		// therefore go past a valid first entry.
		String config = "<OBFUSCATION><FIELD NAME='EMAIL' KEY='checked' HASHCOLUMN='ID,NAMES' OBFUSCATE='true'/>"
				+ "<KEY ID='checked' TECHNIQUE='HASH' CIPHER='SHA-256'>salt</KEY></OBFUSCATION>";
		ObfuscateRecord record = new ObfuscateRecord(XMLHelper.readXMLFromStream(new ByteArrayInputStream(config.getBytes("UTF-8"))));
		record.addRecordField("EMAIL");
		try {
			// The invalid hash column is only detected when initialize receives the column list.
			// The message must name the entry that failed.
			record.initialize(new String[] { "ID", "NAME", "EMAIL" });
			fail("a misspelled hash column after a valid one was accepted");
		} catch (ObfuscationException e) {
			assertEquals("Invalid hash column: NAMES", e.getMessage());
		}
	}
}
