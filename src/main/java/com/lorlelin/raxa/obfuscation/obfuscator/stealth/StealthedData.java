/*
 * Compiles the FORMAT pattern once into an ordered list of ReadablePart objects: fixed characters,
 * repeat characters, and blocks holding CharGenerators. For each entry, the original value is
 * formatted through READFORMAT if set, reversed if the pattern reads right to left, and then
 * streamed through those parts. The result is converted back to the configured class. The compiled
 * list is cached in a temp file keyed by class, ID and serialVersionUID. The constructor reuses
 * the cache when its stored pattern matches, and close writes it back. A result equal to the
 * original is regenerated, at most 20 times in a row.
 */
package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.KOSPException;
import com.lorlelin.raxa.common.util.AutoClassCaster;
import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.generator.Block;
import com.lorlelin.raxa.obfuscation.generator.CharGenerator;
import com.lorlelin.raxa.obfuscation.generator.FixedChar;
import com.lorlelin.raxa.obfuscation.generator.ReadablePart;
import com.lorlelin.raxa.obfuscation.generator.RepeatChar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;

public class StealthedData extends StealthDataProvider
{

	// EXAMPLE <-l-{-\-\\}?b?d?asdf\{hello\}?sdf?sdf[[:digit:]]>
	private static final long serialVersionUID = -5046663325039863858L;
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
	private String pattern;
	private String readFormat;
	/**
	 * Created on the first entry from that entry's runtime type, then reused for every later
	 * entry.
	 */
	private Format readFormatter = null;
	/**
	 * Counts consecutive regenerations for the current entry.
	 */
	private int depth = 0;
	int dots = 0;
	/**
	 * Stays true only while every checked pattern character is a digit. A '.' is itself outside
	 * '0'..'9', so it clears the flag as well as being counted.
	 */
	boolean mNumericOnlyCapable = true;
	/**
	 * One buffer is reused for every reversal on this instance.
	 */
	private StringBuilder mReusableSB = new StringBuilder();

	/**
	 * Compiled parts in pattern order; generation casts each item to ReadablePart.
	 */
	ArrayList results = new ArrayList();
	/**
	 * Set by an 'l' or 'r' in the leading control block; false makes generation reverse the input
	 * first.
	 */
	boolean readLeft = true;

	public StealthedData(String pID, Element pXMLConfig) throws Exception
	{
		this(pID, pXMLConfig, false, null);
	}

	public StealthedData(String pID, Element pXMLConfig, boolean pReset, String[] pDBConnection) throws Exception
	{
		super(pID, pXMLConfig, pReset, pDBConnection);

		// Retrieve the required properties from the configuration file.
		pattern = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "FORMAT", null);

		// Retrieve the optional properties from the configuration file.
		readFormat = XMLHelper.getAttributeAsString(pXMLConfig.getAttributes(), "READFORMAT", null);

		// FORMAT is mandatory; READFORMAT may be absent.
		if (pattern == null)
		{
			throw new Exception(new StringBuilder("Pattern attribute missing from obfuscation settings, for ID = ").append(mID).toString());
		}

		boolean loadedPrevious = false;
		// try to reuse the compiled pattern stored by a previous run
		try
		{
			ObjectInputStream in = openCompiledPattern(tempFile());
			ArrayList storedResults;
			String storedPattern;
			boolean storedReadLeft;
			try
			{
				storedResults = (ArrayList) in.readObject();
				storedPattern = (String) in.readObject();
				storedReadLeft = in.readBoolean();
			}
			finally
			{
				in.close();
			}
			// A cache whose pattern differs from the current FORMAT is ignored, so editing the
			// pattern forces a recompile.
			if (storedResults != null && storedPattern != null && storedPattern.equals(pattern))
			{
				this.results = storedResults;
				this.readLeft = storedReadLeft;
				loadedPrevious = true;
			}
		}
		catch (Exception ex)
		{
		}

