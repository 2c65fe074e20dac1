/*
 * A persisted pattern that holds scan settings: a set of parent metadata patterns, a pass
 * percentage and pass count, and a long bitmask of items to scan. Getters put back the defaults
 * when a stored value is null, and setters reject values out of range. Two named queries fetch
 * either all data patterns or those in one pattern collection.
 */
package com.lorlelin.raxa.discovery.model;

import java.rmi.server.UID;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

				@Entity (name="DATA_PATTERN")
						  @NamedQueries ( { 
						    @NamedQuery ( name="getDataPatterns",
						 			      query="SELECT r FROM DATA_PATTERN r"
						    ),
						    @NamedQuery ( name="getDataPatternInPatternCollection",
						 			      query="select p from DATA_PATTERN p WHERE p.patternCollection.id = :id"
						    )
	})
				public class DataPattern extends Pattern
{

	// The set is the inverse side mapped by associatedDataPattern, so addParent changes only this
	// side; the child's field must also be set for the link to be stored, and every operation
	// cascades to the children.
	@OneToMany ( 	
					cascade = CascadeType.ALL,
					mappedBy = "associatedDataPattern" 
		)
		Set<MetadataPattern> parentPatterns = new HashSet<MetadataPattern>();

	public DataPattern (final String pName, 
			            final String pDescription, 
			            final String pattern, 
			            final long pItemsToScan,			            
			            final UID uid)
	{
		super (pName, pDescription, pattern, uid);
		this.setItemsToScanMap (pItemsToScan);
	}

	public void addParent (final MetadataPattern pattern)
	{
		this.parentPatterns.add (pattern);
	}
	
	public Set<MetadataPattern> getParentPatterns()
	{
		return this.parentPatterns;
	}

	public void setParentPatterns (Set<MetadataPattern> parentPatterns)
	{
		this.parentPatterns = parentPatterns;
	}

	public DataPattern() { super(); }

	// Defaults are a pass percentage of 1.0, meaning 100%, and a pass count of 1000.
	private Float passPct  = new Float (1.0f);
	private Integer passCount = 1000;
	
	public float getPassPct () {
		if (passPct == null) passPct = new Float (1.0f);
		return passPct;
	}

	public void setPassPct (final float passPct) {
		// The accepted range is above 0 up to 1, so 0.5 is stored while 0 or 1.5 throws.
		if (passPct > 1 || passPct < 0 || passPct == 0) throw new RuntimeException ("Pass threshold must be >0% and <=100%");
		this.passPct = passPct;
	}

	public Integer getPassCount () {
		if (this.passCount == null) this.passCount = 1000;
		return passCount;
	}

	public void setPassCount (final Integer passCount) {
		// A null argument is unboxed here and throws NullPointerException.
		if (passCount <= 0) throw new RuntimeException ("Pass count must be >0");
		
		this.passCount = passCount;
		
	}

	private long itemsToScanMap;
	
	public long getItemsToScanMap() { return itemsToScanMap; }

	public boolean hasProperty(long numeric) { return hasProperty (numeric, itemsToScanMap); }
	
	public void setItemsToScanMap (final long itemsToScanMap) { this.itemsToScanMap = itemsToScanMap; }
	
	public void setProperty (final long pProperty, final boolean set){
		// Sets or clears only the given bits: with a map of 0101, setProperty(0010, true) gives
		// 0111, and setProperty(0001, false) then gives 0110.
		if (set) itemsToScanMap |= pProperty;
		else itemsToScanMap &= ~pProperty;
	}
	
	 
	
}
