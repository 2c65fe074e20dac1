package com.lorlelin.raxa.obfuscation.obfuscator.stealth;

import com.lorlelin.raxa.common.util.StringUtil;
import com.lorlelin.raxa.common.util.XMLHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SSNGenerator
{
	/**
	 * Maps an area to its high group; both sides are stored as Integer strings without leading
	 * zeros.
	 */
	private Map<String, String> highGroups;
	/**
	 * Maps a trimmed state id to the areas that belong to it.
	 */
	private Map<String, String[]> stateGroups;
	/**
	 * Ordered list of groups; a position in this list is what separates the issued and non-issued
	 * ranges.
	 */
	private String[] possibleGroups;
	/**
	 * Reverse lookup from a group string to its position in possibleGroups.
	 */
	private Map<String, Integer> possibleGroupsIdx;

	/**
	 * Static, yet reassigned by every instance's loadResources, because highGroups is always null
	 * on a new instance.
	 */
	private static String[] states;

	// this static array holds 9999 unique values for the last four numbers
	// in the SSN so to avoid collisions
	private static Integer[] randomBlock;
	/**
	 * -1 means no block has been built yet; generateRandomBlocks sets it to 0 after each shuffle.
	 */
	private static int randomBlockPos = -1;
	/**
	 * A fixed seed makes the sequence of shuffles and picks repeat from run to run when the calls
	 * come in the same order.
	 */
	private static Random rnd = new Random(0);
	private boolean issued;
	private boolean nonIssued;

	/**
	 * Resources load before the flags are checked, so a rejected flag pair still costs one XML
	 * read.
	 */
	public SSNGenerator(boolean issued, boolean currentAndFutureReleases) throws Exception
	{
		loadResources();
		this.issued = issued;
		this.nonIssued = currentAndFutureReleases;
		if (!this.issued && !this.nonIssued)
		{
			throw new Exception("Either or both issued or non-issued must be true");
		}

	}

	/**
	 * Serials run from 0 to 9998. After 9999 calls, randomBlockPos equals 9999, so the next call
	 * reshuffles and returns the new randomBlock[0].
	 */
	static int nextFourDigit()
	{
		// the block is used up, so shuffle a new one
		if (randomBlockPos == 9999)
		{
			generateRandomBlocks();
		}

		return randomBlock[randomBlockPos++];
	}

	@SuppressWarnings(
	{ "unchecked" })
	private synchronized void loadResources() throws ParserConfigurationException, SAXException, IOException
	{
		if (highGroups == null)
		{
			// Builds the first block. On later instances it reshuffles the existing block, unless
			// the position is exactly 0.
			generateRandomBlocks();

			Document config = XMLHelper.readXMLFromStream(SSNGenerator.class.getResourceAsStream("/obfuscationSSNData.xml"));
			// High Groups
			Element hg = (Element) XMLHelper.findElementByName(config, "highgroups", null, null);
			// Turns tabs, newlines and double spaces into tabs and each '*' into a space, then
			// splits on tabs. Each token should then be an "area high" pair.
			String[] res = XMLHelper.getTextContent(hg).trim().replace(" \t", "\t").replace("*", " ").replace("\n", "\t").replace("  ", "\t").split("\t");
			// TODO tab, multiple spaces, comma or space seperated
			highGroups = new HashMap<String, String>();
			for (String str : res)
			{
				String[] tmp = str.trim().split(" ");
				// Tokens that do not split into exactly two space-separated parts are skipped.
				if (tmp.length == 2)
				{
					// Parsing through Integer drops leading zeros, for example "001" becomes "1".
					// This keeps keys consistent with the state and group lists, which are
					// normalised the same way.
					highGroups.put(new Integer(tmp[0].trim()).toString(), new Integer(tmp[1].trim()).toString());
				}
			}

			// States
			NodeList statesNL = config.getElementsByTagName("state");
			stateGroups = new HashMap<String, String[]>();
			for (int i = 0; i < statesNL.getLength(); i++)
			{
				String sc = XMLHelper.getAttributeAsString(statesNL.item(i).getAttributes(), "id", null);
				String[] strGroups = XMLHelper.getTextContent(statesNL.item(i)).split(",");
				for (int n = 0; n < strGroups.length; n++)
				{
					strGroups[n] = new Integer(strGroups[n].trim()).toString();
				}
				// generateSSN upper-cases its lookup key, so a state id must be upper case in the
				// XML to be found.
				stateGroups.put(sc.trim(), strGroups);
			}
			states = stateGroups.keySet().toArray(new String[0]);

			// possible groups
			Element groupsElement = (Element) XMLHelper.findElementByName(config, "groups", null, null);
			possibleGroups = XMLHelper.getTextContent(groupsElement).split(",");
			possibleGroupsIdx = new HashMap<String, Integer>();
			for (int n = 0; n < possibleGroups.length; n++)
			{
				possibleGroups[n] = new Integer(possibleGroups[n].trim()).toString();
				possibleGroupsIdx.put(possibleGroups[n], n);
			}
		}
	}

	private static void generateRandomBlocks()
	{
		// Locks on the static Random, so the check, fill and shuffle all happen under one shared
		// lock.
		synchronized (rnd)
		{
			// A position of 0 means the block was just shuffled and nothing has been drawn from
			// it, so it is not shuffled again.
			if (randomBlockPos == 0)
			{
				// are on next block so return
				return;
			}
			if (randomBlock == null)
			{
				randomBlock = new Integer[9999];
				for (int i = 0; i < randomBlock.length; i++)
				{
					randomBlock[i] = i;
				}
			}
			// Arrays.asList is backed by randomBlock, so shuffling the list shuffles the array in
			// place.
			Collections.shuffle(Arrays.asList(randomBlock), rnd);
			randomBlockPos = 0;
		}
	}

	/**
	 * Parsing drops leading zeros; format pads them back on.
	 */
	public Integer[] generateSSNAsInteger(String state)
	{
		String[] res = generateSSN(state);
		return new Integer[]
		{ Integer.parseInt(res[0]), Integer.parseInt(res[1]), Integer.parseInt(res[2]) };
	}

	public String[] generateSSN(String state)
	{
		String[] stateGroup = stateGroups.get(state.toUpperCase());
		if (stateGroup == null)
		{
			// state not found so use random
			stateGroup = stateGroups.get(states[rnd.nextInt(states.length)]);
		}
		String area = null;
		String group = null;
		// When the chosen range is empty, group stays null and a new area is drawn from the same
		// state.
		while (area == null || group == null)
		{
			area = stateGroup[rnd.nextInt(stateGroup.length)];

			int range;
			int offSet = 0;

			if (issued && nonIssued)
			{
				range = possibleGroups.length;
			}
			else if (issued)
			{
				// Issued-only picks a group index below the high group's index. For example, with
				// the high group at index 10, indexes 0 through 9 are possible. An area with no
				// high-group entry leads to a null lookup, and unboxing it throws
				// NullPointerException.
				range = possibleGroupsIdx.get(highGroups.get(area));
			}
			else
			{
				// Non-issued picks from the high group's own index through the end of the list.
				// For example, with 99 groups and the high group at index 10, indexes 10 through
				// 98 are possible.
				offSet = possibleGroupsIdx.get(highGroups.get(area));
				range = possibleGroups.length - offSet;
			}

			if (range > 0)
			{
				group = possibleGroups[offSet + rnd.nextInt(range)];
			}
			else
			{
				group = null;
			}
		}

		// The serial does not depend on area or group.
		Integer lastfour = nextFourDigit();

		return new String[]
		{ area, group, Integer.toString(lastfour) };
	}

	/**
	 * A null separator accepts any string; otherwise only a split into exactly three parts is
	 * checked, and sep is treated as a regular expression.
	 */
	boolean validate(String ssn, String sep)
	{
		if (sep == null)
		{
			return true;
		}
		else
		{
			String[] comps = ssn.split(sep);
			if (comps.length != 3)
			{
				return false;
			}
			// TODO check group and num groups
		}
		return true;
	}

	public String[] getStates()
	{
		// Returns the shared static array itself.
		return states;
	}

	/**
	 * Each part goes through StringUtil.lPad with '0' and widths 3, 2 and 4, with c placed between
	 * the parts when it is non-null.
	 */
	public static String format(Object[] ssn, Character c)
	{
		StringBuilder sb = new StringBuilder(9 + (c == null ? 0 : 3));
		sb.append(StringUtil.lPad(ssn[0].toString(), '0', 3));
		if (c != null)
		{
			sb.append(c);
		}
		sb.append(StringUtil.lPad(ssn[1].toString(), '0', 2));
		if (c != null)
		{
			sb.append(c);
		}
		sb.append(StringUtil.lPad(ssn[2].toString(), '0', 4));
		return sb.toString();
	}
}
