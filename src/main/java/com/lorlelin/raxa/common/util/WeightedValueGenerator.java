/*
 * Replaces names with other names from a weighted pool, keeping each hash code tied to one
 * replacement. The constructor sums a count per name in each partition from a weight file. It then
 * groups each partition's names into bands of similar count and reads an association file that
 * links names found on the same line. The first time a hash code is seen, getAssociatedName picks
 * from the input name's band by that hash code and caches the result. Later calls with that hash
 * code choose, among the cached value's associated names, the one whose count best matches the new
 * name.
 */
package com.lorlelin.raxa.common.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class WeightedValueGenerator implements ValueGenerator
{

	private static final Logger	logger	= LoggingService.getLogger(WeightedValueGenerator.class);

	/**
	 * Holds a name's summed count as listName and the names associated with it; items start as
	 * strings and become sorted ScoredItems on the first getItems call.
	 */
	private class NamedList implements Comparable
	{
		List			items		= new ArrayList();

		boolean			itemsScored	= false;

		Comparable		listName;

		NamedList(Comparable listName)

		{
			this.listName = listName;
		}

		public int compareTo(Object other)
		{
			return listName.compareTo(other);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			return listName + " - " + items.toString();
		}

		@SuppressWarnings("unchecked")
		public Object getItems(Integer score, HashMap scoreMap)
		{
			// On the first call each associated name gets its count from scoreMap, or 1 if
			// scoreMap lacks it, and the list is sorted by ascending count; later calls reuse this
			// sorted list.
			if (itemsScored == false)
			{
				ArrayList tmp = new ArrayList();

				for (Iterator i = items.iterator(); i.hasNext();)
				{
					Object o = i.next();
					NamedList nl = (NamedList) scoreMap.get(o);

					Integer tmpI = 1;
					if (nl != null) tmpI = (Integer) nl.listName;

					tmp.add(new ScoredItem((String) o, tmpI));

				}

				itemsScored = true;
				Collections.sort(tmp);
				items.clear();
				items.addAll(tmp);
			}

			logger.fine(items.toString());
			// Picks the item whose count equals score, or else the highest count below it; e.g.
			// counts 2, 5, 9 with score 7 give the item with 5, and score 1 gives the item with 2.
			return ((ScoredItem) items.get(closest(items, new ScoredItem(null, score)))).item;
		}

	}

	private class Partition
	{
		/**
		 * Name to summed count while the weight file is read; balancePartitions replaces it with
		 * name to band index.
		 */
		HashMap	mNameToScoreMapping	= new HashMap();

		/**
		 * Band index to a shuffled array of that band's names.
		 */
		HashMap	mScoreToListMapping	= new HashMap();

		Object	name;

		/**
		 * Name to NamedList, only for names whose highest count across partitions lies in this
		 * partition.
		 */
		HashMap	scoreCheck			= new HashMap();

		Partition(Object partitionName)
		{
			name = partitionName;
		}

		public String toString()
		{
			return name.toString();
		}
	}

	/**
	 * Ordered by score alone, so items with equal scores keep no defined order between them.
	 */
	private class ScoredItem implements Comparable
	{

		ScoredItem(String item, Comparable score)
		{
			this.item = item;
			this.score = score;
		}

		String		item;

		Comparable	score;

		public int compareTo(Object other)
		{
			return score.compareTo(((ScoredItem) other).score);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			return item + ": " + score;
		}
	}

	// Binary search: index of the key, otherwise of the largest element below it (or 0)
	@SuppressWarnings("unchecked")
	private static int closest(List items, Comparable key)
	{
		int low = 0;
		int high = items.size() - 1;

		while (low <= high)
		{
			int mid = (low + high) >> 1;
			Comparable midVal = (Comparable) items.get(mid);
			int cmp = midVal.compareTo(key);

			if (cmp < 0)
			{
				low = mid + 1;
			}
			else if (cmp > 0)
			{
				high = mid - 1;
			}
			else
			{
				return mid; // key found
			}
		}
		return low == 0 ? 0 : low - 1; // key not found.
	}

	/**
	 * When true, fields with any character other than letters or whitespace are skipped in both
	 * input files.
	 */
	private boolean							mAlphasOnly				= true;

	private LRUCache						mAssociatedLookupLRU	= new LRUCache(500);

	/**
	 * Threshold balancePartitions uses to decide when enough names have been gathered to close a
	 * band.
	 */
	private int								mBandSize				= 50;

	/**
	 * Used for names with no entry in nameToPartition; set to the partition of the last line read.
	 */
	private Partition						mDefaultPartition		= null;

	private boolean							mEnableSoundex			= false;

	private boolean							mPartitionByFirstField	= false;

	/**
	 * Partition name to Partition while loading; the constructor inverts it at the end.
	 */
	private HashMap							mPartitions				= new HashMap();

	private boolean							mTrace					= false;

	@SuppressWarnings("unused")
	private ArrayList						mSoundexList;
	/**
	 * Each name to the partition where it has its highest count.
	 */
	private HashMap							nameToPartition			= new HashMap();

	/**
	 * @param pValueWeightFile: Helps distribute values in the same category.
	 * @param pValueAssociationFile: Helps associate different categories.
	 * @param pPartitionByFirstField: Partition based on the first field/column of the value weight file.
	 * @param pEnableSoundex
	 * @throws Exception
	 */
	public WeightedValueGenerator(String pValueWeightFile, String pValueAssociationFile, boolean pPartitionByFirstField, boolean pEnableSoundex)
			throws Exception
	{
		mPartitionByFirstField = pPartitionByFirstField;
		mEnableSoundex = pEnableSoundex;

		// Order matters: balancing needs the summed counts, and associations accept only names
		// that balancing placed in nameToPartition.
		aggregateByValueFromFile(pValueWeightFile);
		balancePartitions();
		loadValueAssociationsFromFile(pValueAssociationFile);

		HashMap hm = new HashMap();

		for (Object o : mPartitions.entrySet())
		{
			Object key = ((Map.Entry) o).getKey();
			Object value = ((Map.Entry) o).getValue();

			hm.put(value, key);

		}

		// From here on, keys are Partition objects and values are their names.
		mPartitions = hm;
	}

	/**
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void aggregateByValueFromFile(String pSeedFile) throws FileNotFoundException, IOException
	{

		Partition partition = null;

		FileInputStream fstream = new FileInputStream(pSeedFile);
		InputStreamReader is = new InputStreamReader(fstream);
		BufferedReader myInput = new BufferedReader(is);
		try
		{

		String thisLine;

		while ((thisLine = myInput.readLine()) != null)
		{
			// Upper-casing matches getAssociatedName, which upper-cases its input too, so lookups
			// ignore case.
			String[] nameList = thisLine.toUpperCase().split(",");

			if (mPartitionByFirstField == true)
			{

				partition = (Partition) mPartitions.get(nameList[0]);

				if (partition == null)
				{
					partition = new Partition(nameList[0]);
					mPartitions.put(nameList[0], partition);
				}
			}
			else if (partition == null)
			{
				// Without partitioning, every line shares one partition named N/A.
				partition = new Partition("N/A");
				mPartitions.put("N/A", partition);
			}

			// With partitioning, field 0 is the partition key and is not counted as a name.
			for (int i = (mPartitionByFirstField) ? 1 : 0; i < nameList.length; i++)
			{
				if (nameList[i].length() < 2) continue;

				if (this.mAlphasOnly == true && checkValid(nameList[i]) == false) continue;

				int occurence = 1;

				try
				{
					// The last field is the count for every name on its line, or 1 if it is not an
					// integer; e.g. SMITH,JONES,12 adds 12 to both, and 12 itself fails
					// checkValid.
					occurence = Integer.parseInt(nameList[nameList.length - 1]);
				}
				catch (Exception e)
				{

				}
				String name = nameList[i];

				Integer res = (Integer) partition.mNameToScoreMapping.get(name);

				if (res == null)
				{
					res = new Integer(occurence);
				}
				else
				{
					res += occurence;
				}
				partition.mNameToScoreMapping.put(name, res);

			}
		}

		mDefaultPartition = partition;
		}
		finally
		{
		fstream.close();
		is.close();
		myInput.close();
		}

	}

	@SuppressWarnings("unchecked")
	private void balancePartitions() throws Exception
	{

		HashMap dupResolve = new HashMap();

		int totalSize = 0;

		for (Object o : mPartitions.entrySet())
		{
			Partition p = (Partition) ((Map.Entry) o).getValue();

			if (p.mNameToScoreMapping.size() < 10)
			{
				logger.warning("Min partition size should be greater than 10. Check partition: " + ((Map.Entry) o).getKey());
			}

			TreeMap tMap = new TreeMap();

			for (Iterator id = p.mNameToScoreMapping.entrySet().iterator(); id.hasNext();)
			{
				Map.Entry entry = (Map.Entry) id.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				// totalSize counts names still to be banded; the band loop below brings it back to
				// zero for each partition.
				totalSize++;

				// Names are grouped by count in a TreeMap so bands are built in ascending count
				// order.
				ArrayList nl = (ArrayList) tMap.get(value);

				Integer prevValue = (Integer) dupResolve.get(key);

				// Only a strictly greater count moves a name, so on a tie the first partition seen
				// keeps it.
				if (prevValue == null || ((Integer) value).intValue() > prevValue.intValue())
				{
					nameToPartition.put(key, p);
					dupResolve.put(key, value);

					p.scoreCheck.put(key, new NamedList((Integer) value));
				}

				if (nl != null)
				{
					nl.add(key);
				}
				else
				{
					nl = new ArrayList();
					nl.add(key);
					tMap.put(value, nl);
				}
			}

			p.mNameToScoreMapping.clear();

			int band = 0;

			ArrayList al = new ArrayList();

			for (Iterator id = tMap.entrySet().iterator(); id.hasNext();)
			{
				ArrayList value = (ArrayList) ((Map.Entry) id.next()).getValue();

				totalSize -= value.size();

				al.addAll(value);

				// A band closes once it holds more than mBandSize names and more than mBandSize
				// remain, otherwise the tail joins the last band; e.g. 120 names with distinct
				// counts give band 0 with 51 names and band 1 with 69.
				if ((al.size() > mBandSize && totalSize > mBandSize) || totalSize == 0)
				{
					for (Object item : al)
					{
						p.mNameToScoreMapping.put(item, band);
					}

					// Shuffling after band indices are recorded changes only which name a hash
					// code lands on, not band membership.
					Collections.shuffle(al);

					p.mScoreToListMapping.put(band++, (Object) al.toArray());
					al = new ArrayList();
				}

			}
		}

	}

	/**
	 * True only if every character is a letter or whitespace; callers drop fields shorter than 2
	 * first.
	 */
	private boolean checkValid(String value)
	{
		for (int i = value.length() - 1; i > -1; i--)
		{
			char c = value.charAt(i);

			if (Character.isLetter(c) == false && Character.isWhitespace(c) == false) return false;
		}

		return true;

	}

	// Returns a replacement value for the given name, stable per hash code
	public String getAssociatedName(int hashCode, String name)
	{

		name = name.toUpperCase();

		// A hit means this hash code already has a replacement, so the new name is resolved
		// against that earlier value instead of by band.
		String initialValue = (String) mAssociatedLookupLRU.get(hashCode);

		if (initialValue != null)
		{
			Partition p = (Partition) nameToPartition.get(initialValue);

			if (p == null) p = mDefaultPartition;

			Integer score = null;

			NamedList associatedValues = (NamedList) p.scoreCheck.get(name);

			if (associatedValues != null)
				score = (Integer) associatedValues.listName;
			else
				// unknown names get the lowest score
				score = 1;

			// The earlier value's associated names, which include itself if it appeared in the
			// association file.
			associatedValues = (NamedList) p.scoreCheck.get(initialValue);

			// With no associations the earlier value is returned unchanged.
			if (associatedValues.items.size() == 0) return initialValue;

			logger.info(name + ": " + score);
			return (String) associatedValues.getItems(score, p.scoreCheck);
		}

		Partition p = (Partition) nameToPartition.get(name);

		if (p == null) p = mDefaultPartition;

		Integer res = (Integer) p.mNameToScoreMapping.get(name);

		if (res == null)
		{
			// Unknown names fall into band 0, the band with the lowest counts.
			res = 0;
		}

		Object[] al = (Object[]) p.mScoreToListMapping.get(res);

		// Widening to long before Math.abs keeps Integer.MIN_VALUE positive, so the modulo is
		// never negative; e.g. hashCode -7 with 5 names picks index 2.
		long hc = Math.abs((long) hashCode);

		Object newValue = al[(int) (hc % al.length)];

		// Stepping one slot, wrapping at the band's end, avoids returning the input name itself.
		if (newValue.equals(name) == true)
		{
			hc++;
			newValue = al[(int) (hc % al.length)];
		}

		// Caching by hash code sends later calls with the same hash code down the association path
		// above.
		mAssociatedLookupLRU.put(hashCode, newValue);
		return (String) newValue;

	}

	/**
	 * @param pSeedFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void loadValueAssociationsFromFile(String pSeedFile) throws FileNotFoundException, IOException
	{
		FileInputStream fstream = new FileInputStream(pSeedFile);
		InputStreamReader is = new InputStreamReader(fstream);
		BufferedReader myInput = new BufferedReader(is);
		try
		{

		String thisLine;

		HashSet dedupe = new HashSet();

		while ((thisLine = myInput.readLine()) != null)
		{
			String[] nameList = thisLine.toUpperCase().split(",");

			ArrayList values = new ArrayList();

			for (int i = 0; i < nameList.length; i++)
			{
				String name = nameList[i];
				if (name.length() < 2) continue;

				if (this.mAlphasOnly == true && checkValid(name) == false) continue;

				// Only names that balancePartitions placed in a partition are kept.
				if (nameToPartition.containsKey(name) == false) continue;

				values.add(name);

			}

			// Each kept name gets every kept name on the line, itself included, added to its
			// association list; the HashSet drops duplicates but not order-preservingly.
			for (Object o : values)
			{
				Partition p = (Partition) nameToPartition.get(o);

				NamedList nl = (NamedList) p.scoreCheck.get(o);

				if (nl == null) continue;

				dedupe.clear();

				dedupe.addAll(nl.items);
				dedupe.addAll(values);

				nl.items.clear();
				nl.items.addAll(dedupe);
			}
		}
		}
		finally
		{
		fstream.close();
		is.close();
		myInput.close();
		}
	}

}
