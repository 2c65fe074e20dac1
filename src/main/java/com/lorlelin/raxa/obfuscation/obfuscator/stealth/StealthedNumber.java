/*
 * Replaces each digit of the entry's in() text with a random digit from a per-instance Random
 * seeded by nanoTime, keeping every other character. The result is converted back to the
 * configured returned class through AutoClassCaster, with no formatter.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.AutoClassCaster;

import java.io.StringReader;
import java.util.Random;

import org.w3c.dom.Element;

public class StealthedNumber extends StealthDataProvider
{
	private static final long serialVersionUID = 2650813831665003341L;

	public StealthedNumber(String pID, Element pXMLConfig) throws Exception
	{
		super(pID, pXMLConfig);
	}

	private Random rnd = new Random(System.nanoTime());

	/**
	 * Replaces every digit with a random one and keeps all other characters.
	 */
	@Override
	protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception
	{
		StringReader in = new StringReader(entry.in().toString());
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1)
		{
			// 47 and 58 bound the codes of '0'..'9'; for example, "12-34" keeps its '-' while all
			// four digits are replaced.
			if (c > 47 && c < 58)
			{
				sb.append(rnd.nextInt(10));
			}
			else
			{
				sb.append((char) c);
			}
		}
		return AutoClassCaster.toObject(sb.toString(), getReturnedClass(), null);
	}

	@Override
	public boolean postFormatSupported()
	{
		return false;
	}
}
