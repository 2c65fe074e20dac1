package com.lorlelin.raxa.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>MetadataSet</b>
 * 
 * MetadataSet is a class to hold information about a group of metadata items
 * (it keeps the object IDs of the added items)
 *
 */
public class MetadataSet extends MetadataItem implements Serializable{
	/**
	 * Serial version ID 
	 */
	private static final long serialVersionUID = 3616452319202652720L;
	/**
	 * Collection of Metadata item IDs
	 */
	ArrayList mMetadataItems = new ArrayList();
	/**
	 * Name of metadata set
	 */
	String mName;
	
	/**
	 * Consturctor for Metadataset
	 * @param pName
	 */
	public MetadataSet(String pName){
		mName = pName;
	}
	/**
	 * Method to add new Metadata item to this set  
	 * @param pItem
	 */
	public void add(MetadataItem pItem){
		// Only the item's object ID is stored, boxed as an Integer, not the item itself. Adding
		// the same item twice stores its ID twice.
		mMetadataItems.add(Integer.valueOf(pItem.mObjectID));
	}
	/**
	 * Returns preamble object (not used)
	 */
	public Object getPreAmbleObject() {
		return MetadataItem.DEFAULT_PREAMBLE;
	}
	
	public void setPreAmbleObject(Object pPreAmbleObject) {
	}
	
	public int getTypeOfObject() {
		return 4;
	}
}
