/*
 * Tracks a last-check timestamp and a rebuild flag for a metadata item. overWrite copies another
 * item's object ID and timestamp, while update copies only the timestamp.
 */
package com.lorlelin.raxa.common;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ProtectedItem extends MetadataItem implements Serializable{
	/**
	 * Starts one millisecond after the epoch until a check timestamp is set.
	 */
	Timestamp tms = new Timestamp(1);
	boolean rebuildRequired = false;
	
	public void overWrite(ProtectedItem pItem){
		setObjectID(pItem.mObjectID);
		this.tms = pItem.tms;
	}
	
	public void update(ProtectedItem pItem){
		this.tms = pItem.tms;
	}
	
	public void rebuildComplete(){
		rebuildRequired = false;
	}
	
	public final void rebuildRequired(){
		rebuildRequired = true;
	}
	
	public final boolean isRebuildRequired(){
		return rebuildRequired;
	}
	
	public final void setLastCheckTimestamp(Timestamp pTimestamp){
		tms = pTimestamp;
	}
	
	public final Timestamp getLastCheckTimestamp(){
		return tms;
	}
}
