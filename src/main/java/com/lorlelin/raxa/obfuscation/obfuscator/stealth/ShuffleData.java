/*
 * Replaces values with entries seeded from the file named by the SEEDFILE attribute. The
 * constructor loads the file through seedValues before any value is generated. Each generated
 * value is the result of swapSeed, given the entry's hash and original value. Post-formatting is
 * reported as unsupported.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.XMLHelper;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class ShuffleData extends StealthDataProvider
{
	// TODO Need to make run fast

	private static final long serialVersionUID = -6547600156955699255L;
	final static char KEEP = '-';
	final static char REPEAT = '?';
	final static char CTRL_START = '<';
	final static char CTRL_READ_LEFT = 'l';
	final static char CTRL_READ_RIGHT = 'r';
	final static char CTRL_END = '>';
	final static char BLOCK_START_MARKER = '{';
	final static char BLOCK_END_MARKER = '}';
	final static char ESCAPE = '\\';
	final static char GEN_START = '[';
	final static char GEN_END = ']';

	ArrayList results = new ArrayList();
	boolean readLeft = true;

	public ShuffleData(String pID, Element pXMLConfig, boolean pReset, String[] pDBConnection) throws Exception
	{
		super(pID, pXMLConfig, pReset, pDBConnection);

		// Retrieve the required properties from the configuration file.
		String seedFile = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "SEEDFILE", null);
		// Construction fails without SEEDFILE, and the message includes the provider ID.
		if (seedFile == null)
		{
			throw new Exception(new StringBuilder("Seed file required, for ID = ").append(mID).toString());
		}

		seedValues(seedFile);

	}

	public ShuffleData(String pID, Element pXMLConfig) throws Exception
	{
		// The two-argument form passes no reset flag and a null database connection.
		this(pID, pXMLConfig, false, null);
	}

	/**
	 * Swaps in a seeded value chosen by the hash of the entry.
	 */
	@Override
	protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception
	{
		return swapSeed(entry.hash(), entry.original());
	}

	@Override
	public boolean postFormatSupported()
	{
		return false;
	}
}
