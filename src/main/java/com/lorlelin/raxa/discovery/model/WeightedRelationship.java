/*
 * Base for persisted weighted links between two relationship nodes; subclasses store the nodes and
 * define equality and disconnect. Each instance carries a generated key and a fresh UID. Its
 * hashCode and toString are built from both nodes.
 */
package com.lorlelin.raxa.discovery.model;

import com.lorlelin.raxa.common.model.Storable;
import com.lorlelin.raxa.common.util.jpa.JPAUtil;

import java.rmi.server.UID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class WeightedRelationship implements Storable {

	static Logger logger = Logger.getLogger(WeightedRelationship.class
	        .getName());

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "WEIGHTED_RELT_PK")
	private Integer id;

	@Column(name = "WEIGHTED_RELT_UID")
	private UID uid = new UID();

	private int weight;

	public WeightedRelationship() {
	}

	public WeightedRelationship(final RelationshipNode leftNode,
	        final RelationshipNode rightNode, final int weight) {
		// The nodes are set before JPAUtil.assignID and before the log line, which calls getName
		// on both nodes, so neither node may be null here.
		setWeight(weight);
		setRightNode(rightNode);
		setLeftNode(leftNode);
		JPAUtil.assignID(this);
		logger.log(
		        Level.FINE, "L:" + getLeftNode().getName() + " cl: "
		                + getLeftNode().getClass().getName() + ", R:"
		                + getRightNode().getName() + " cl: "
		                + getRightNode().getClass().getName());
	}

	public abstract void disconnect();

	@Override
	public abstract boolean equals(Object o);

	public Integer getId() {
		return id;
	}

	public abstract RelationshipNode getLeftNode();

	public abstract RelationshipNode getRightNode();
	

	public int getWeight() {
		return weight;
	}

	@Override
	public int hashCode() {
		// XOR makes the hash ignore which side a node is on: node hashes 6 and 3 give 5 in either
		// order.
		return getLeftNode().hashCode() ^ getRightNode().hashCode();
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	public abstract void setLeftNode(RelationshipNode leftNode);

	public abstract void setRightNode(RelationshipNode rightNode);

	public void setWeight(final int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return "Relationship: " + getLeftNode().toString() + " - "
		        + getRightNode().toString();
	}
}
