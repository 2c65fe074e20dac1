/*
 * Exercises SSNGenerator in non-issued mode, only printing output and asserting nothing. main and
 * testGenerateSSNMany add formatted SSNs for random states to a TreeSet and print how many of them
 * were unique. They then keep generating until the set holds the target count and print how many
 * extra calls that took. testGenerateSSN prints one value for each state plus one random one;
 * testValidate calls validate and ignores the result.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

public class SSNGeneratorTest
{

	private SSNGenerator generator;
	private String[] states;

	static public void main(String[] args) throws Exception
	{
		// The empty state string matches no key, so every call draws a random state.
		SSNGenerator generator = new SSNGenerator(false, true);
		Set existing = new TreeSet();
		for (int i = 0; i < 1000000; i++)
		{
			existing.add(SSNGenerator.format(generator.generateSSN(""), '-'));
		}
		System.out.println(new StringBuilder("Uniques:").append(existing.size()).toString());

		int tries = 0;
		// Has no upper limit on calls; it stops only when the set reaches 1,000,000 distinct
		// values.
		while (existing.size() < 1000000)
		{
			existing.add(SSNGenerator.format(generator.generateSSN(""), '-'));
			tries++;
		}
		System.out.println(new StringBuilder("Uniques:").append(existing.size()).toString());

		System.out.println(new StringBuilder("Tries:").append(tries).toString());

	}

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a new generator, which reloads the XML and reshuffles the shared serial
		// block.
		generator = new SSNGenerator(false, true);
		states = generator.getStates();
	}

	@Test
	public void testGenerateSSN()
	{
		System.out.println(SSNGenerator.format(generator.generateSSN(""), '-'));
		for (String st : states)
		{
			System.out.println(SSNGenerator.format(generator.generateSSN(st), '-'));
		}
	}

	@Test
	public void testValidate()
	{
		generator.validate("654-23-3454", "-");
	}

	@Test
	public void testGenerateSSNMany()
	{
		Set existing = new TreeSet();
		for (int i = 0; i < 500000; i++)
		{
			existing.add(SSNGenerator.format(generator.generateSSN(""), '-'));
		}
		System.out.println(new StringBuilder("Uniques:").append(existing.size()).toString());

		int tries = 0;
		// tries counts only the calls made after the first 500,000.
		while (existing.size() < 500000)
		{
			existing.add(SSNGenerator.format(generator.generateSSN(""), '-'));
			tries++;
		}
		System.out.println(new StringBuilder("Tries:").append(tries).toString());

	}

}
