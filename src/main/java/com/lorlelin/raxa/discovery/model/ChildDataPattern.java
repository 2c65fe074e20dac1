package com.lorlelin.raxa.discovery.model;

/**
 * Identifies that a pattern object is a child of a DataPattern
 */
public interface ChildDataPattern
{
	public DataPattern getAssociatedDataPattern();
	
	public void setAssociatedDataPattern (final DataPattern pDataPattern);
}
