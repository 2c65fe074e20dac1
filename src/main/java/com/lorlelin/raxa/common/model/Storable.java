package com.lorlelin.raxa.common.model;

import java.io.Serializable;

/**
 * Contract for entities handled by GenericDao. A null id marks an unsaved instance, and the
 * version backs optimistic locking.
 */
public interface Storable extends Serializable {

	/**
	 * Return the unique identifier of the savable (can be set to <code>null</code> to
	 * support generated identifiers)
	 **/
	Integer getId();

	/**
	 * Set the unique identifier of this savable
	 */
	void setId(Integer id);

	/** Return the objects version for optimistic locking */
	int getVersion();

	/** Set the objects version for optimistic locking */
	void setVersion(int version); 
}
