/*
 * JUnit 3 tests for a StealthedSSN producer, built fresh in setUp with DBCon and reset in
 * tearDown. They count repeats among a million generated values, check that 10,000 keys looked up
 * before closing and Java serialization still give non-null values on the copy, and look up
 * 300,000 keys twice.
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

public class StealthSSNTest extends TestCase {

    StealthedSSN mSteathedSSNProducer;

    /**
     * Passed as the last constructor argument in setUp.
     */
    String[] DBCon = new String[] { "repuser", "YOUR_DB_PASSWORD",
	    "jdbc:jtds:sqlserver://db2.example",
	    "net.sourceforge.jtds.jdbc.Driver" };

    public StealthSSNTest() {
    }

    public static void main(final String[] args) {
	TestRunner.run(StealthSSNTest.class);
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
		final Object val = mSteathedSSNProducer
			.generateNextStealthedValue("dummy", "dummy");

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
	    mSteathedSSNProducer.close();
	} catch (final Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * The same "dummy" keys are looked up before and after the round trip; exceptions are only
     * printed, so only the null check can fail the test.
     */
    public void testGenerateStealthedValueStorage() throws Exception {
	try {
	    final int block = 10000;

	    for (int i = 0; i < block; i++) {
		mSteathedSSNProducer.getValue("dummy" + i);
	    }
	    mSteathedSSNProducer.close();

	    final FileOutputStream out = new FileOutputStream(
		    ResourcePool.getTempFilename("TEST1", "KOSP", "restart"));
	    final ObjectOutputStream s = new ObjectOutputStream(out);
	    s.writeObject(mSteathedSSNProducer);
	    s.flush();

	    final FileInputStream in = new FileInputStream(ResourcePool
		    .getTempFilename("TEST1", "KOSP", "restart"));
	    final ObjectInputStream sin = new ObjectInputStream(in);
	    final Object o = sin.readObject();
	    final StealthedSSN tmp2 = (StealthedSSN) o;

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
		mSteathedSSNProducer.getValue("dummy" + i);
	    }

	    // check they are still in the database
	    for (int i = 0; i < block; i++) {
		mSteathedSSNProducer.getValue("dummy" + i);
	    }

	    mSteathedSSNProducer.close();
	} catch (final NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
    }

    @Override
    protected void setUp() throws Exception {
	mSteathedSSNProducer = new StealthedSSN("test2", null, true, DBCon);
	super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
	super.tearDown();
	mSteathedSSNProducer.reset();
    }
}