		// Any failure while reading the cache, such as a missing file, a rejected class or a bad
		// cast, is swallowed and ends here in a fresh compile.
		if (!loadedPrevious)
		{
			compile(pattern);
		}

	}

	private static ObjectInputStream openCompiledPattern(String path) throws IOException
	{
		// Class resolution is limited to the compiled parts' own types and a few JDK types;
		// anything else throws InvalidClassException.
		return new ObjectInputStream(new FileInputStream(path))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				// Strips array markers and the "L...;" wrapper so the element type is what gets
				// checked. For example, "[I" reduces to "I", and single-letter names like it are
				// accepted as primitive codes.
				while (name.startsWith("["))
				{
					name = name.substring(1);
				}
				if (name.startsWith("L") && name.endsWith(";"))
				{
					name = name.substring(1, name.length() - 1);
				}
				boolean allowed = name.length() == 1
						|| name.equals("java.util.ArrayList")
						|| name.equals("java.lang.String")
						|| name.equals("java.lang.Boolean")
						|| name.equals("java.lang.Character")
						|| name.equals("java.lang.Integer")
						|| name.equals("java.lang.Long")
						|| name.equals("java.lang.Number")
						|| name.equals("java.lang.Enum")
						|| name.startsWith("com.lorlelin.raxa.obfuscation.generator.");
				if (!allowed)
				{
					throw new InvalidClassException(desc.getName(), "Unexpected class in compiled pattern file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	@Override
	public void close() throws Exception
	{
		super.close();
		// Writes the list, the pattern and readLeft in the order the constructor reads them back.
		// super.close runs first, so if it fails nothing is written.
		ObjectOutput out = new ObjectOutputStream(new FileOutputStream(tempFile()));
		out.writeObject(this.results);
		out.writeObject(this.pattern);
		out.writeBoolean(this.readLeft);
		out.close();
	}

	private void compile(String pPattern) throws Exception
	{
		boolean inBlock = false;
		boolean inGen = false;
		int genStart = -1;
		int genEnd = -1;
		char c;
		Block currentBlock = null;

		for (int i = 0; i < pPattern.length(); i++)
		{
			c = pPattern.charAt(i);
			// A control block is recognised only at index 0. The scan starts on the '<' itself,
			// ignores everything except 'l' and 'r', and stops at '>'. The outer loop's increment
			// then steps past the '>'. For example, "<r>12" sets readLeft to false and then adds
			// FixedChar '1' and '2'.
			if (i == 0 && c == CTRL_START)
			{
				// process control block
				// TODO Test on all
				for (; i < pPattern.length(); i++)
				{
					c = pPattern.charAt(i);
					switch (c)
					{
					case CTRL_READ_LEFT:
						this.readLeft = true;
						break;
					case CTRL_READ_RIGHT:
						this.readLeft = false;
						break;
					}
					if (c == CTRL_END)
					{
						break;
					}
				}
				// Running off the end without finding '>' leaves i equal to the length, which is
				// reported as an unterminated control block.
				if (i == pPattern.length())
				{
					throw new Exception("Control block has no end");
				}
			}
			else
			{
				switch (c)
				{
				case KEEP:
					if (!inBlock)
					{
						results.add(new FixedChar(pPattern.charAt(i)));
						numericCheck(pPattern.charAt(i));
					}
					break;
				// Consumes the next character as a RepeatChar. A '?' at the very end of the
				// pattern adds nothing, and a '?' inside a block throws.
				case REPEAT:
					i++;
					if (i < pPattern.length())
					{
						if (!inBlock)
						{
							char repCh = pPattern.charAt(i);
							results.add(new RepeatChar(repCh));
							numericCheck(repCh);
						}
						else
						{
							throw new Exception("Cannot have repeat without a stop character");
						}
					}
					break;
				// '[' is valid only inside an open block, and only when no generator is already
				// open; it records where the generator text begins.
				case GEN_START:

					// TODO make sure matches with end
					if (inGen)
					{
						throw new Exception("Cannot have a start generation tag without a ending the previous generation tag");
					}
					if (!inGen)
					{
						if (!inBlock)
						{
							throw new Exception("Cannot have a generation tag outside a generation block");
						}
						inGen = true;
						genStart = i;
					}
					break;
				case BLOCK_START_MARKER:
					if (inBlock)
					{
						throw new Exception("Cannot have a start block tag without a ending the previos block tag");
					}
					if (!inBlock)
					{
						inBlock = true;
						// The block is added to results immediately; its generators attach to it
						// later as their ']' characters are reached.
						currentBlock = new Block();
						results.add(currentBlock);
					}
					break;
				case GEN_END:
					if (!inGen)
					{
						throw new Exception("Cannot have a generation tag without a start generation tag");
					}
					genEnd = i;
					// TODO check between start and end if in a valid generator
					// syntax
					String pat = pPattern.substring(genStart + 1, genEnd);

					// the generator attaches itself to the current block
					new CharGenerator(currentBlock, pat);
					for (int q = 0; q < pat.length(); q++)
					{
						numericCheck(pat.charAt(q));
					}

					inGen = false;
					break;
				case BLOCK_END_MARKER:
					if (!inBlock)
					{
						throw new Exception("Cannot have a block tag without a start block tag");
					}
					// A block or generator still open at the end of the pattern raises no error.
					currentBlock = null;
					inBlock = false;
					break;
				// The next character is added literally, with the extra true flag, and only
				// outside a block. A trailing backslash adds nothing.
				case ESCAPE:
					i++;
					if (i < pPattern.length())
					{
						if (!inBlock)
						{
							numericCheck(pPattern.charAt(i));
							results.add(new FixedChar(pPattern.charAt(i), true));
						}
						else
						{
							throw new Exception("Cannot have non generator inside block");
						}
					}
					break;

				// Inside a block, plain characters between generators are skipped; outside a
				// block, each one becomes a literal FixedChar.
				default:
					if (inBlock)
					{
						// TODO HandleOnly Read Pass
					}
					else
					{
						results.add(new FixedChar(c));
						numericCheck(c);
					}
				}
			}
		}
	}

	/**
	 * Generates a value from the compiled pattern, retrying while it equals the
	 * original value.
	 */
	@Override
	protected Object generateNextStealthedValue(ObfuscationElement entry) throws Exception
	{
		Object pObject = entry.original();
		// Only Date, Number and String values get a formatter. For any other type readFormatter
		// stays null, and the raw value is used.
		if (readFormat != null && readFormatter == null)
		{

			// TODO Need to prepare a Formatter Cache for all formatters

			if (pObject instanceof Date)
			{
				readFormatter = new SimpleDateFormat(readFormat);

			}
			else if (pObject instanceof Number)
			{
				readFormatter = new DecimalFormat(readFormat);
			}
			else if (pObject instanceof String)
			{
				readFormatter = new StringFormat(readFormat);
			}
		}

		// Dates have no default text form here, so READFORMAT is required for them.
		if (readFormatter == null && pObject instanceof Date)
		{
			throw new KOSPException("READFORMAT attribute needs to be set for the date");
		}
		if (readFormatter != null)
		{
			// TODO This could be very slow, so see way to farm it out.
			pObject = readFormatter.format(pObject);
		}

		// Reversal happens after formatting, so "1234" is read as "4321".
		if (!this.readLeft)
		{
			mReusableSB.setLength(0);
			mReusableSB.append(pObject);
			pObject = mReusableSB.reverse().toString();
		}

		StringReader in = new StringReader(pObject.toString());

		StringBuilder sb = new StringBuilder();
		ReadablePart p;
		// Each part reads what it needs from the shared reader and appends its output, so the
		// order of parts decides which input characters each one consumes.
		for (int i = 0; i < results.size(); i++)
		{
			p = (ReadablePart) results.get(i);
			p.generateNextValue(sb, in);
		}

		pObject = AutoClassCaster.toObject(sb.toString(), getReturnedClass(), this.readFormatter);

		// TODO we should have this option for say phone numbers or ssn's
		if (entry.original().equals(pObject))
		{
			depth++;
			if (depth == 20)
			{
				depth = 0;
				throw new KOSPException("Problem getting non-duplicate obfuscation, 20 attempts made");
			}
			return generateNextStealthedValue(entry);
		}
		else
		{
			if (depth > 0)
			{
				// The reset on success makes the 20-attempt limit apply to each entry separately.
				depth = 0;
			}
		}

		return pObject;
	}

	private final void numericCheck(char c)
	{
		if (c < '0' || c > '9' || dots >= 2)
		{
			mNumericOnlyCapable = false;
		}
		if (c == '.')
		{
			dots++;
		}
	}

	@Override
	public boolean postFormatSupported()
	{
		return false;
	}

	protected final String tempFile()
	{
		String res = System.getProperty("java.io.tmpdir");

		// The file sits in java.io.tmpdir and is named from the runtime class name, the ID and
		// serialVersionUID, so subclasses and different IDs use separate caches.
		return new File(String.valueOf(res), new StringBuilder(this.getClass().getName()).append(getID()).append(serialVersionUID).toString()).getPath();
	}
}
