package com.lorlelin.raxa.common.model;

/**
 * Interface for repository objects that contain status.
 */
public interface Item {
	/**
	 * The identifier type is left open here, unlike the Integer id of Storable.
	 */
	Object getId();

	/* Update Item status: if removeAfter time has elapsed then remove the Item and return
	 * true. */
	boolean updateStatus(long removeAfter) throws Exception;

	/** Remove this item from its list and return success. This method should be safe to
	 * call multiple times. */
	boolean remove();

	void cancel() throws InterruptedException;
}
