/*
 * Generates the characters for a {...} group in a pattern. Each CharGenerator part gets a shuffled
 * array of its values and a cycling index into that array. Rows holding one value per part are
 * precomputed 100 at a time. generateNextValue appends one row and skips as many input characters
 * as it appended.
 */
package com.lorlelin.raxa.obfuscation.generator;

import com.lorlelin.raxa.common.util.CycleInt;

import java.io.StringReader;
import java.util.ArrayList;

public class Block implements ReadablePart {
	ArrayList mParts = new ArrayList();

	CycleInt positions[];
	class ShuffleCycleInt extends CycleInt{

		public ShuffleCycleInt(int pInitial, int pMin, int pMax,
				int pIncrement, Object[] pShuffleList) {
			super(pInitial, pMin, pMax, pIncrement);
			mShuffleList = pShuffleList;
		}
		Object[] mShuffleList;
		private static final long serialVersionUID = 1L;

		/**
		 * Counts val up to maxVal-1. On reaching maxVal it wraps to minVal and reshuffles
		 * mShuffleList, which is the same array as values[i], so the order changes on every wrap.
		 * With three values the indexes are 0, 1, 2, then a reshuffle, then 0 again.
		 */
		@Override
		protected int subNext() {
			val++;
			if (val < maxVal){
				return val;
			} else {
				val = minVal;
				mShuffleList = shuffleCharArray(mShuffleList);
				return val;
			}
		}
		
	}
	/**
	 * Reorders the array in place by swapping each position with an index computed from
	 * Math.random, and returns that same array.
	 */
	final Object[] shuffleCharArray(Object[] mShuffleList) {
	    int len= mShuffleList.length;
	    for (int i = 0; i < len; i++) {
	        int x = (int) (len % (Math.random() * len - i));
	        swap(mShuffleList, i, x);
	    }
	    return mShuffleList;
	}
	final void swap(Object[] letters, int first, int second) {
	    Object temp = letters[first];
	    letters[first] = letters[second];
	    letters[second] = temp;
	}

	public String toString(){
		return "";
	}
	
	int pos = -1;
	private static final int BLOCKS = 100;
    private Object[][] BlockCache;
	Object[][] values;
	Object[] currentValue;
	/**
	 * Sets up a shuffled array of all possible values for each char generator
	 * and a cycling position into each of them.
	 * @throws Exception
	 */
	protected void seed() throws Exception {
		 values = new Object[ mParts.size() ][];
		 BlockCache = new Object[BLOCKS][mParts.size()];
		 
		 positions = new CycleInt[mParts.size()]; 
		 for (int i = 0; i < mParts.size(); i++){
			CharGenerator cg = (CharGenerator)mParts.get(i);
			values[i] = shuffleCharArray(cg.values());
			positions[i] = new ShuffleCycleInt(0,0,values[i].length, 1, values[i]);
		 }
		 currentValue = new Object[mParts.size()];
	}


	public void addPart(Part part) {
		mParts.add(part);
	}

	
	private void createCache() throws Exception {
		pos = 0;
		if (BlockCache == null ) seed();
		for (int i = 0; i < BLOCKS; i++){
			for (int part = 0; part < mParts.size(); part++){
				BlockCache[i][part] = values[part][positions[part].next()];
			}
		}
	}
	public StringBuilder generateNextValue(StringBuilder pStringBuilder, StringReader pIn) throws Exception {

		// pos is -1 before first use and equals BLOCKS once every cached row is spent; in either
		// case a fresh batch of rows is built, and the first build also seeds.
		if (pos==BLOCKS || pos==-1) {
			createCache();
		}
		Object x;
		int i;
		for (int part = 0; part < mParts.size(); part++){
			x = BlockCache[pos][part];
			i = pStringBuilder.length();
			pStringBuilder.append(x);
			// Skipping by the appended length keeps the reader in step with the output, since a
			// literal value from a comma list may be longer than one character.
			pIn.skip(pStringBuilder.length() - i);
		}
		pos++;
		return pStringBuilder;
	}

}
