/*
 * Persists a weighted link between two patterns, with left and right foreign keys that must both
 * be set. Two links are equal when their left nodes and their right nodes are equal, so the order
 * of the nodes matters. disconnect removes the link from the associatedPatterns set of each node,
 * and the named query finds every link in which a given pattern appears on either side.
 */
package com.lorlelin.raxa.discovery.model;

import javax.persistence.AttributeOverride;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Version;

@Entity(name = "PATTERN_WGHT_RELT")
@AttributeOverride(name = "id", column = @Column(name = "PAT_WGHT_RELT_PK"))
@NamedQueries(@NamedQuery(name = "getPatternRelationshipsByPattern", query = "SELECT r FROM PATTERN_WGHT_RELT r WHERE r.leftNode.id = :id OR r.rightNode.id = :id"))
public class PatternWeightedRelationship extends WeightedRelationship {
	/**
	 * PERSIST and MERGE cascade, so saving a link also saves a new or detached pattern on either
	 * end.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "LEFT_PAT_PK", nullable = false)
	private Pattern leftNode;

	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "RIGHT_PAT_PK", nullable = false)
	private Pattern rightNode;

	@Version
	private int version;

	public PatternWeightedRelationship() {
	}

	public PatternWeightedRelationship(RelationshipNode leftNode, RelationshipNode rightNode, int weight) {
		super(leftNode, rightNode, weight);
	}

	@Override
	public void disconnect() {
		// Reads the node fields directly, so both nodes' associatedPatterns sets must already
		// exist, for example through connect or getAssociatedPatterns.
		leftNode.associatedPatterns.remove(this);
		rightNode.associatedPatterns.remove(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PatternWeightedRelationship)) {
			return false;
		}
		// (A, B) does not equal (B, A) here, although Pattern.connect treats either orientation as
		// an existing link.
		return getLeftNode().equals(((PatternWeightedRelationship) obj).getLeftNode()) && getRightNode().equals(((PatternWeightedRelationship) obj).getRightNode());
	}

	@Override
	public RelationshipNode getLeftNode() {
		return leftNode;
	}

	@Override
	public RelationshipNode getRightNode() {
		return rightNode;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public void setLeftNode(RelationshipNode leftNode) {
		// A node that is not a Pattern, such as a Category, causes a ClassCastException.
		this.leftNode = (Pattern) leftNode;
	}

	@Override
	public void setRightNode(RelationshipNode rightNode) {
		this.rightNode = (Pattern) rightNode;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
