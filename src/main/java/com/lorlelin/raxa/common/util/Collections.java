/*
 * Static helpers for taking the difference of two collections and for giving child objects a
 * parent. Both minus methods copy the old collection, then remove each old element that matches an
 * element of the new one. The result keeps the old order, and neither input is changed.
 */
package com.lorlelin.raxa.common.util;

import com.lorlelin.raxa.common.model.ChildObject;
import com.lorlelin.raxa.common.model.Storable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Collections {
	
	public static Collection<Storable> minus (final Collection<Storable> oldList, final Collection<Storable> newList) {
		final List<Storable> delList = new ArrayList<Storable> (oldList);
		
		//TODO optimize this n^2 loop
		for (final Storable filter : newList) {
			for (final Storable oldFilter : oldList) {
				// A match is either equals or an equal non-null id, so a different instance with
				// the same stored id still counts as present.
				if (filter.equals (oldFilter) || (filter.getId() != null && filter.getId().equals (oldFilter.getId()))) {
					delList.remove (oldFilter);
				}
			}
		}
		return delList;
	}
	
	public static void setParent (final Collection <ChildObject> list, final Object parent) {
		for (final ChildObject ch : list) {
			ch.setParent (parent);
		}
	}
	
	public static Collection objMinus (final Collection oldList, final Collection newList) {
		final List delList = new ArrayList (oldList);
		
		//TODO optimize this n^2 loop
		for (final Object filter : newList) {
			for (final Object oldFilter : oldList) {
				if (filter.equals (oldFilter)) {
					delList.remove (oldFilter);
				}
			}
		}
		return delList;
	}
}
