package com.lorlelin.raxa.common.exception;

/**
 * The Class MetadataException.
 */
public class MetadataException extends Error {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4958555947830169727L;

	/**
	 * Instantiates a new metadata exception.
	 *
	 * @param e the cause
	 */
	public MetadataException(Exception e) {
		        // The message becomes the cause's toString(), or null when e is null.
		        super(e);
		    }

}
