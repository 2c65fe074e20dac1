/*
 * Abstract base for a named tree node that lists its children.
 */
package com.lorlelin.raxa.common.model.schema;

import java.util.List;

public abstract class DataTree<T> {
	public abstract List<T> getChildren();

	public abstract String getName();
}
