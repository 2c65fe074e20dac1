package com.lorlelin.raxa.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most its capacity of entries, dropping the least recently used one.
 */
public class LRUCache extends LinkedHashMap<Object, Object> {
	private static final long serialVersionUID = 1L;

	private final int capacity;

	public LRUCache(int capacity) {
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
		return size() > capacity;
	}
}
