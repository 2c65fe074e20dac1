package com.lorlelin.raxa.common.model;

/**
 * Interface for all beans that are children of another.
 */
public interface ChildObject<T> {
	/**
	 * Returns the owning object; setParent links this child to its owner.
	 */
	T getParent();

	void setParent(T parent);
}
