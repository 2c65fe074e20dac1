/*
 * Exercises two generator entry points: SSNGenerator drawing numbers for one state, and
 * ValueGenerator's main program, whose printed output is captured and checked.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.obfuscation.generator.ValueGenerator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/** The generators' data and programs: SSNs from obfuscationSSNData.xml, and ValueGenerator's main. */
public class SSNGeneratorDataTest {

	@Test
	public void ssnsComeFromTheStatesAreasAndUnissuedGroups() throws Exception {
		SSNGenerator generator = new SSNGenerator(false, true);
		assertTrue(Arrays.asList(generator.getStates()).contains("NH"));
		for (int i = 0; i < 50; i++) {
			String ssn = SSNGenerator.format(generator.generateSSN("NH"), '-');
			// Fifty draws must all take an area of 001 to 003, a two-digit group and a four-digit
			// serial.
			assertTrue(ssn, ssn.matches("00[123]-[0-9]{2}-[0-9]{4}"));
		}
	}

	@Test
	public void valueGeneratorProgramRuns() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so later tests print
		// normally even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			ValueGenerator.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().startsWith("Test string:"));
	}
}
