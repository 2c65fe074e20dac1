/*
 * JPA entity for a named category that links to patterns through weighted relationship objects and
 * scores a group of metadata patterns against itself. connect(node, weight) builds one
 * CategoryWeightedRelationship with this category as its first end, stores it in this category's
 * set, then passes it to the other node's connect. Scoring reads each pattern's weight from that
 * set and adds the weights of relationships the patterns share. Equality and hashing use only the
 * name.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.exception.CategoryException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Version;

			  @NamedQueries ( { 
					    @NamedQuery ( name="getCategories",
					 			      query="SELECT r FROM CATEGORY r"
					    ),
					    @NamedQuery ( name="findCategoryByName",
					 			      query="SELECT r FROM CATEGORY r WHERE r.name=:name"
					    ),
	})
				@Entity (name="CATEGORY")
				public class Category implements RelationshipNode {
	
	// The relationship's leftNode field maps this side, and CascadeType.ALL makes persist, merge
	// and remove of a category carry on to its relationships.
	@OneToMany (
	cascade = { CascadeType.ALL },
	mappedBy = "leftNode"
	)	private Set<CategoryWeightedRelationship> asscPatterns;

	@Id @GeneratedValue (strategy=GenerationType.AUTO)
	@Column (name="CAT_PK") private Integer id;
	@Version private int version;

	private String 		name;
	
	public Category() { }

	public Category (final String pCategory) { setName (pCategory); }

	public WeightedRelationship connect (final CategoryWeightedRelationship connector) throws Exception
	{
		this.getAssociatedPatterns().add (connector);
		return connector;
	}
	
	public WeightedRelationship connect (final RelationshipNode pNode, final int pWeight) throws Exception {
		final CategoryWeightedRelationship connector = new CategoryWeightedRelationship (this, pNode, pWeight);
		this.connect (connector);
		pNode.connect (connector);
		return connector;
	}
	
	@Override public boolean equals (final Object pObj) {
		
		if (pObj == null)
			return false;
		
		if (pObj == this)
			return true;
		
		if (!(pObj instanceof Category))
			return false;
		
		return (this.getName().equals (((Category)pObj).getName()));
	}
	
	public Set<CategoryWeightedRelationship> getAssociatedPatterns() {
		// Created lazily, so a new instance never hands out null.
		if (asscPatterns == null) asscPatterns = new HashSet<CategoryWeightedRelationship>();
		return asscPatterns;
	}

	public Integer getId() { return id; }

	public String getName() { return name; }

	// Returns the weight of the first linked relationship whose pattern equals the argument, or
	// throws CategoryException when none does, which also aborts getScoreForCategory.
	public int getPatternScoreWithinCategory (final Pattern pPattern) {
		for (final CategoryWeightedRelationship rel : getAssociatedPatterns())
			if (rel.getPattern().equals (pPattern))
				return rel.getWeight();

		throw new CategoryException ("Unknown pattern: " + pPattern);		
	}
	
	public int getScoreForCategory (final Collection<MetadataPattern> pPatterns) {
		int score = 0;
    	// A set, so a relationship returned by several getSharedPatterns calls is counted once, as
    	// judged by its equals and hashCode. Example: pattern weights 3 and 2 plus one shared link
    	// of weight 1 give 6.
    	final Set<WeightedRelationship> associatedPatterns = new HashSet<WeightedRelationship>();

    	for (final MetadataPattern p : pPatterns) {    		
            score += getPatternScoreWithinCategory (p);            
            associatedPatterns.addAll (p.getSharedPatterns (pPatterns));
    	}

    	for (final WeightedRelationship c : associatedPatterns) {
    		score += c.getWeight();
    		System.err.println ("\t" + c + ":" + c.getWeight());
    	}
    	return score;
	}
	
	public int getVersion() { return version; }

	@Override public int hashCode() { return getName().hashCode(); }
	
	public void setAssociatedPatterns (final Set<CategoryWeightedRelationship> pAssociatedPatterns) {
		this.asscPatterns = pAssociatedPatterns;
	}

	public void setId (final Integer id) { this.id = id; }

	public void setName (final String name) { this.name = name; }

	public void setVersion (final int version) { this.version = version; }

	@Override public String toString() {
		return this.getName();
	}
}
