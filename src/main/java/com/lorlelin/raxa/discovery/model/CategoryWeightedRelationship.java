/*
 * A persisted weighted link from a Category on the left to a Pattern on the right, with the
 * inherited id stored in CAT_WGHT_RELT_PK. The generic node setters cast to these two types, so
 * passing any other node kind throws ClassCastException. disconnect removes the link from the
 * collections of both nodes and then clears both ends.
 */
package com.lorlelin.raxa.discovery.model;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Version;

					@Entity (name="CATEGORY_WGHT_RELT")
					@AttributeOverride (name = "id", column = @Column(name="CAT_WGHT_RELT_PK"))
					public class CategoryWeightedRelationship extends WeightedRelationship {
		@Version private int version;
	
		// Both ends cascade merges and are required columns, so a row must have both a category
		// and a pattern.
		@ManyToOne (
		cascade = { CascadeType.MERGE }
		)
		@JoinColumn (
			name="CAT_PK",
			nullable=false
		)
						private Category leftNode;
		@ManyToOne (
		cascade = { CascadeType.MERGE }
		)
		@JoinColumn (
			name="PAT_PK",
			nullable=false
		)
						private Pattern rightNode;
	
		public CategoryWeightedRelationship()
		{ super(); }
	
		public CategoryWeightedRelationship (final RelationshipNode leftNode, final RelationshipNode rightNode, final int weight) {
			super (leftNode, rightNode, weight);
		}

		@Override
		public void disconnect ()
		{
			// Both nodes are unlinked before the fields are nulled, because nulling first would
			// lose the references needed to reach them; both nodes must still be set when this is
			// called.
			leftNode.getAssociatedPatterns().remove (this);
			rightNode.associatedCategories.remove (this);
	
			leftNode = null;
			rightNode = null;
		}

		@Override
		public boolean equals (final Object obj) {
			if (obj == null) return false;
			if (this == obj) return true;
			if (!(obj instanceof CategoryWeightedRelationship)) return false;
			
			final CategoryWeightedRelationship target = (CategoryWeightedRelationship) obj;
			
			// Equality depends only on the two nodes, not on id, version or weight, and both nodes
			// must be set to avoid a NullPointerException.
			return getLeftNode().equals (target.getLeftNode()) && getRightNode().equals (target.getRightNode());  
		}

		public Category getCategory() {
			return this.leftNode;
		}

		@Override public RelationshipNode getLeftNode() {
			return this.leftNode;
		}

		public Pattern getPattern() {
			return this.rightNode;
		}

		@Override public RelationshipNode getRightNode() {
			return this.rightNode;
		}

		public int getVersion() {
			return this.version;
		}

		@Override public void setLeftNode(final RelationshipNode leftNode) {
			this.leftNode = (Category) leftNode;
		}

		@Override public void setRightNode(final RelationshipNode rightNode) {
			this.rightNode = (Pattern) rightNode;
		}

		public void setVersion(final int version) {
			this.version = version;
		}
}
