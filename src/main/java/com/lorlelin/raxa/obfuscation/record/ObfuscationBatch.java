package com.lorlelin.raxa.obfuscation.record;

import com.lorlelin.raxa.obfuscation.obfuscator.stealth.ObfuscationElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The values of one field, over a number of records, handed to an obfuscation data provider at once.
 * Each entry keeps its record index, its original value and hash key, the working value the
 * provider prepares, and the obfuscated value it gives back.
 */
public class ObfuscationBatch implements Iterable<ObfuscationBatch.Entry> {

	/** One value of the batch; as a Key it is the original value with its hash key. */
	public static class Entry extends Key implements ObfuscationElement {
		private final int index;
		private final Object original;
		private Object current;
		private Object out;

		Entry(int index, Object original, Object hash) {
			super(original, hash);
			this.index = index;
			this.original = original;
			this.current = original;
		}

		public int index() {
			return index;
		}

		public Object original() {
			return original;
		}

		public Object current() {
			return current;
		}

		/** Sets the working value, which is also the value the stores look up. */
		public void current(Object value) {
			current = value;
			in(value);
		}

		/** Replaces the hash key, as the secure provider obfuscates it for the stealth store. */
		@Override
		public void hash(Object value) {
			super.hash(value);
		}

		public Object out() {
			return out;
		}

		public void out(Object value) {
			out = value;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public void add(int row, Object value) {
		add(row, value, null);
	}

	public void add(int row, Object value, String hashKey) {
		entries.add(new Entry(row, value, hashKey));
	}

	public List<Entry> entries() {
		return entries;
	}

	public Iterator<Entry> iterator() {
		return entries.iterator();
	}

	public void clear() {
		entries.clear();
	}

	/** The class of the batch's values: that of its first non-null original, else String. */
	public Class outClass() {
		for (Entry e : entries)
			if (e.original() != null)
				return e.original().getClass();
		return String.class;
	}
}
