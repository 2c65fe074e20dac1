/*
 * Holds data objects in insertion order in a list, keeping duplicates and nulls as given, and
 * iterates them as raw Objects.
 */
package com.lorlelin.raxa.discovery.spool;

import com.lorlelin.raxa.common.model.schema.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangeList implements Iterable {
	List<DataObject> items = new ArrayList<DataObject>();;

	public int size() {
		return items.size();
	}

	public void add(DataObject pDbObject) {
		items.add(pDbObject);

	}

	public Iterator iterator() {
		return items.iterator();
	}

}
