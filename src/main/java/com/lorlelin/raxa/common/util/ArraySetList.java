package com.lorlelin.raxa.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements the Set class on top of a growable array
 * it also implements the Java List interface
 * It allows us to do something like :
 * ArrayList<Trade> alTrades = new ArrayList<Trade>();
 * ArraySetList<Trade> asTrades  = new ArraySetList(alTrades);
 * ArrayList<Trade> alUnique = new ArrayList<Trade>(asTrades); 
 *
 */
public class ArraySetList<E> extends ArrayList implements Set
{
    public ArraySetList()
    {
    	super();
    }
    
    public ArraySetList(int initial)
    {
    	super(initial);
    }
    
    public ArraySetList(Collection c)
    {
        for (Iterator i = c.iterator(); i.hasNext();)
        	add((E) i.next());
    }
    
	@Override
	public boolean add(Object o) {
		if (this.contains(o)) return false;
		
		return super.add((E) o);
	}    

	@Override
	public void add(int index, Object o) {
		if (this.contains(o)) return;
		
		super.add(index, o);
	}

	@Override
	public boolean addAll(Collection c) {
		boolean changed = false;
		for (Iterator i = c.iterator(); i.hasNext();)
			changed |= add(i.next());
		return changed;
	}

	@Override
	public boolean addAll(int index, Collection c) {
		int start = index;
		for (Iterator i = c.iterator(); i.hasNext();) {
			Object o = i.next();
			if (!this.contains(o)) add(index++, o);
		}
		return index != start;
	}
}
