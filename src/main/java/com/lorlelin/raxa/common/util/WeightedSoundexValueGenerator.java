/*
 * Replaces an input name with a name from a seed file whose occurrence count falls in the same
 * band. The constructor loads names and counts per partition, then balances them. Balancing sorts
 * each partition's names by ascending count and cuts them into bands. Each name's count becomes
 * its band number, and each band's names become an array, shuffled or grouped by soundex code.
 * `getAssociatedName` finds the input's partition and band, then uses the hash code to pick an
 * entry from that band.
 */
package com.lorlelin.raxa.common.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.logging.Logger;

public class WeightedSoundexValueGenerator implements ValueGenerator {
	private static final  Logger logger = LoggingService.getLogger(WeightedSoundexValueGenerator.class); 
	
	/**
	 * `compareTo` compares `listName` with the argument's `toString()`, so `closest` can compare a
	 * list directly against a String code.
	 */
	class NamedList implements Comparable
	{
		ArrayList items = new ArrayList();
		String listName;
	
		NamedList(String pName)
		{
			listName = pName;
		}
	
		public int compareTo(Object pO) {
			return listName.compareTo(pO.toString());
		}
	
		public String toString()
		{
			return listName + " - " + items.toString();
		}
	}
	
	/**
	 * `mNameToScoreMapping` holds counts after loading and band numbers after balancing.
	 */
	class Partition
	{
		Object name;
		Partition(Object pName)
		{
			name = pName;
		}
		// allows for unique names within a partition.
		HashMap mNameToScoreMapping = new HashMap();
	
		// allows for rotating the association between name values
		HashMap mScoreToListMapping = new HashMap();
	
		public String toString()
		{
			return name.toString();
		}
	
	};
	
	
	class SoundexCmp implements Comparator
	{
		public int compare(Object pO1, Object pO2) {
			return soundex(pO1.toString()).compareTo(pO2.toString());
		}
	}
	
	/**
	 * Indexed by `c - 'A'` for uppercase letters; entries of '0' are not appended by `soundex`.
	 */
	static final char[] MAP =
		/* ABCDEFGHI JKLMNOPQR STUVWXYZ */
		"01230120022455012623010202".toCharArray();
	
	/**
	 * Binary search over `NamedList`s sorted by `listName`. Without an exact hit, it steps back to
	 * the slot before the insertion point and keeps it if the first letters agree, otherwise takes
	 * the next slot. Example: codes [A100,B200,C300], key "B250" ends with low=2, steps back to 1,
	 * and 'B' matches, so 1 is returned.
	 */
	public static int closest(Object[] a, String key) {
		int low = 0;
		int high = a.length - 1;
	
		while (low <= high) {
			int mid = (low + high) >> 1;
			Comparable midVal = (Comparable) a[mid];
			int cmp = midVal.compareTo(key);
	
			if (cmp < 0)
				low = mid + 1;
			else if (cmp > 0)
				high = mid - 1;
			else
				return mid; // key found
		}
	
		low = (low==0?0:low - 1);
		if(((NamedList)a [low]).listName.regionMatches(0, key, 0, 1))
			return low;
		if(low < a.length-1)
			return low + 1;
		return low;
	}
	/**
	 * Stops at a comma or once 4 characters are built, and skips non-letters and a letter equal to
	 * the last letter kept. Only a letter at index 0 is kept as a letter; later letters go through
	 * `MAP`. Padding gives "A" → "A000", and a string with no letters gives null.
	 */
	public static String soundex(String s) {
		String t = s.toUpperCase();
		StringBuilder res = new StringBuilder();
		char c, prev = '?';
	
		for (int i = 0; i < t.length() && res.length() < 4 
						&& (c = t.charAt(i)) != ','; i++) {
	
			if (!(c < 'A' || c > 'Z') && c != prev) {
				prev = c;
	
				if (i == 0)
					res.append(c);
				else {
					char m = MAP[c - 'A'];
					if (m != '0')
						res.append(m);
				}
			}
		}
		if (res.length() == 0)
			return null;
		for (int i = res.length(); i < 4; i++)
			res.append('0');
		return res.toString();
	}
	private boolean mEnableSoundex = false;
	
