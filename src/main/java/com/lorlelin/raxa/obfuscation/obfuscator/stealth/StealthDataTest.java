/*
 * JUnit 3 tests for a StealthedData producer that setUp builds fresh for each test with the
 * connection settings in DBCon, and that tearDown resets afterwards. One test counts repeats among
 * a million generated values, one checks that a closed producer survives Java serialization and
 * still answers lookups, and one looks up 300,000 keys twice.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.ResourcePool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class StealthDataTest extends TestCase {

    StealthedData mSteathedDataProducer;

    /**
     * Passed as the last constructor argument in setUp.
     */
    String[] DBCon = new String[] { "testuser", "YOUR_DB_PASSWORD",
	    "jdbc:jtds:sqlserver://db1.example",
	    "net.sourceforge.jtds.jdbc.Driver" };

    public StealthDataTest() {
    }

    public static void main(final String[] args) {
	TestRunner.run(StealthDataTest.class);
    }

    /**
     * Generates one million values from the same arguments and fails once 10,000 repeats are
     * counted within one block. The catch takes only Exceptions, so an assertion failure, being an
     * Error, still fails the test.
     */
    public void testGenerateStealthedValue() {
	try {
	    final int block = 500000;
	    final HashSet testSet = new HashSet();
	    int dupes = 0;
	    for (int i = 0; i < 1000000; i++) {
		final Object val = mSteathedDataProducer
			.generateNextStealthedValue("5555550100", "5555550100");

		if (testSet.contains(val)) {
		    assertTrue(++dupes < 10000);
		}

		testSet.add(val);
		// Only i = 500,000 qualifies, so the first block holds 500,001 values and the second
		// 499,999.
		if ((i % block == 0) && (i > 0)) {
		    System.out.println("Dupes in block of " + block + " = "
			    + dupes);
		    dupes = 0;
		    testSet.clear();
		}
	    }
	    mSteathedDataProducer.close();
	} catch (final Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Exceptions are only printed here, so only the null check on the deserialized copy can fail
     * the test.
     */
    public void testGenerateStealthedValueStorage() throws Exception {
	try {
	    final int block = 10000;

	    for (int i = 0; i < 4; i++) {
		mSteathedDataProducer.getValue("555555010" + Integer.toString(i));
	    }
	    mSteathedDataProducer.close();

	    final FileOutputStream out = new FileOutputStream(
		    ResourcePool.getTempFilename("TEST1", "KOSP", "restart"));
	    final ObjectOutputStream s = new ObjectOutputStream(out);
	    s.writeObject(mSteathedDataProducer);
	    s.flush();

	    final FileInputStream in = new FileInputStream(ResourcePool
		    .getTempFilename("TEST1", "KOSP", "restart"));
	    final ObjectInputStream sin = new ObjectInputStream(in);
	    final Object o = sin.readObject();
	    final StealthedData tmp2 = (StealthedData) o;

	    for (int i = 0; i < block; i++) {
		final Object val = tmp2.getValue("dummy" + i);
		assertFalse(val == null);
	    }
	    tmp2.close();

	} catch (final Exception e) {
	    System.err.println(e.getMessage());
	    e.printStackTrace();
	}

    }

    /**
     * No value is checked; only exceptions other than NoSuchAlgorithmException fail the test.
     */
    public void testGetStealthedValue() throws Exception
    {
	try {
	    final int block = 300000;

	    for (int i = 0; i < block; i++) {
		mSteathedDataProducer.getValue("dummy" + i);
	    }

	    // check they are still in the database
	    for (int i = 0; i < block; i++) {
		mSteathedDataProducer.getValue("dummy" + i);
	    }

	    mSteathedDataProducer.close();
	} catch (final NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
    }

    @Override
    protected void setUp() throws Exception {
	mSteathedDataProducer = new StealthedData("test3", null, true,
		DBCon);
	super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
	super.tearDown();
	mSteathedDataProducer.reset();
    }
}
