/*
 * Declares how numeric X, Y and Z values and child lists are read from opaque items, and how the
 * field behind each axis is chosen, either set directly or picked as the best fit for a list of
 * items. getMessage has a default label built from Y and X. getValue throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package com.lorlelin.raxa.discovery.view;

import java.util.List;

public abstract class ValueReader<T> {

	public abstract Number getY(Object value);

	public abstract Number getX(Object value);

	public abstract List getChildren(Object value);

	public Object getMessage(Object value) {
		return "Size: " + getY(value) + ", Color: " + getX(value);
	}

	public abstract void setYCategory(FieldModel category);

	public abstract void setXCategory(FieldModel category);

	public abstract void setZCategory(FieldModel category);

	public abstract List getCategories();
	
	public Comparable getValue(FieldModel sortField, Object o1) {
		throw new UnsupportedOperationException();
	}

	public abstract void setOptimalX(List l);

	public abstract void setOptimalY(List l);

	public abstract  void setOptimalZ(List items);
	
	public abstract Number getZ(Object value);
}