	/**
	 * Distinct soundex codes across all partitions; built only when soundex is enabled.
	 */
	private ArrayList mSoundexList;
	public WeightedSoundexValueGenerator(String pSeedFile,boolean pPartitionByFirstField,boolean pEnableSoundex) throws Exception
	{
		this.partitionByFirstField = pPartitionByFirstField;
		this.mEnableSoundex = pEnableSoundex;
		aggregateByValueFromFile(pSeedFile);
		balancePartitions();
		HashMap hm = new HashMap();
		Iterator it = mPartitions.entrySet().iterator();
		while(it.hasNext())
		{
			Entry e = (Entry) it.next();
			Object key = e.getKey();
			Object value = e.getValue();
			// Inverts the map to Partition → key once balancing no longer needs lookups by key.
			hm.put(value, key);
		}
		mPartitions = hm;
	}
	// when set, the 0th field of each line names the partition
	private boolean partitionByFirstField=false;
	/**
	 * Each line is uppercased and split on commas. Fields shorter than 2 characters are skipped.
	 * With mAlphasOnly, fields holding anything but letters or whitespace are skipped. The last
	 * field gives the count, defaulting to 1, and repeats add up. Example: "SMITH,JONES,3" adds 3
	 * to each name. Without partitionByFirstField, all lines share one "N/A" partition.
	 */
	private void aggregateByValueFromFile(String pSeedFile) throws FileNotFoundException, IOException
	{
		Partition partition =null;
		FileInputStream fstream = new FileInputStream(pSeedFile);
		InputStreamReader is = new InputStreamReader(fstream);
		BufferedReader myInput = new BufferedReader(is);
		String thisLine;
		while ((thisLine = myInput.readLine()) != null)
		{
			String[] nameList = thisLine.toUpperCase().split(",");
			if(partitionByFirstField)
			{
				// Field 0 names the partition, even when shorter than 2 characters.
				partition = (Partition) mPartitions.get(nameList[0]);
				if(partition == null)
				{
					partition = new Partition(nameList[0]);
					mPartitions.put(nameList[0], partition);
				}
			}else
			if(partition==null)
			{
				partition = new Partition("N/A");
				mPartitions.put("N/A", partition);
			}

			for (int i = partitionByFirstField?1:0; i < nameList.length; i++) {
				if(nameList[i].length() < 2 )
				continue;
				if(!mAlphasOnly || checkValid(nameList[i] ))
				{
					// the last field holds the occurrence count, if numeric
					int occurence = 1;
	
					try
					{
						// A non-numeric last field leaves the count at 1. A numeric count field is
						// not added as a name, being too short or failing `checkValid`.
						occurence = Integer.parseInt(nameList[nameList.length-1] );
					}catch(Exception e)
					{
						
					}
						
					String name= nameList[i];
					
					Integer res = (Integer) partition.mNameToScoreMapping.get(name);
							if(res == null)
								res = new Integer(occurence);
							else
								res = res+occurence;
					partition.mNameToScoreMapping.put(name, res);
				}
			}
		}
	
		// The default becomes the partition of the last line read, or the single "N/A" one; an
		// empty file leaves it null.
		mDefaultPartition = partition;
		fstream.close();
		is.close();
		myInput.close();
	}
	
