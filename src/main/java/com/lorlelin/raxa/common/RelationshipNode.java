/*
 * Declares how a node links to another node with an integer weight.
 */
package com.lorlelin.raxa.common;

public interface RelationshipNode {
	void connect(RelationshipNode pNode, int pWeight) throws Exception; 
}
