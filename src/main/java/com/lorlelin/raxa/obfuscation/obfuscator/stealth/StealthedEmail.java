/*
 * Scrambles the part before '@' in the entry's in() string, keeping its first character and the
 * text after '@'. Scrambling maps each character code to a letter in a static 255-slot pool that
 * all instances share. The pool is reshuffled on the first call and then on every tenth call.
 * Values that do not split into exactly two parts are returned unchanged. The constructor rejects
 * any returned class other than String.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class StealthedEmail extends StealthDataProvider
{

	private static final long serialVersionUID = -6547600156955699255L;

	public StealthedEmail(String pID, Element pXMLConfig) throws Exception
	{
		super(pID, pXMLConfig);
		// An identity check on the Class object; no other returned class is accepted.
		if (getReturnedClass() != String.class)
		{
			throw new Exception("CLASS attribute not required for StealthEmail, as it must always be java.lang.String");
		}
	}

	ArrayList results = new ArrayList();
	boolean readLeft = true;

	@Override
	protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception
	{
		String[] res = ((String) entry.in()).split("@");

		// "a@b@c" gives three parts and stays unchanged. "a@" gives one part because split drops
		// the trailing empty string, so it stays unchanged too.
		if (res.length == 2)
		{
			char[] ch = res[0].toCharArray();
			shuffleAndDestroy(ch);
			res[0] = new String(ch);
			return new StringBuilder(res[0]).append("@").append(res[1]).toString();
		}
		return entry.in();

	}

	/**
	 * Filled by repeating a-z then A-Z until 255 slots are used: four full cycles make 208 slots,
	 * a-z brings that to 234, and A through U fill the last 21. Until the next reshuffle, equal
	 * characters map to the same letter.
	 */
	static char[] charPool = null;
	static int reshuffleCounter = 0;

	/**
	 * Replaces every character but the first with a letter from a shuffled pool,
	 * looked up by its character code; the pool is reshuffled every tenth call.
	 * 
	 * @param A
	 *            the characters to scramble in place
	 */
	static void shuffleAndDestroy(char[] A)
	{
		if (charPool == null)
		{
			charPool = new char[255];
			int x = 0;
			while (x < 255)
			{
				for (char i = 'a'; i <= 'z'; i++)
				{
					if (x < 255)
					{
						charPool[x++] = i;
					}
				}
				for (char i = 'A'; i <= 'Z'; i++)
				{
					if (x < 255)
					{
						charPool[x++] = i;
					}
				}
			}
		}

		// Counter values 0, 10, 20 and so on trigger a reshuffle, so each pool order is used for
		// ten calls.
		if (reshuffleCounter % 10 == 0)
		{
			shuffle(charPool);
		}
		reshuffleCounter++;

		// The loop stops at index 1, so the first character is kept. A character code of 255 or
		// more is out of the pool's range and throws ArrayIndexOutOfBoundsException.
		for (int lastPlace = A.length - 1; lastPlace > 0; lastPlace--)
		{
			A[lastPlace] = charPool[(int) A[lastPlace]];
		}
	}

	static void shuffle(char[] A)
	{
		for (int lastPlace = A.length - 1; lastPlace > 0; lastPlace--)

		{

			// Picks an index from 0 through lastPlace inclusive, swapping each slot with one at or
			// before it.
			int randLoc = (int) (Math.random() * (lastPlace + 1));
			char temp = A[randLoc];

			A[randLoc] = A[lastPlace];
			A[lastPlace] = temp;

		}
	}

	@Override
	public boolean postFormatSupported()
	{
		return false;
	}
}