	// the core logic
	private void balancePartitions() throws Exception
	{
		HashSet sdxList = new HashSet();
		HashMap dupResolve = new HashMap();
		int totalSize=0;
		Iterator it;
		Partition p;
		
		it = mPartitions.entrySet().iterator();
		while(it.hasNext())
		{
			Entry e = (Entry) it.next();
			p = (Partition) e.getValue();
			// A partition with fewer than 10 distinct names aborts construction.
			if(p.mNameToScoreMapping.size() < 10 )
				throw new Exception("Min partition size, has to be greater than 10. Check partition: "+e.getKey());
			TreeMap tMap = new TreeMap();
			Iterator it2 = p.mNameToScoreMapping.entrySet().iterator();
			while(it2.hasNext())
			{
				Entry e2 = (Entry) it2.next();
				Object key = e2.getKey();
				Object value = e2.getValue();
				totalSize++;
				ArrayList nl = (ArrayList) tMap.get(value);
				Integer prevValue = (Integer)dupResolve.get(key);
				// A name present in several partitions is routed to the one with the strictly
				// higher count. On ties the first seen wins, which depends on HashMap order.
				if(prevValue==null || (Integer)value > prevValue )
				{
					// the partition with the highest score owns the name
					nameToPartition.put(key, p);
					dupResolve.put(key,value);
					scoreCheck.put(key,value);
					
				}
				if(nl!=null)
				{
					nl.add(key);
					continue;
				}
				
				nl = new ArrayList();
				nl.add(key);
				tMap.put(value, nl);
				
			}
			// Counts are replaced by band numbers below; names with equal counts always share a
			// band.
			p.mNameToScoreMapping.clear();
			int band = 0;
			ArrayList al = new ArrayList();
			it2 = tMap.entrySet().iterator();
			while(it2.hasNext())
			{
				Entry e2 = (Entry) it2.next();
				ArrayList value =(ArrayList) e2.getValue();
				
				totalSize-= value.size();
				al.addAll(value);
				
				// A band closes once it holds more than `bandSize` names and more than `bandSize`
				// remain, or when none remain. Example: four count groups of 30 with `bandSize` 50
				// give band 0 with 60 names and band 1 with 60.
				if((al.size() > bandSize && totalSize > bandSize) || totalSize ==0)
				{
					Iterator it3 = al.iterator();
					while(it3.hasNext())
						p.mNameToScoreMapping.put(it3.next(), band);
					if(mEnableSoundex)
					{
						// The TreeMap orders groups by code, giving `closest` the sorted array it
						// searches; null codes are grouped under "".
						TreeMap hm = new TreeMap();
						for(int i=0;i<al.size();i++)
						{
							String sdx = soundex(al.get(i).toString());
							if(sdx == null)
								sdx = "";
							NamedList res = (NamedList) hm.get(sdx);
							if(res == null )
							{
								res = new NamedList(sdx);
								hm.put(sdx, res);
							}
							sdxList.add(sdx);
							res.items.add(al.get(i));
						}
						al.clear();
						it3 = hm.entrySet().iterator();
						while(it3.hasNext())
						{
							Entry e3 = (Entry) it3.next();
							al.add(e3.getValue());
						}
						p.mScoreToListMapping.put(band ++, al.toArray());
					}else
					{
						// Shuffling makes the name-to-substitute pairing differ between
						// constructions.
						Collections.shuffle(al);
						
						p.mScoreToListMapping.put(band++,al.toArray());
					}
					
					al = new ArrayList();
					
				}
				
			}
			
		}
		if(mEnableSoundex)
		mSoundexList = new ArrayList(sdxList);
	}
	
	// true for valid
	private boolean checkValid(String s)
	{
		int i=0;
		i = s.length()-1;
		for(;i> -1;)
		{
			char c = s.charAt(i);
			if(!(Character.isLetter(c) || Character.isWhitespace(c) ))
			return false;
			i--;
		}
		return true;
	}
	
	/**
	 * Counts kept for trace output only.
	 */
	HashMap scoreCheck = new HashMap();
	 
	private HashMap nameToPartition = new HashMap();
	private Partition mDefaultPartition=null;
	private int bandSize=50;
	private boolean mAlphasOnly = true;
	private boolean mTrace =false;
	private HashMap mPartitions=new HashMap();
	/**
	 * An unknown name uses the default partition and band 0.
	 */
	public String getAssociatedName(int hashCode,String key)
	{
		key = key.toUpperCase();
		Partition p = (Partition) nameToPartition.get(key);
		if(p==null)
			p = mDefaultPartition;
		Integer res =(Integer) p.mNameToScoreMapping.get(key);
		if(res == null)
			res = 0;
	
		Object[] al = (Object[]) p.mScoreToListMapping.get(res);
		
		String s="";
		
		// `Math.abs(Integer.MIN_VALUE)` stays negative; masking clears the sign bit, so the modulo
		// indexes stay non-negative.
		int hc = Math.abs(hashCode) & Integer.MAX_VALUE;
		if(mEnableSoundex)
		{
			// The code is picked by hash from all codes, not from the input's own soundex. The
			// nearest group in the band is then found, and the same hash picks a name within it.
			s = (String) mSoundexList.get(hc%mSoundexList.size());
			
			if(mTrace)
			{
				logger.fine(s+" Partition: "+ p+ " Score: "+res + " Size: "+al.length);
				logger.fine(Arrays.toString(al));
			}
			int i = closest(al,s);
	
			NamedList sdx = (NamedList)al[i];
			s = (String)sdx.items.get(hc % sdx.items.size());
			if(mTrace)
			logger.fine("Score: "+scoreCheck.get(key)  + " to " + scoreCheck.get(s));
		}else
		{
			// Picks by hash modulo the band size; the same hash and band always give the same
			// name.
			return (String) al[hc % al.length];
		}
		
		return s;
	}

}
